/*
 * Feeds an expandable list with one group per CompFixtureList and one child row per fixture,
 * reading positions straight from the list passed to the constructor. Group ids come from
 * competition ids and child ids from fixture ids, and hasStableIds reports them as stable. Each
 * child row shows its kickoff time in the device's default time zone and is bound to a
 * FixtureClickListener for that fixture. The caller passed to the constructor must implement
 * FixtureSelectedCallback.
 */
package com.velsalia.accabuddy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import unnamed.FixtureClickListener;

public class CompFxtAdapter extends BaseExpandableListAdapter {

	private List<CompFixtureList> groups = new ArrayList<CompFixtureList>();
	public FixtureSelectedCallback callback;
	public LayoutInflater inflater;
	
	public CompFxtAdapter(Context context, Object callback, List<CompFixtureList> groups) {
		
		this.groups = groups;
		this.inflater = LayoutInflater.from(context);
		
		// use instance to cast calling object to FixtureSelectedCallback 
		try {
			// The callback arrives as Object, so it is cast here; a caller that does not implement
			// FixtureSelectedCallback fails at construction with a ClassCastException naming that
			// caller.
			this.callback = (FixtureSelectedCallback) callback;
		} catch (ClassCastException e) {
		        throw new ClassCastException(callback.toString()
		                + " must implement FixtureSelectedListener");
		}		
		trcLog(AccaBuddy.getTracePrefix(this) + "<");
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		Fixture fixture = this.groups.get(groupPosition).getFixtures().get(childPosition);
		trcLog(AccaBuddy.getTracePrefix(this) + "Fixture: " + fixture.toString());
		return fixture;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return this.groups.get(groupPosition).getFixtures().get(childPosition).getId();
	}
	

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {

	  final Fixture child = (Fixture) getChild(groupPosition, childPosition);
	  View view = convertView;
	  // Inflates a new row only when no recycled view is supplied; a reused row has its texts and
	  // click listener overwritten below.
	  if (view == null) {
	     view = inflater.inflate(R.layout.listcell_fixture, null);
	  }
	  
	  DateTimeZone gmtTz = DateTimeZone.forID("Europe/London");
	  DateTimeZone defaultTz = DateTimeZone.getDefault();
	  // Builds the kickoff from the fixture's stored value in London time, then shifts it to the
	  // device zone, so a kickoff at 15:00 London time in summer prints as 16:00 on a device set
	  // to Paris.
	  DateTime kickoff = new DateTime(child.getKickofftime(), gmtTz).withZone(defaultTz);
	  DateTimeFormatter fmt = DateTimeFormat.forPattern("HH:mm").withZone(defaultTz);
	  String kickoffLabel = fmt.print(kickoff);
	  
	  TextView timeTV = (TextView) view.findViewById(R.id.txt_kickoff_time);
	  timeTV.setText(kickoffLabel);
	  TextView fixtureTV = (TextView) view.findViewById(R.id.txt_fixture);
	  fixtureTV.setText(child.toString());

	  // A fresh listener is attached on every bind, so a recycled row never stays tied to the
	  // fixture it showed before.
	  view.setOnClickListener(new FixtureClickListener(this, child));
	  return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return this.groups.get(groupPosition).getFixtureCount();
	}

	@Override
	public Object getGroup(int groupPosition) {
		CompFixtureList compFxt = this.groups.get(groupPosition);
		
		trcLog(AccaBuddy.getTracePrefix(this) + "Competition: " + compFxt.getCompetition().getName());
		return compFxt;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return this.groups.get(groupPosition).getCompetition().getId();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
		}
		((TextView) view.findViewById(android.R.id.text1)).setText(groups.get(groupPosition).getCompetition().getName());
		return view;
	}

	@Override
	public boolean hasStableIds() {
		// True tells the list view that the competition and fixture ids returned above keep naming
		// the same items across data changes.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/** trace output hook; messages are built but not written */
	private static void trcLog(String message) {
	}

	// callback notified when a fixture is selected
	public interface FixtureSelectedCallback {
		public void onFixtureSelected(Fixture fixture);
	}
}
