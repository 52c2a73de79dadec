/*
 * Drives the acca screens end to end under Robolectric. Activities are built and set up fully,
 * taps go through shadows, and results are checked both on screen and in the database. Tests seed
 * the database through TestSupport before opening the list wherever the list must show that data.
 * The helpers open the list, open a detail page by clicking a row, and confirm or cancel a delete
 * dialog. Each calls TestSupport.idle after acting, before anything is read back.
 */
package com.velsalia.accabuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Add an acca, its detail screen, delete a pick, delete an acca. */
@RunWith(RobolectricTestRunner.class)
public class AccaJobsTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetInfo();
		app = RuntimeEnvironment.getApplication();
	}

	private AccaListActivity openList() {
		// setup() takes the activity through create, start, resume and visible, so its fragments
		// and list exist before the test looks at them.
		AccaListActivity list = Robolectric.buildActivity(AccaListActivity.class).setup().get();
		TestSupport.idle();
		return list;
	}

	private ListView accaRows(AccaListActivity list) {
		return ((AccaListFragment) list.getSupportFragmentManager().findFragmentById(R.id.acca_list)).getListView();
	}

	private DetailActivity openDetail(AccaListActivity list, int position) {
		// The row click only records an intent on the shadow; the detail activity is then built
		// from that intent, so it receives the same extras.
		shadowOf(accaRows(list)).performItemClick(position);
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, shadowOf(list).getNextStartedActivity())
				.setup().get();
		TestSupport.idle();
		return detail;
	}

	/**
	 * Taps a row's delete icon, then presses the given button on the newest alert dialog. It
	 * returns that dialog so callers can check its title.
	 */
	private static AlertDialog confirm(View deleteIcon, int button) {
		deleteIcon.performClick();
		TestSupport.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		TestSupport.idle();
		return dialog;
	}

	@Test
	public void addAccaTakesItsNameSavesItAndOpensItsPickScreen() {
		TestSupport.fixture("Arsenal", "Chelsea");
		AccaListActivity list = openList();

		// Because a fixture is already stored, the add menu goes straight to the name screen
		// rather than waiting for an update.
		shadowOf(list).clickMenuItem(R.id.action_add_acca);
		ShadowActivity.IntentForResult askName = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(AddAccaActivity.class.getName(), askName.intent.getComponent().getClassName());

		AddAccaActivity add = Robolectric.buildActivity(AddAccaActivity.class, askName.intent).setup().get();
		EditText name = (EditText) add.findViewById(R.id.txtAccaName);
		name.setText("Typo");
		// Clear must empty the field before the real name is typed, so the saved name also shows
		// that Clear took effect.
		add.findViewById(R.id.btnClear).performClick();
		assertEquals("", name.getText().toString());
		name.setText("Saturday");
		add.findViewById(R.id.btnOk).performClick();
		assertTrue(add.isFinishing());
		// The result is handed back by hand because the two activities were built separately and
		// Robolectric does not link them.
		shadowOf(list).receiveResult(askName.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());

		assertEquals("Saturday", accaRows(list).getItemAtPosition(0).toString());
		AccaDataSource accas = new AccaDataSource(app);
		accas.open();
		List<Acca> saved = accas.getAllAccas();
		accas.close();
		assertEquals(1, saved.size());
		Intent pickScreen = shadowOf(list).getNextStartedActivity();
		assertEquals(AccaPickActivity.class.getName(), pickScreen.getComponent().getClassName());
		// Acca equality is by id only, so this checks that the pick screen got the saved row's id;
		// the name is not compared.
		assertEquals(saved.get(0), pickScreen.getParcelableExtra("acca"));
	}

	@Test
	public void addWithStaleDataWaitsForTheFixtureUpdateThenCarriesOn() {
		AccaListActivity list = openList();
		FeedServer.forgetStartedServices();

		shadowOf(list).clickMenuItem(R.id.action_add_acca);
		TestSupport.idle();
		// No fixtures are stored yet, so the add menu shows the progress dialog and starts
		// UpdateFixtures instead of the name screen.
		ProgressDialog progress = list.getProgressDialog();
		assertTrue(progress.isShowing());
		assertEquals(UpdateFixtures.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// The update stores today's fixtures and reports completion
		TestSupport.fixture("Arsenal", "Chelsea");
		// The completion broadcast stands for the update finishing; the fixture stored just before
		// is the data the wait was for.
		app.sendBroadcast(new Intent(UpdateController.FIXTURE_UPDATE_COMPLETE));
		TestSupport.idle();

		// The receiver has dismissed the progress dialog, cleared the pending flag, and opened the
		// name screen because one fixture now exists.
		assertFalse(progress.isShowing());
		assertFalse(list.isFixtureUpdatePending());
		assertEquals(AddAccaActivity.class.getName(),
				shadowOf(list).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void cancelledWaitOrFreshDataWithoutFixturesAddsNothing() throws Exception {
		AccaListActivity list = openList();
		shadowOf(list).clickMenuItem(R.id.action_add_acca);
		// Cancelling must clear the pending flag, so the completion broadcast that follows is
		// ignored and no activity starts.
		list.getProgressDialog().cancel();
		TestSupport.idle();
		assertFalse(list.isFixtureUpdatePending());
		TestSupport.fixture("Arsenal", "Chelsea");
		app.sendBroadcast(new Intent(UpdateController.FIXTURE_UPDATE_COMPLETE));
		TestSupport.idle();
		assertNull(shadowOf(list).getNextStartedActivity());

		TestSupport.resetInfo();
		// Valid fixture data lets the add menu skip the update wait. The schedule is then emptied,
		// so the fixture count is zero and the toast path runs.
		Info.getInstance(app).setValidFixtureData(true);
		ScheduleDataSource schedule = new ScheduleDataSource(app);
		schedule.open();
		schedule.deleteSchedule();
		schedule.close();
		shadowOf(list).clickMenuItem(R.id.action_add_acca);
		assertEquals("No fixtures available for today", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void limitsRefuseTheTenthAccaAndTheFifteenthPick() {
		TestSupport.fixture("Arsenal", "Chelsea");
		// Full sits exactly at the 15-pick limit, and Roomy is one below it.
		Acca full = TestSupport.acca("Full");
		for (int i = 0; i < 15; i++)
			TestSupport.pick(full, TestSupport.fixture("T" + i, "U" + i), MatchOutcome.DRAW);
		Acca roomy = TestSupport.acca("Roomy");
		for (int i = 0; i < 14; i++)
			TestSupport.pick(roomy, TestSupport.fixture("V" + i, "W" + i), MatchOutcome.DRAW);
		// i runs from 2 to 8, adding seven accas; with Full and Roomy that makes nine.
		for (int i = 2; i < 9; i++)
			TestSupport.acca("Acca " + i);

		// 9 accas: one more may be added
		AccaListActivity list = openList();
		shadowOf(list).clickMenuItem(R.id.action_add_acca);
		assertEquals(AddAccaActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		// A tenth acca is written straight to the database after the list opened. The refusal
		// therefore shows that the limit check reads the stored accas, since the screen still
		// lists nine.
		TestSupport.acca("Acca 9");
		shadowOf(list).clickMenuItem(R.id.action_add_acca);
		TestSupport.idle();
		assertTrue(list.getSupportFragmentManager().findFragmentByTag("AccaBuddy") instanceof AccaLimitDialog);
		assertNull(shadowOf(list).getNextStartedActivity());

		// 15 picks are the limit, 14 leave room for one more
		DetailActivity fullDetail = openDetail(list, 0);
		// Position 0 is Full, because the list is ordered by row id and Full was created first.
		shadowOf(fullDetail).clickMenuItem(R.id.additem_detail);
		TestSupport.idle();
		assertTrue(fullDetail.getSupportFragmentManager().findFragmentByTag("AccaBuddy") instanceof PickLimitDialog);
		assertNull(shadowOf(fullDetail).getNextStartedActivity());
		// paging on to the roomy acca adds the pick there
		fullDetail.viewPager.setCurrentItem(1);
		// Paging changes the current page and the action bar title follows it, so the add menu now
		// works on Roomy.
		assertEquals("Roomy", fullDetail.getSupportActionBar().getTitle());
		shadowOf(fullDetail).clickMenuItem(R.id.additem_detail);
		Intent pickScreen = shadowOf(fullDetail).getNextStartedActivity();
		assertEquals(AccaPickActivity.class.getName(), pickScreen.getComponent().getClassName());
		assertEquals(roomy, pickScreen.getParcelableExtra("acca"));
	}

	@Test
	public void detailShowsEachAccaTitledWithItsPicksAndSummary() {
		Acca first = TestSupport.acca("First");
		Acca second = TestSupport.acca("Second");
		// A match at 2-0 in the second half showing 67'. updateFixture writes that score and time
		// to the schedule, where the detail rows read them.
		Fixture playing = TestSupport.fixture("PL", "Arsenal", "Chelsea", 15, MatchState.MATCH_STARTED_2H, 2, 0);
		playing.setPlaytime("67'");
		ScheduleDataSource schedule = new ScheduleDataSource(app);
		schedule.open();
		schedule.updateFixture(playing);
		schedule.close();
		Fixture later = TestSupport.fixture("Leeds", "Hull");
		TestSupport.pick(second, playing, MatchOutcome.HOME_WIN);
		TestSupport.pick(second, later, MatchOutcome.AWAY_WIN);
		TestSupport.pick(first, later, MatchOutcome.DRAW);

		AccaListActivity list = openList();
		assertEquals("First", openDetail(list, 0).getSupportActionBar().getTitle());
		DetailActivity detail = openDetail(list, 1);
		assertEquals("Second", detail.getSupportActionBar().getTitle());

		DetailFragment page = DetailActivity.getCurFragment(detail);
		assertEquals(second, page.getAcca());
		ListView rows = page.getListView();
		assertEquals(2, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(0, null, rows);
		// The home win at 2-0 is already coming in, so the row is green. The later match is still
		// 0-0 with an away pick, so its row is yellow and shows the kickoff time in the default
		// zone.
		assertRow(row, "67'", "Arsenal", "2-0", "Chelsea", "H", R.color.green_dark_away);
		String kickoff = new DateTime(later.getKickofftime(), DateTimeZone.getDefault()).toString("HH:mm");
		assertRow(rows.getAdapter().getView(1, null, rows), kickoff, "Leeds", "0-0", "Hull", "A", R.color.yellow_dark_away);

		View summary = page.getView();
		// Trace: the green home win gives matches correct 1. Neither pick is lost, so with none
		// allowed to fail the bink total sums every pick's goals. That is the away pick's one goal
		// plus nothing for the home win, which gives 1.
		assertEquals("1", text(summary, R.id.textViewMatchesCorrect));
		assertEquals("1", text(summary, R.id.textViewBinkGoals));
		assertEquals(View.VISIBLE, summary.findViewById(R.id.linearBink).getVisibility());
		assertEquals(View.GONE, summary.findViewById(R.id.linearN1).getVisibility());

		// Up navigates to the list; the host does not model the task, so only its handling is seen
		assertTrue(detail.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
	}

	@Test
	public void deletePickAsksThenRemovesItAndTheSummaryFollows() {
		Acca acca = TestSupport.acca("Saturday");
		TestSupport.pick(acca, TestSupport.fixture("Arsenal", "Chelsea"), MatchOutcome.DRAW);
		TestSupport.pick(acca, TestSupport.fixture("Leeds", "Hull"), MatchOutcome.DRAW);
		DetailActivity detail = openDetail(openList(), 0);
		DetailFragment page = DetailActivity.getCurFragment(detail);
		ListView rows = page.getListView();
		// Both draws stand at 0-0, so both count as correct.
		assertEquals("2", text(page.getView(), R.id.textViewMatchesCorrect));

		// Cancel first: the title names the match as home v away, and both picks remain.
		AlertDialog asked = confirm(rows.getAdapter().getView(1, null, rows).findViewById(R.id.acca_delete_image_view),
				DialogInterface.BUTTON_NEGATIVE);
		assertTrue(shadowOf(asked).getTitle().toString().contains("Leeds v Hull"));
		assertEquals(2, TestSupport.countPicks(acca));

		// Confirming removes the second pick. The list is fetched again, and the summary drops to
		// one correct.
		confirm(rows.getAdapter().getView(1, null, rows).findViewById(R.id.acca_delete_image_view),
				DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, TestSupport.countPicks(acca));
		rows = page.getListView();
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("Arsenal", text(rows.getAdapter().getView(0, null, rows), R.id.hometeam_val_textview));
		assertEquals("1", text(page.getView(), R.id.textViewMatchesCorrect));
	}

	@Test
	public void deleteAccaAsksThenRemovesItWithItsPicks() {
		Acca doomed = TestSupport.acca("Doomed");
		TestSupport.pick(doomed, TestSupport.fixture("Arsenal", "Chelsea"), MatchOutcome.DRAW);
		Acca kept = TestSupport.acca("Kept");
		TestSupport.pick(kept, TestSupport.fixture("Leeds", "Hull"), MatchOutcome.DRAW);
		AccaListActivity list = openList();
		ListView rows = accaRows(list);

		// Cancel leaves both rows; the title carries the acca's name, which AccaAdapter passes as
		// the desc argument.
		AlertDialog asked = confirm(rows.getAdapter().getView(0, null, rows).findViewById(R.id.acca_delete_image_view),
				DialogInterface.BUTTON_NEGATIVE);
		assertTrue(shadowOf(asked).getTitle().toString().contains("Doomed"));
		assertEquals(2, rows.getAdapter().getCount());

		// Confirming deletes through AccaDataSource, which also removes that acca's picks, while
		// Kept's pick stays.
		confirm(rows.getAdapter().getView(0, null, rows).findViewById(R.id.acca_delete_image_view),
				DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("Kept", rows.getItemAtPosition(0).toString());
		AccaDataSource accas = new AccaDataSource(app);
		accas.open();
		assertEquals(1, accas.countAccas());
		accas.close();
		assertEquals(0, TestSupport.countPicks(doomed));
		assertEquals(1, TestSupport.countPicks(kept));
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Checks one pick row. Each expected text is matched to a view id exactly as the row layout
	 * names it, then the background colour is compared.
	 */
	private void assertRow(View row, String time, String home, String score, String away, String prediction, int colour) {
		assertEquals(time, text(row, R.id.matchtime_val_textview));
		assertEquals(home, text(row, R.id.hometeam_val_textview));
		assertEquals(score, text(row, R.id.matchtitle_val_textview));
		assertEquals(away, text(row, R.id.score_val_textview));
		assertEquals(prediction, text(row, R.id.prediction_val_textview));
		// getColor resolves the colour resource to an ARGB int, which must equal the colour of the
		// row's ColorDrawable background.
		assertEquals(app.getResources().getColor(colour), ((ColorDrawable) row.getBackground()).getColor());
	}
}
