/*
 * Backs the list of picks in one acca. At construction it loads the acca's picks, fetches each
 * pick's fixture, and turns them into PickDetails rows appended to the very list the ArrayAdapter
 * displays. getView then draws each row with a colour from its status and tags the delete icon
 * with the row position. Tapping that icon opens a PickDeleteDialog carrying the position, and
 * deletePick(position) later removes both the database row and the list entry. Each data source is
 * opened and closed around a single call rather than held open.
 */
package com.velsalia.accabuddy;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

import unnamed.PickViewHolder;

public class PickDisplayAdapter extends ArrayAdapter<PickDetails> implements View.OnClickListener
{
	private final Activity activity;
	/**
	 * The same list passed to the ArrayAdapter superclass, so adding to it here changes what the
	 * adapter shows without calling add.
	 */
	private final List<PickDetails> details;
	/**
	 * Picks as returned for the acca, in the order their rows were appended; stays null when acca
	 * is null.
	 */
	private List<Pick> picks;
	private Acca acca;

	public PickDisplayAdapter(Activity dispactivity, Acca acca, List<PickDetails> rows)
	{
		super(dispactivity, R.layout.pickdisplayrow, rows);
		this.activity = dispactivity;
		this.details = rows;
		this.acca = acca;

		loadDetails();
		this.notifyDataSetChanged();
	} // of constructor

	private void loadDetails()
	{
		PickDataSource p_dataSource = new PickDataSource(activity);
		ScheduleDataSource s_dataSource = new ScheduleDataSource(activity);

		// With no acca nothing is loaded and the list keeps whatever rows the caller passed in.
		if (acca != null)
		{
			p_dataSource.open();
			picks = p_dataSource.getPicksforAcca(acca);
			p_dataSource.close();

			if (picks.size() > 0)
			{
				/* Iterate Picks and create PickDetail for each one */
				Iterator<Pick> piterator = picks.iterator();

				while (piterator.hasNext())
				{
					PickDetails currDetail = new PickDetails();
					Pick currPick = piterator.next();
					currDetail.setPick(currPick);

					/* Get related fixture for this pick */
					s_dataSource.open();
					Fixture currFixture = s_dataSource.getFixture(currPick.getFixture_id());
					s_dataSource.close();
					currDetail.setFixture(currFixture);

					/* Fill in time/date/half/score fields */
					/* Calculate match time based on:
					 *  Pre-match = KO time in the local zone
					 *  1H/2H/ET = Playtime
					 *  HT/PP/AA/FT = short match state text
					 *  anything else = unknown state text
					 */
					if (currFixture.getMatchstate() == MatchState.MATCH_NOT_STARTED)
					{
						// The kick-off time is read in the London zone and converted to the
						// device's zone before formatting; an instant that is 15:00 in London
						// prints as 16:00 on a device set one hour ahead.
						DateTimeZone dbZone = DateTimeZone.forID("Europe/London");
						DateTimeZone dfZone = DateTimeZone.getDefault();
						DateTime ko = new DateTime(currFixture.getKickofftime(), dbZone).withZone(dfZone);
						final String mtime
								= DateTimeFormat.forPattern("HH:mm").withZone(dfZone).print(ko);
						currDetail.setMatchtime(mtime);
					} else if (
							(currFixture.getMatchstate() == MatchState.MATCH_STARTED_1H)
									|| (
									currFixture.getMatchstate()
											== MatchState.MATCH_STARTED_2H
							) || (
							currFixture.getMatchstate()
									== MatchState.MATCH_STARTED_ET
					)
							)
					{
						// While the match is in play the row shows the fixture's play time instead
						// of a clock time.
						currDetail.setMatchtime(currFixture.getPlaytime());
					} else if (
							(currFixture.getMatchstate() == MatchState.MATCH_STARTED_HT)
									|| (
									currFixture.getMatchstate()
											== MatchState.MATCH_POSTPONED
							) || (
							currFixture.getMatchstate()
									== MatchState.MATCH_ABANDONED
					) || (
							currFixture.getMatchstate()
									== MatchState.MATCH_ENDED
					)
							)
					{
						currDetail.setMatchtime(currFixture.getMatchstate().toShortString());
					} else
					{
						// Any other state shows the unknown-state text rather than the state's own
						// text.
						currDetail
								.setMatchtime(
										MatchState.MATCH_STATE_UKN
												.toShortString()
								);
					}
					/* Fill in score field */
					if (currFixture.getMatchstate() == MatchState.MATCH_POSTPONED)
					{
						// Postponed and abandoned matches show a fixed marker in place of goals;
						// otherwise the score reads home-away, so 2 and 1 give 2-1.
						currDetail.setScore("P-P");
					} else if (currFixture.getMatchstate() == MatchState.MATCH_ABANDONED)
					{
						currDetail.setScore("A-A");
					} else
					{
						currDetail.setScore(
								String.valueOf(currFixture.getHomescore()) + "-" + String
										.valueOf(currFixture.getAwayscore())
						);
					}

					/* Fill in team names field */
					currDetail.setHometeam(currFixture.getHometeam());
					currDetail.setAwayteam(currFixture.getAwayteam());

					/* Fill in prediction field */
					currDetail.setPrediction(currPick.getOutcome().toShortString());

					/* Set status and colour for row */
					currDetail.setStatus(currPick.getStatus());

					// Appending straight to the shared list makes the row visible on the next
					// notifyDataSetChanged.
					this.details.add(currDetail);
				}
			}// of if acca has picks
		} // of if acca not empty
		this.notifyDataSetChanged();
	}// of method

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Resources res = AccaBuddy.getContext().getResources();
		View rowView = convertView;
		// A recycled row already carries its view holder as its tag, so views are looked up only
		// when a row is inflated.
		if (rowView == null)
		{
			final LayoutInflater inflater = LayoutInflater.from(activity);
			rowView = inflater.inflate(R.layout.pickdisplayrow, null);
			// configure view holder
			PickViewHolder viewHolder = new PickViewHolder();
			viewHolder.matchTimeValueTextView = (TextView) rowView.findViewById(R.id.matchtime_val_textview);
			viewHolder.homeTeamValueTextView = (TextView) rowView.findViewById(R.id.hometeam_val_textview);
			viewHolder.scoreValueTextView = (TextView) rowView.findViewById(R.id.matchtitle_val_textview);
			viewHolder.awayTeamValueTextView = (TextView) rowView.findViewById(R.id.score_val_textview);
			viewHolder.predictionValueTextView = (TextView) rowView.findViewById(R.id.prediction_val_textview);
			viewHolder.accaDeleteImageView = (ImageView) rowView.findViewById(R.id.acca_delete_image_view);
			rowView.setTag(viewHolder);
		}

		// fill data
		final PickViewHolder holder = (PickViewHolder) rowView.getTag();
		// The row colour follows the pick status: GREEN, YELLOW and RED get their own colours, and
		// anything else, NEUTRAL included, gets the neutral one.
		final PickDetails detail = this.details.get(position);

		//set background color
		rowView
				.setBackgroundColor(
						detail.getStatus() == PickStatus.GREEN ?
								res.getColor(R.color.green_dark_away) :
								detail.getStatus() == PickStatus.YELLOW ?
										res.getColor(R.color.yellow_dark_away) :
										detail.getStatus() == PickStatus.RED ?
												res.getColor(R.color.red_dark_away) :
												res.getColor(R.color.neutral_dark_away)
				);

		// Time
		holder.matchTimeValueTextView.setText(detail.getMatchtime());
		// Home team
		holder.homeTeamValueTextView.setText(detail.getHometeam());
		// Score
		holder.scoreValueTextView.setText(detail.getScore());
		// Away team
		holder.awayTeamValueTextView.setText(detail.getAwayteam());
		// Prediction
		holder.predictionValueTextView.setText(detail.getPrediction());
		// Set the listener for the image view
		holder.accaDeleteImageView.setOnClickListener(this);
		// Set the tag for the image view as the row position
		holder.accaDeleteImageView.setTag(position);
		return rowView;
	} // of method

	@Override
	public void onClick(View v)
	{
		/* Position of pick in the list is the image tag */
		int position = (Integer) v.getTag();
		// The position comes from the icon's tag set in getView and indexes details directly.
		PickDetails detail = this.details.get(position);
		Fixture delFixture = null;

		/* Get fixture */
		ScheduleDataSource s_dataSource = new ScheduleDataSource(activity);
		s_dataSource.open();
		// The fixture is fetched again so its text can describe the pick in the dialog title.
		delFixture = s_dataSource.getFixture(detail.getPick().getFixture_id());
		s_dataSource.close();

		// Get a new fragment and insert the arguments
		Bundle args = new Bundle();
		// The dialog reads these two keys in onCreateDialog; the position is carried along so the
		// deletion can find the row later.
		args.putInt("position", position);
		args.putString("desc", delFixture.toString());

		// Instantiate a new fragment
		PickDeleteDialog newdlg = new PickDeleteDialog();
		// Showing needs the support fragment manager, so the activity given to the constructor
		// must be an ActionBarActivity or the cast below fails.
		newdlg.setArguments(args);

		// Show delete dialog now
		newdlg.show(((ActionBarActivity) activity).getSupportFragmentManager(), "delete_pick_dialog_fragment");
	}

	public void addPick(String picktext)
	{
		PickDataSource source = new PickDataSource(activity);
		source.open();
		source.close();
		this.notifyDataSetChanged();
	}

	public void deletePick(int position)
	{
		// Deletes the database row first, then removes the same PickDetails object from the
		// adapter's list, which shifts every later row's position down by one.
		PickDetails detail = this.details.get(position);
		PickDataSource source = new PickDataSource(activity);
		source.open();
		source.deletePick(detail.getPick());
		source.close();
		this.remove(detail);
		this.notifyDataSetChanged();
	}

	public Pick getPick(int index)
	{
		// Reads from the list loaded at construction, not from the displayed rows.
		return (picks.get(index));
	}

	/* Override Array adapter methods */

	@Override
	public void add(PickDetails object)
	{
		super.add(object);
	}

	@Override
	public void clear()
	{
		super.clear();
	}

	@Override
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
	}

	@Override
	public void remove(PickDetails object)
	{
		super.remove(object);
	}
}
