/*
 * Builds a three-level list of regions, their competitions and each competition's fixtures for the
 * acca supplied by the hosting AccaPickActivity, and lets the user choose an outcome for a
 * fixture. populateRegionList loads the regions once in onCreate. updateDisplay then rebuilds the
 * whole view tree and queries PickDataSource for each fixture to show and colour any existing
 * pick. Tapping a row calls onFixtureSelected, which stores the fixture and pick in fields and
 * opens AccaPickOutcomeDialog with this fragment as its target. The dialog calls back
 * onOutcomeSelected, which checks the pick limit, creates or updates the pick, clears those fields
 * and redraws. The acca and the selected fixture are carried across recreation in the saved-state
 * bundle.
 */
package com.velsalia.accabuddy;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class AccaPickFragment extends Fragment {
	
	/**
	 * Kept from onCreateView so that updateDisplay can inflate rows later, such as after an
	 * outcome is chosen, so updateDisplay must not run before onCreateView has set it.
	 */
	private LayoutInflater inflater;
	
	/**
	 * Outer container that updateDisplay empties and refills with one view per region.
	 */
	private LinearLayout fixtureContainer;
	private Button primaryButton;
	private Button secondaryButton;
	
	/**
	 * Acca being edited, taken first from the saved bundle and otherwise from the hosting
	 * activity.
	 */
	private Acca acca = null;
	/**
	 * Fixture the outcome dialog is open for and its existing pick, which is null for a new pick;
	 * onFixtureSelected sets them and onOutcomeSelected clears them when it finishes.
	 */
	private Pick pick = null;
	private Fixture fixture = null;

	private AccaPickActivity pickActivity;
	
	/**
	 * Regions with fixtures on the queried day, filled by populateRegionList; while the list is
	 * empty, updateDisplay draws nothing.
	 */
	List<Region> regions = new ArrayList<Region>();
	
	/**
	 * Start of the queried day in UK time, in epoch milliseconds, as passed to the region query.
	 */
	private long dateMillis = 0;
	
	public AccaPickFragment() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);  // Always call the superclass method first
	    
	    // These bundle keys match the ones written in onSaveInstanceState.
	    if (savedInstanceState != null) {
			acca = savedInstanceState.getParcelable("acca");
			fixture = savedInstanceState.getParcelable("selectedFixture");
		}
	    
	    // The cast throws ClassCastException if any other activity hosts this fragment.
	    if (pickActivity == null) {
			pickActivity = (AccaPickActivity)getActivity();
		}
	    
	    // The activity's acca is used only when nothing was restored.
	    if (acca == null) {
	    	acca = pickActivity.getAcca();
		}
	    
	    // A restored fixture gets its existing pick back, so the outcome chosen changes that pick
	    if (fixture != null && acca != null) {
	    	// A null result leaves pick null, which makes onOutcomeSelected create a new pick
	    	// instead of updating one.
	    	PickDataSource db = new PickDataSource(getActivity());
	    	db.open();
	    	pick = db.isFixtureInAcca(acca, fixture);
	    	db.close();
	    }
	    
	    // Runs here rather than in onCreateView, so the region query runs once per fragment
	    // instance and not on each view rebuild.
	    populateRegionList();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_acca_pick, container, false);
		
		this.inflater = inflater;
		
		// Same restore and fallback as onCreate, so the fields are set whichever callback ran
		// first.
		if (savedInstanceState != null) {
			acca = savedInstanceState.getParcelable("acca");
			fixture = savedInstanceState.getParcelable("selectedFixture");
		}
		
		if (pickActivity == null) {
			pickActivity = (AccaPickActivity)getActivity();
		}
		
		if (acca == null) {
			acca = pickActivity.getAcca();
		}
				
		fixtureContainer = (LinearLayout)view.findViewById(R.id.fixtureListContainer);
		// Needs both inflater and fixtureContainer, so it must come after both are assigned.
		updateDisplay();
		
		primaryButton = (Button)view.findViewById(R.id.btnSelect);
		primaryButton.setOnClickListener(secondaryClickListener);
		
		secondaryButton = (Button)view.findViewById(R.id.btnCancel);
		secondaryButton.setOnClickListener(primaryClickListener);
		
		return view;
	}

	/**
	 * Rebuilds everything from regions on each call: it clears the container, then for each region
	 * inflates a header plus the competitions from RegionCompList, and for each competition a
	 * header plus its fixture rows. Each row does its own open, lookup and close on
	 * PickDataSource, so the cost grows with the number of fixtures. Expanded or collapsed state
	 * is not kept across a rebuild.
	 */
	public void updateDisplay() {
		
		// Without this, each call would append a second copy of every region.
		fixtureContainer.removeAllViews();
		
		for (Region region : regions) {
			View regionRef = inflater.inflate(R.layout.region, null, false);
			
			View regionTitleBar = regionRef.findViewById(R.id.titleBarRegion);
			
			ImageView regionExpandCollapseIndicator = (ImageView)regionRef.findViewById(R.id.imgRegionIndicator);
			
			TextView regionTxt = (TextView)regionRef.findViewById(R.id.txtRegionName);
			
			LinearLayout compListContainer = (LinearLayout)regionRef.findViewById(R.id.compListContainer);
			
			regionTxt.setText(region.getName());
			
			RegionCompList regionCompList = new RegionCompList(pickActivity, region);
			List<CompFixtureList> compList = regionCompList.getCompFxtList();
			for (CompFixtureList compFixtureList : compList) {
				View compRef = inflater.inflate(R.layout.fixture_comp_list_container, null, false);
				
				View compHeader = compRef.findViewById(R.id.titleBar);
				
				ImageView compExpandCollapseIndicator = (ImageView)compRef.findViewById(R.id.imgCompIndicator);
				
				TextView compNameTxt = (TextView)compRef.findViewById(R.id.txtCompName);
				compNameTxt.setText(compFixtureList.getCompetition().getName());
				
				// This local shadows the field of the same name: rows go into the competition's
				// own container, while the region view at the end goes into the field.
				LinearLayout fixtureContainer = (LinearLayout)compRef.findViewById(R.id.fixtureContainer);
				
				List<Fixture> fixtureList = compFixtureList.getFixtures();
				// Shadows the field pick, so the lookups in this loop leave the pending selection
				// untouched.
				Pick pick = null;
				for (Fixture rowFixture : fixtureList) {
					View fixtureRef = inflater.inflate(R.layout.fixture_selection, null, false);

				    // Kickoff times are stored as UK time and shown in the device's time zone
				    DateTimeZone ukDateTimeZone = DateTimeZone.forID("Europe/London");
				    DateTimeZone localDateTimeZone = DateTimeZone.getDefault();
				    // Both DateTime objects hold the same instant and only the zone used for the
				    // HH:mm text differs; for example, 15:00 in London summer time prints as 16:00
				    // on a device set to Central European summer time.
				    DateTime ukKickoffDateTime = new DateTime(rowFixture.getKickofftime(), ukDateTimeZone);
				    DateTime localKickoffDateTime = ukKickoffDateTime.withZone(localDateTimeZone);
				    DateTimeFormatter dtf = DateTimeFormat.forPattern("HH:mm").withZone(localDateTimeZone);
				    String kickoffTextString = dtf.print(localKickoffDateTime);

				    TextView fixtureKickoffTimeTxt = (TextView)fixtureRef.findViewById(R.id.txtKickoff);
					fixtureKickoffTimeTxt.setText(kickoffTextString);

					TextView fixtureTxt = (TextView)fixtureRef.findViewById(R.id.txtFixture);
					fixtureTxt.setText(rowFixture.toString());
					
					TextView fixturePickTxt = (TextView)fixtureRef.findViewById(R.id.txtPick);
					
					PickDataSource db = new PickDataSource(pickActivity);
					db.open();
					// A null result means the fixture has no pick in this acca, so the row keeps
					// blank text and the plain background.
					pick = db.isFixtureInAcca(acca, rowFixture);
					db.close();
					
					fixturePickTxt.setText("");
					
					if (pick != null) {
						fixturePickTxt.setText(pick.getOutcome().toShortString());

						// GREEN, YELLOW and RED map to their own colours; any other status,
						// including null, gets purple.
						fixtureRef.setBackgroundColor((pick.getStatus() == PickStatus.GREEN) ? getResources().getColor(R.color.green) : 
																(pick.getStatus() == PickStatus.YELLOW) ? getResources().getColor(R.color.yellow) : 
																(pick.getStatus() == PickStatus.RED) ? getResources().getColor(R.color.red) : 
																	getResources().getColor(R.color.purple));
					}
					// Rows without a pick get the plain fixture background
					else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						// setBackground needs API 16 (Jelly Bean), so the else branch uses
						// setBackgroundDrawable for earlier versions.
						fixtureRef.setBackground(getResources().getDrawable(R.drawable.fixture_background_red));
					}
					else {
						fixtureRef.setBackgroundDrawable(getResources().getDrawable(R.drawable.fixture_background_red));
					}

					Fixture tempFixture = rowFixture;
					// pick is reassigned on every pass, so this copy captures the value for this
					// row, as found when the row was drawn.
					Pick tempPick = pick;
					fixtureRef.setOnClickListener(new View.OnClickListener() {													
						@Override
						public void onClick(View v) {
							onFixtureSelected(tempFixture, tempPick);
						}
					});
					
					fixtureContainer.addView(fixtureRef);
				}
				
				//Set the initial colour of the title bar
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					compHeader.setBackground(getResources().getDrawable(R.drawable.fixture_background_red));
				}
				else {
					compHeader.setBackgroundDrawable(getResources().getDrawable(R.drawable.fixture_background_red));
				}
				
				// Copies for each competition captured by the header listener, so each header
				// toggles only its own fixture list and arrow.
				LinearLayout tempTblFxtList = fixtureContainer;
				ImageView tempImgCompIndicator = compExpandCollapseIndicator;
				
				compHeader.setOnClickListener(new View.OnClickListener() {														
					@Override
					public void onClick(View v) {												
						// VISIBLE becomes GONE and any other state becomes VISIBLE; the arrow is
						// then picked from the new state, down when the list is open and right
						// when it is closed.
						tempTblFxtList.setVisibility((tempTblFxtList.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE); 
						tempImgCompIndicator.setImageDrawable((tempTblFxtList.getVisibility() == View.VISIBLE) ? 
																getResources().getDrawable(R.drawable.down_arrow) :
																	getResources().getDrawable(R.drawable.right_arrow));
					}
				});
				
				compListContainer.addView(compRef);
			}
			
			//Set the initial colour of the title bar
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				regionTitleBar.setBackground(getResources().getDrawable(R.drawable.fixture_background_red));
			}
			else {
				regionTitleBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.fixture_background_red));
			}
			
			// Captured per region, so each region header toggles only its own competition list, in
			// the same way as the competition headers.
			LinearLayout tempCompListContainer = compListContainer;
			
			regionTitleBar.setOnClickListener(new View.OnClickListener() {														
				@Override
				public void onClick(View v) {												
					tempCompListContainer.setVisibility((tempCompListContainer.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE); 
					regionExpandCollapseIndicator.setImageDrawable((tempCompListContainer.getVisibility() == View.VISIBLE) ? 
																					getResources().getDrawable(R.drawable.down_arrow) :
																						getResources().getDrawable(R.drawable.right_arrow));
				}
			});
			
			// Adds to the field container, not the competition-level local of the same name.
			fixtureContainer.addView(regionRef);
		}
	}
	
	View.OnClickListener primaryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Info info = Info.getInstance(getActivity());
			// Picks are saved as they are chosen, so either button closes the screen
			getActivity().finish();
		}
	};

	View.OnClickListener secondaryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Info info = Info.getInstance(getActivity());
			// Picks are saved as they are chosen, so either button closes the screen
			getActivity().finish();
		}
	};
	
	/**
	 * Replaces regions with those that have fixtures on the current UK day, keyed by the instant
	 * of midnight at that day's start in London.
	 */
	public void populateRegionList() {
	    DateTimeZone ukDateTimeZone = DateTimeZone.forID("Europe/London");
	    // Takes the date in UK time, so the day boundary follows the zone kickoffs are stored in
	    // rather than the device's zone.
	    LocalDate now = new LocalDate(ukDateTimeZone);

	    now.plusDays(1);
		
		ScheduleDataSource db = new ScheduleDataSource(getActivity());
		db.open();
		// Start of day is taken in the UK zone, so devices in any zone send the same key for the
		// same UK date.
		dateMillis = now.toDateTimeAtStartOfDay(ukDateTimeZone).getMillis();
		// Replaces the list outright; updateDisplay reads the new list on its next rebuild.
		regions = db.getRegionsForFixtureDate(dateMillis);
		db.close();
	}	
	
	@Override
	public void onResume() {
		super.onResume();
	}	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}	

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Save UI state changes to the savedInstanceState.
		// This bundle will be passed to onCreate if the process is
		// killed and restarted.
		savedInstanceState.putParcelable("acca", acca);
		// A pending selection is saved so that, after recreation, onCreate can reload its pick
		// before the dialog's callback arrives.
		savedInstanceState.putParcelable("selectedFixture", fixture);
	}

	public Acca getAcca() {
		return acca;
	}

	/**
	 * Called from a fixture row with the fixture and pick that row captured. The fields must be
	 * set before the dialog opens, because onOutcomeSelected reads them rather than parameters
	 * when the user answers. Any dialog already shown under the same tag is removed first, and the
	 * transaction goes on the back stack so Back closes the dialog.
	 */
	public void onFixtureSelected(Fixture selectedFixture, Pick selectedPick) {
		
		this.fixture = selectedFixture;
		this.pick = selectedPick;
		
		// Create the fragment and show it as a dialog.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
		    ft.remove(prev);
		}
		ft.addToBackStack(null);

		// Confirm the fixture the user wishes to add...
		DialogFragment newFragment = AccaPickOutcomeDialog.newInstance(fixture.toString());
		// The dialog reaches back through getTargetFragment and casts it to this class to deliver
		// the outcome.
		newFragment.setTargetFragment(this, 0);
		newFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme);
		newFragment.show(ft, "dialog");
	}

	/**
	 * If the acca's pick count is at or above Info's limit, this shows PickLimitDialog and writes
	 * nothing, even when the fixture already has a pick; for example, with a limit of 10 and 10
	 * picks stored, nothing is saved. Otherwise it updates the existing pick's outcome or creates
	 * a new pick for the acca and fixture. Every path then clears the selection and redraws.
	 */
	public void onOutcomeSelected(MatchOutcome matchOutcome) {
		if (pickActivity == null) {
			pickActivity = (AccaPickActivity)this.getActivity();
		}
		
		if (acca == null) {
			acca = pickActivity.getAcca();
		}
		
	    Info info = Info.getInstance(getActivity());
		PickDataSource db = new PickDataSource(getActivity());
		db.open();
	    // Counted before any write, so a count one below the limit still allows one more pick.
	    int pickCount = db.countPicks(acca);
	    db.close();
	    
		if (pickCount >= info.getPickLimit()) {
			new PickLimitDialog().show(getFragmentManager(), "AccaBuddy");
		}	
		else {
			// Reads the fixture field, so onFixtureSelected or a restore must have set it.
			Toast.makeText(getActivity(), this.fixture.toString() + " as " + matchOutcome.toString(), Toast.LENGTH_SHORT).show();
			
			// With no acca nothing is written, even though the toast has already shown.
			if (acca != null) {
				if (pick != null) {
					// The same data source object is opened again for the write after the count
					// closed it.
					db.open();
					pick.setOutcome(matchOutcome);
					db.updatePick(pick);
					db.close();
				}
				else {
					db.open();
					db.createPick(acca.getId(), 
											fixture.getId(),									
											matchOutcome);
					db.close();
				}
			}
		}
		
		// Cleared on every path, so a later selection cannot reuse this fixture or pick.
		this.pick = null;
		this.fixture = null;
		
		// Redraws so the row shows the new outcome text and colour.
		updateDisplay();
	}
}
