/*
 * Drives AccaPickActivity under Robolectric: it opens the screen for an acca, walks its views from
 * the region down to the competitions and their fixture rows, taps a row to open the outcome
 * dialog tagged "dialog", chooses from its list and reads the stored pick back through
 * PickDataSource. setUp gives every test one acca and three fixtures, keeping arsenal to compare
 * ids. The tests cover grouping and collapsing, saving and changing a pick, restoring the screen
 * from a parcelled bundle, filtering outcomes by subscriber level, and the CompFxtAdapter
 * expandable list.
 */
package com.velsalia.accabuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.OutcomeStrategy;

/** The pick screen and the expandable fixture list. */
@RunWith(RobolectricTestRunner.class)
public class PickJobsTest {

	private Application app;
	private Acca acca;
	private Fixture arsenal;

	@Before
	public void setUp() throws Exception {
		// Info is reset first so each test starts from the same shared state; the fixtures then
		// give the screen one region with two competitions.
		TestSupport.resetInfo();
		app = RuntimeEnvironment.getApplication();
		acca = TestSupport.acca("Saturday");
		// Arsenal lead Chelsea 1-0 in a started match, so the row's colour depends on the outcome
		// picked for it.
		arsenal = TestSupport.fixture("PL", "Arsenal", "Chelsea", 15, MatchState.MATCH_STARTED_1H, 1, 0);
		TestSupport.fixture("Leeds", "Hull");
		TestSupport.fixture("FAC", "Bury", "Stoke", 19, MatchState.MATCH_NOT_STARTED, 0, 0);
	}

	private ActivityController<AccaPickActivity> openPicks(Bundle saved) {
		ActivityController<AccaPickActivity> controller = Robolectric.buildActivity(AccaPickActivity.class,
				new Intent(app, AccaPickActivity.class).putExtra("acca", acca));
		// A null bundle is a fresh start; a bundle restores saved state the way Android would
		// after the screen is recreated.
		if (saved == null)
			controller.setup();
		else
			controller.setup(saved);
		// Queued work runs before the views are read, so the fixture rows are already filled in.
		TestSupport.idle();
		return controller;
	}

	/** The region's competition views, each a title bar over its fixture rows */
	private static ViewGroup competitions(AccaPickActivity screen) {
		// Only the first region is read; with setUp's fixtures that is England, the only one.
		ViewGroup region = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.fixtureListContainer)).getChildAt(0);
		return (ViewGroup) region.findViewById(R.id.compListContainer);
	}

	private static View fixtureRow(AccaPickActivity screen, int competition, int row) {
		return ((ViewGroup) competitions(screen).getChildAt(competition).findViewById(R.id.fixtureContainer)).getChildAt(row);
	}

	private static void choose(AccaPickActivity screen, View row, MatchOutcome outcome) {
		// The click opens the dialog; idling lets the fragment transaction commit so
		// findFragmentByTag can find it.
		row.performClick();
		TestSupport.idle();
		chooseInDialog(screen, outcome);
	}

	private static void chooseInDialog(AccaPickActivity screen, MatchOutcome outcome) {
		AccaPickOutcomeDialog dialog = (AccaPickOutcomeDialog) screen.getSupportFragmentManager().findFragmentByTag("dialog");
		ListView outcomes = (ListView) dialog.getView().findViewById(R.id.lstData);
		// The enum constant is matched by identity; if the outcome is not listed, nothing is
		// clicked and the later asserts fail.
		for (int i = 0; i < outcomes.getCount(); i++) {
			if (outcomes.getItemAtPosition(i) == outcome)
				shadowOf(outcomes).performItemClick(i);
		}
		TestSupport.idle();
	}

	private Pick savedPick() {
		PickDataSource picks = new PickDataSource(app);
		picks.open();
		List<Pick> all = picks.getPicksforAcca(acca);
		picks.close();
		// Exactly one pick is allowed, so choosing again must replace the pick for the fixture
		// rather than add a second.
		assertEquals(1, all.size());
		return all.get(0);
	}

	@Test
	public void pickScreenGroupsTodaysFixturesAndSavesOrChangesAPick() {
		AccaPickActivity screen = openPicks(null).get();
		ViewGroup regionView = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.fixtureListContainer)).getChildAt(0);
		assertEquals("England", ((TextView) regionView.findViewById(R.id.txtRegionName)).getText().toString());
		assertEquals(2, competitions(screen).getChildCount());
		View premier = competitions(screen).getChildAt(0);
		assertEquals("PL League", ((TextView) premier.findViewById(R.id.txtCompName)).getText().toString());
		View premierRows = premier.findViewById(R.id.fixtureContainer);
		assertEquals(2, ((ViewGroup) premierRows).getChildCount());

		// The first click collapses the competition's rows and the second shows them again; the
		// region title bar then hides all its competitions.
		premier.findViewById(R.id.titleBar).performClick();
		assertEquals(View.GONE, premierRows.getVisibility());
		premier.findViewById(R.id.titleBar).performClick();
		assertEquals(View.VISIBLE, premierRows.getVisibility());
		regionView.findViewById(R.id.titleBarRegion).performClick();
		assertEquals(View.GONE, competitions(screen).getVisibility());

		choose(screen, fixtureRow(screen, 0, 0), MatchOutcome.HOME_WIN);
		assertEquals(MatchOutcome.HOME_WIN, savedPick().getOutcome());
		assertEquals(arsenal.getId(), savedPick().getFixture_id());
		View row = fixtureRow(screen, 0, 0);
		assertEquals("H", ((TextView) row.findViewById(R.id.txtPick)).getText().toString());
		// HOME_WIN at 1-0 is already won, so the row turns green; after the switch to DRAW at 1-0
		// it turns yellow, one goal away.
		assertEquals(app.getResources().getColor(R.color.green), ((ColorDrawable) row.getBackground()).getColor());

		choose(screen, row, MatchOutcome.DRAW);
		assertEquals(MatchOutcome.DRAW, savedPick().getOutcome());
		row = fixtureRow(screen, 0, 0);
		assertEquals("D", ((TextView) row.findViewById(R.id.txtPick)).getText().toString());
		assertEquals(app.getResources().getColor(R.color.yellow), ((ColorDrawable) row.getBackground()).getColor());
		// The second row has no pick, so its pick text stays empty.
		assertEquals("", ((TextView) fixtureRow(screen, 0, 1).findViewById(R.id.txtPick)).getText().toString());

		screen.findViewById(R.id.btnSelect).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void pickScreenSurvivesBeingRecreatedWithAFixtureSelected() {
		// The pick is saved before the screen opens, so the tapped row already carries HOME_WIN.
		TestSupport.pick(acca, arsenal, MatchOutcome.HOME_WIN);
		ActivityController<AccaPickActivity> before = openPicks(null);
		fixtureRow(before.get(), 0, 0).performClick();
		TestSupport.idle();

		// Recreated as after the process was stopped: the saved state goes through a parcel
		Bundle saved = new Bundle();
		before.saveInstanceState(saved);
		before.pause().stop().destroy();
		// The bundle goes through a parcel and back, so the selected fixture must survive being
		// parcelled and not only kept in memory.
		Parcel parcel = Parcel.obtain();
		saved.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
		// Without the app's class loader, the app's own Parcelable types in the bundle could not
		// be read back.
		restored.setClassLoader(getClass().getClassLoader());
		AccaPickActivity screen = openPicks(restored).get();

		// The dialog comes back with the activity; the choice must still land on arsenal, which
		// shows the selected fixture was restored.
		chooseInDialog(screen, MatchOutcome.AWAY_WIN);
		assertEquals(arsenal.getId(), savedPick().getFixture_id());
		assertEquals(MatchOutcome.AWAY_WIN, savedPick().getOutcome());
		screen.findViewById(R.id.btnCancel).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void outcomeListHoldsWhatTheSubscriberLevelAllows() throws Exception {
		// The strategy is reached by reflection and is shared through the enum constant, so the
		// finally block resets it to NO_SUBS for later tests.
		Field strategy = MatchOutcome.class.getDeclaredField("strategy");
		strategy.setAccessible(true);
		OutcomeStrategy hbts = (OutcomeStrategy) strategy.get(MatchOutcome.HBTS);
		hbts.setMinSubsLevel(SubscriberLevel.SUBS_STANDARD);
		try {
			AccaPickActivity screen = openPicks(null).get();
			fixtureRow(screen, 0, 0).performClick();
			TestSupport.idle();
			List<Object> listed = listedOutcomes(screen);
			// HBTS is hidden at the starting level, leaving 15 outcomes with DRAW first; at
			// STANDARD it appears as the 16th, at index 4.
			assertEquals(15, listed.size());
			assertTrue(!listed.contains(MatchOutcome.HBTS));
			assertSame(MatchOutcome.DRAW, listed.get(0));

			// The level rises while the screen is open, so reopening the dialog must read the
			// level again.
			Info.getInstance(app).setSubsLevel(SubscriberLevel.SUBS_STANDARD);
			fixtureRow(screen, 0, 0).performClick();
			TestSupport.idle();
			listed = listedOutcomes(screen);
			assertEquals(16, listed.size());
			assertSame(MatchOutcome.HBTS, listed.get(4));
		} finally {
			hbts.setMinSubsLevel(SubscriberLevel.NO_SUBS);
		}
	}

	private static List<Object> listedOutcomes(AccaPickActivity screen) {
		AccaPickOutcomeDialog dialog = (AccaPickOutcomeDialog) screen.getSupportFragmentManager().findFragmentByTag("dialog");
		ListView outcomes = (ListView) dialog.getView().findViewById(R.id.lstData);
		List<Object> listed = new ArrayList<Object>();
		for (int i = 0; i < outcomes.getCount(); i++)
			listed.add(outcomes.getItemAtPosition(i));
		return listed;
	}

	@Test
	public void expandableListShowsCompetitionsAndHandsOnTheTappedFixture() {
		AccaPickActivity host = openPicks(null).get();
		// England is read from the schedule database so the adapter can be built directly, outside
		// the activity's own list.
		ScheduleDataSource schedule = new ScheduleDataSource(app);
		schedule.open();
		Region england = schedule.getRegionByCode("ENG");
		schedule.close();
		RegionCompList regionComps = new RegionCompList(host, england);
		List<Fixture> tapped = new ArrayList<Fixture>();
		// The method reference records every fixture the adapter hands back when a row is tapped.
		CompFxtAdapter.FixtureSelectedCallback callback = tapped::add;
		CompFxtAdapter adapter = new CompFxtAdapter(host, callback, regionComps.getCompFxtList());
		CustomExpListView list = new CustomExpListView(host);
		host.setContentView(list);
		list.setAdapter(adapter);
		list.expandGroup(0);
		TestSupport.idle();

		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		View group = adapter.getGroupView(0, true, null, list);
		assertEquals("PL League", ((TextView) group.findViewById(android.R.id.text1)).getText().toString());
		View child = adapter.getChildView(0, 0, false, null, list);
		// The kickoff time is formatted in the default zone as HH:mm, the form the row is expected
		// to show.
		String kickoff = new DateTime(arsenal.getKickofftime(), DateTimeZone.getDefault()).toString("HH:mm");
		assertEquals(kickoff, ((TextView) child.findViewById(R.id.txt_kickoff_time)).getText().toString());
		assertEquals("Arsenal v Chelsea", ((TextView) child.findViewById(R.id.txt_fixture)).getText().toString());
		// Four child views: the two competition headers plus the two fixture rows under the
		// expanded first group.
		assertEquals(4, list.getChildCount());
		// The parent's width stands, whatever it is
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		assertEquals(480, list.getMeasuredWidth());

		// Child 0 is the first group's header, so child 1 is its first fixture row, Arsenal v
		// Chelsea.
		list.getChildAt(1).performClick();
		assertEquals(1, tapped.size());
		assertEquals(arsenal, tapped.get(0));
	}
}
