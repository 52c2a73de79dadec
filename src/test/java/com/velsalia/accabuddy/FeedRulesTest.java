/*
 * Checks the rules beneath the feed updates, each reached through the broadcast the app listens
 * for. The request helper sends it, waits with TestSupport.idle and returns the service that was
 * started and run. Unreadable or invalid fixture feeds are retried a minute later up to a limit,
 * while a config of another version is dropped without a retry. Score status strings map to match
 * states and play times. Goal notifications, the next score alarm, the week-old purge, the boot
 * choices and the list screen's dialogs each get a test, with boot and dialog states built by
 * helpers that reset Info first.
 */
package com.velsalia.accabuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the feed jobs rest on: feed validation and retries, match status decoding, the goal
 * notification, the next score update, the purge, the boot branches, the version and message
 * dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedRulesTest {

	/**
	 * One day in milliseconds, used to date fixtures in the purge test.
	 */
	private static final long DAY = 24 * 3600000L;

	private Application app;
	private FeedServer feeds;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetInfo();
		app = RuntimeEnvironment.getApplication();
		feeds = new FeedServer();
		Info.getInstance(app);
		// Info is loaded before started services are forgotten, so each test starts with none
		// listed.
		FeedServer.forgetStartedServices();
	}

	@After
	public void tearDown() {
		feeds.close();
	}

	/**
	 * Sends the update broadcast, idles, and returns the service that ran, so tests can check
	 * whether it stopped itself.
	 */
	private Service request(String action) throws Exception {
		app.sendBroadcast(new Intent(action));
		TestSupport.idle();
		return FeedServer.runStartedService();
	}

	/**
	 * Binds a free port and closes it on leaving the try, giving a port with no server behind it,
	 * so a feed host pointed there cannot be reached.
	 */
	private static int closedPort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	@Test
	public void fixtureFeedIsRejectedUnlessValidAndRetriedEveryMinuteUpToTheLimit() throws Exception {
		String good = FeedServer.fixtures("1,2,15:00,Arsenal,Chelsea");
		// There are five failures: filecheck not OK, no fixtureversion, version 3 instead of 2, an
		// empty body that is not XML, and a host that refuses the connection.
		String[] bad = {
				good.replace("<filecheck>OK", "<filecheck>NO"),
				good.replace("<fixtureversion>2</fixtureversion>", ""),
				good.replace("<fixtureversion>2", "<fixtureversion>3"),
				"", // not XML
				"unreachable"};
		for (int run = 0; run < bad.length; run++) {
			if ("unreachable".equals(bad[run]))
				System.setProperty(Config.FEED_HOST_SETTING, "http://127.0.0.1:" + closedPort());
			else
				feeds.put("fixtures.xml", bad[run]);
			request(UpdateController.REQUEST_FIXTURE_UPDATE);

			assertFalse(Info.getInstance(app).isValidFixtureData());
			// Each failure adds one to the retry count, puts the next try a minute away and starts
			// no score update.
			assertEquals(run + 1, Info.getInstance(app).getUpdateFixtureRetryCount());
			assertEquals(1, FeedServer.minutesToAlarm(UpdateController.REQUEST_FIXTURE_UPDATE));
			assertNull(shadowOf(app).getNextStartedService());
		}
		// Once the count reaches Config.DATA_MAX_RETRIES, the minute retry gives way to the usual
		// 240 minutes, and no fixture has been stored.
		request(UpdateController.REQUEST_FIXTURE_UPDATE);
		assertEquals(Config.DATA_MAX_RETRIES, Info.getInstance(app).getUpdateFixtureRetryCount());
		assertEquals(240, FeedServer.minutesToAlarm(UpdateController.REQUEST_FIXTURE_UPDATE));
		ScheduleDataSource schedule = new ScheduleDataSource(app);
		schedule.open();
		assertEquals(0, schedule.countFixtures());
		schedule.close();

		// a kick-off that is not a time: the file is read no further, and the run still ends
		feeds.close();
		feeds = new FeedServer().put("fixtures.xml", good.replace("15:00", "3pm"));
		assertTrue(shadowOf(request(UpdateController.REQUEST_FIXTURE_UPDATE)).isStoppedBySelf());
		assertFalse(Info.getInstance(app).isValidFixtureData());
	}

	@Test
	public void configFeedIsRetriedOnlyWhenItCannotBeRead() throws Exception {
		System.setProperty(Config.FEED_HOST_SETTING, "http://127.0.0.1:" + closedPort());
		// An unreachable config host counts one retry, due a minute later.
		request(UpdateController.REQUEST_CONFIG_UPDATE);
		assertEquals(1, Info.getInstance(app).getUpdateConfigRetryCount());
		assertEquals(1, FeedServer.minutesToAlarm(UpdateController.REQUEST_CONFIG_UPDATE));

		feeds.close();
		feeds = new FeedServer().put("config.xml", "<config><filecheck>OK</filecheck><configversion>2</configversion>"
				+ "<advert><id>1</id><name>Ad</name><smallbanner>s</smallbanner><largebanner>l</largebanner></advert></config>");
		// A config of version 2 adds no retry and sets the usual 360-minute alarm. Neither the
		// advert nor a success time is stored.
		request(UpdateController.REQUEST_CONFIG_UPDATE);
		assertEquals(1, Info.getInstance(app).getUpdateConfigRetryCount());
		assertEquals(360, FeedServer.minutesToAlarm(UpdateController.REQUEST_CONFIG_UPDATE));
		assertTrue(Info.getInstance(app).getAdvertList().isEmpty());
		assertNull(Info.getInstance(app).getLastSuccessfulConfigUpdate());

		// a message without an id: the file counts as not valid, and the run still ends
		feeds.put("config.xml", "<config><filecheck>OK</filecheck><configversion>1</configversion>"
				+ "<message><messageid></messageid><messagedate>202612161200</messagedate>"
				+ "<messagetitle>Hello</messagetitle><messagetext>Text</messagetext></message></config>");
		assertTrue(shadowOf(request(UpdateController.REQUEST_CONFIG_UPDATE)).isStoppedBySelf());
		assertNull(Info.getInstance(app).getLastSuccessfulConfigUpdate());
	}

	@Test
	public void scoreFeedOfANewerVersionChangesNothing() throws Exception {
		Fixture arsenal = TestSupport.fixture("Arsenal", "Chelsea");
		// The score feed version is raised from 2 to 3, and the stored score and state stay at
		// their starting 0 and not started.
		feeds.put("scores.xml", FeedServer.scores("Arsenal,Chelsea,1,0,67'").replace("<scoreversion>2", "<scoreversion>3"));
		request(UpdateController.REQUEST_SCORE_UPDATE);
		assertEquals(0, stored(arsenal).getHomescore());
		assertEquals(MatchState.MATCH_NOT_STARTED, stored(arsenal).getMatchstate());
	}

	/**
	 * Reads a fixture back from the database by id, opening and closing the data source around the
	 * lookup.
	 */
	private Fixture stored(Fixture fixture) {
		ScheduleDataSource schedule = new ScheduleDataSource(app);
		schedule.open();
		Fixture found = schedule.getFixture(fixture.getId());
		schedule.close();
		return found;
	}

	@Test
	public void matchStatusesAreDecoded() throws Exception {
		// These are parallel tables. A kick-off time means not started with play time 0, FT is
		// ended at 90, HT is 45, and P postponed and A abandoned are 0. 67' is the second half,
		// 45+2' still the first and 105' extra time, each keeping the feed string, while ?? is
		// unknown at 0.
		String[] statuses = {"15:00", "FT", "HT", "P", "A", "67'", "45+2'", "105'", "??"};
		MatchState[] states = {MatchState.MATCH_NOT_STARTED, MatchState.MATCH_ENDED, MatchState.MATCH_STARTED_HT,
				MatchState.MATCH_POSTPONED, MatchState.MATCH_ABANDONED, MatchState.MATCH_STARTED_2H,
				MatchState.MATCH_STARTED_1H, MatchState.MATCH_STARTED_ET, MatchState.MATCH_STATE_UKN};
		String[] playTimes = {"0", "90", "45", "0", "0", "67'", "45+2'", "105'", "0"};
		List<Fixture> fixtures = new ArrayList<Fixture>();
		String[] scores = new String[statuses.length];
		for (int i = 0; i < statuses.length; i++) {
			fixtures.add(TestSupport.fixture("H" + i, "A" + i));
			scores[i] = "H" + i + ",A" + i + ",2,1," + statuses[i];
		}
		feeds.put("scores.xml", FeedServer.scores(scores));
		request(UpdateController.REQUEST_SCORE_UPDATE);

		for (int i = 0; i < statuses.length; i++) {
			Fixture fixture = stored(fixtures.get(i));
			assertEquals(statuses[i], states[i], fixture.getMatchstate());
			assertEquals(statuses[i], playTimes[i], fixture.getPlaytime());
			// The score is stored whatever the status, even for a match not started.
			assertEquals(2, fixture.getHomescore());
		}
	}

	@Test
	public void goalNotificationListsFiveFixturesThenCountsTheRest() throws Exception {
		Acca acca = TestSupport.acca("Goals");
		String[] firstGoals = new String[7];
		String[] moreGoals = new String[7];
		for (int i = 0; i < 7; i++) {
			Fixture fixture = TestSupport.fixture("H" + i, "A" + i);
			TestSupport.pick(acca, fixture, MatchOutcome.DRAW);
			// In the first feed the first five fixtures gain a home goal and the last two stay
			// 0-0, so only five count as new goals.
			firstGoals[i] = "H" + i + ",A" + i + "," + (i < 5 ? 1 : 0) + ",0,20'";
			// In the second feed every fixture becomes 1-1, so all seven have new goals.
			moreGoals[i] = "H" + i + ",A" + i + ",1,1,30'";
		}
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		feeds.put("scores.xml", FeedServer.scores(firstGoals));
		request(UpdateController.REQUEST_SCORE_UPDATE);
		Notification five = shadowOf(manager).getNotification(1);
		assertEquals("5 picked matches have new goals", five.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("H0 1 - 0 A0\nH1 1 - 0 A1\nH2 1 - 0 A2\nH3 1 - 0 A3\nH4 1 - 0 A4\n",
				five.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

		feeds.put("scores.xml", FeedServer.scores(moreGoals));
		request(UpdateController.REQUEST_SCORE_UPDATE);
		// Notification 1 is posted again with the new count. Its big text lists five matches and
		// counts the other two as + 2 more...
		Notification seven = shadowOf(manager).getNotification(1);
		assertEquals("7 picked matches have new goals", seven.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("H0 1 - 1 A0\nH1 1 - 1 A1\nH2 1 - 1 A2\nH3 1 - 1 A3\nH4 1 - 1 A4\n + 2 more...",
				seven.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

	}

	@Test
	public void nextScoreUpdateFollowsMatchesInPlayOrTheNextKickOff() throws Exception {
		long now = System.currentTimeMillis();
		// An empty score feed, so only the fixtures the test adds decide the alarm.
		feeds.put("scores.xml", FeedServer.scores());
		ScheduleDataSource schedule = new ScheduleDataSource(app);

		TestSupport.fixture("PL", "Ended", "Game", TestSupport.today(), now - 3 * 3600000L, MatchState.MATCH_ENDED, 1, 0);
		request(UpdateController.REQUEST_SCORE_UPDATE);
		// With only an ended match there is no score alarm at all.
		assertNull(FeedServer.alarmFor(UpdateController.REQUEST_SCORE_UPDATE));

		TestSupport.fixture("PL", "Later", "Game", TestSupport.today(), now + 2 * 3600000L, MatchState.MATCH_NOT_STARTED, 0, 0);
		request(UpdateController.REQUEST_SCORE_UPDATE);
		// A kick-off 120 minutes away puts the update 115 minutes away, five minutes before it.
		assertEquals(115, FeedServer.minutesToAlarm(UpdateController.REQUEST_SCORE_UPDATE));

		TestSupport.fixture("PL", "Soon", "Game", TestSupport.today(), now + 3 * 60000L, MatchState.MATCH_NOT_STARTED, 0, 0);
		request(UpdateController.REQUEST_SCORE_UPDATE);
		// A kick-off three minutes away brings the update to one minute away.
		assertEquals(1, FeedServer.minutesToAlarm(UpdateController.REQUEST_SCORE_UPDATE));

		schedule.open();
		schedule.deleteSchedule();
		schedule.close();
		TestSupport.fixture("PL", "Later", "Game", TestSupport.today(), now + 2 * 3600000L, MatchState.MATCH_NOT_STARTED, 0, 0);
		TestSupport.fixture("PL", "Playing", "Game", TestSupport.today(), now - 3600000L, MatchState.MATCH_STARTED_2H, 0, 0);
		request(UpdateController.REQUEST_SCORE_UPDATE);
		// A match in the second half keeps the update a minute away, although the only kick-off is
		// two hours off.
		assertEquals(1, FeedServer.minutesToAlarm(UpdateController.REQUEST_SCORE_UPDATE));
	}

	@Test
	public void purgeDropsFixturesOverAWeekOldUnlessPicked() {
		long today = TestSupport.today();
		Fixture oldPicked = TestSupport.fixture("PL", "Old", "Picked", today - 8 * DAY, today - 8 * DAY, MatchState.MATCH_ENDED, 0, 0);
		Fixture oldUnpicked = TestSupport.fixture("PL", "Old", "Unpicked", today - 8 * DAY, today - 8 * DAY, MatchState.MATCH_ENDED, 0, 0);
		Fixture recent = TestSupport.fixture("PL", "Recent", "Unpicked", today - 6 * DAY, today - 6 * DAY, MatchState.MATCH_ENDED, 0, 0);
		TestSupport.pick(TestSupport.acca("Old acca"), oldPicked, MatchOutcome.DRAW);

		ScheduleDataSource schedule = new ScheduleDataSource(app);
		schedule.open();
		// The purge keeps the picked eight-day-old match and the six-day-old one, and removes only
		// the unpicked eight-day-old one.
		schedule.purgeOldFixtures();
		assertNotNull(schedule.getFixture(oldPicked.getId()));
		assertNull(schedule.getFixture(oldUnpicked.getId()));
		assertNotNull(schedule.getFixture(recent.getId()));
		schedule.close();
	}

	/** Boots with the given last updates (null: never) and returns the requests made, as services started */
	private List<String> boot(boolean startAtBoot, Integer configHoursAgo, Integer fixtureHoursAgo) throws Exception {
		// The start-on-boot setting is written before Info is reset, so the fresh Info reads it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("startOnBoot", startAtBoot).commit();
		TestSupport.resetInfo();
		Info info = Info.getInstance(app);
		info.setLastSuccessfulConfigUpdate(configHoursAgo == null ? null : new DateTime().minusHours(configHoursAgo));
		info.setValidFixtureData(fixtureHoursAgo != null);
		// The last fixture update is set on the private State held inside Info, reached by
		// reflection.
		Field state = Info.class.getDeclaredField("state");
		state.setAccessible(true);
		((State) state.get(info)).setLastSuccessfulFixtureUpdate(
				fixtureHoursAgo == null ? null : new DateTime().minusHours(fixtureHoursAgo));
		FeedServer.forgetStartedServices();

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		TestSupport.idle();
		List<String> started = new ArrayList<String>();
		// Collects every service the boot started, by short class name, in the order they were
		// started.
		for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; )
			started.add(service.getComponent().getShortClassName());
		return started;
	}

	@Test
	public void bootRequestsWhatIsStaleAndSchedulesWhatIsFresh() throws Exception {
		// With start-on-boot off, nothing starts. When never updated, only the config update
		// starts. With config 7 hours old, only the config update starts and no fixture alarm is
		// set, though fixtures are an hour old.
		assertEquals(List.of(), boot(false, null, null));
		assertEquals(List.of(".UpdateConfig"), boot(true, null, null));
		assertEquals(List.of(".UpdateConfig"), boot(true, 7, 1));
		assertNull(FeedServer.alarmFor(UpdateController.REQUEST_FIXTURE_UPDATE));

		// With config an hour old, fixtures 5 hours old or never updated are requested, and the
		// config alarm is 360 - 60 = 300 minutes away.
		assertEquals(List.of(".UpdateFixtures"), boot(true, 1, 5));
		assertEquals(300, FeedServer.minutesToAlarm(UpdateController.REQUEST_CONFIG_UPDATE));
		assertEquals(List.of(".UpdateFixtures"), boot(true, 1, null));
		// Config 6 hours old and fixtures 4 hours old start only the score update, and the fixture
		// alarm is 240 - 240 = 0 minutes away.
		assertEquals(List.of(".UpdateScores"), boot(true, 6, 4));
		assertEquals(0, FeedServer.minutesToAlarm(UpdateController.REQUEST_FIXTURE_UPDATE));
	}

	/** Opens the list screen with the given version and message state; returns the dialog it shows, if any */
	private Fragment listDialog(String latestVersion, Integer remindedDaysAgo, int lastSeenMessage) throws Exception {
		// Info is reset, then given a latest version, a reminder date, message 7 and the last
		// message seen. The dialog is looked up by its fragment tag AccaBuddy.
		TestSupport.resetInfo();
		Info info = Info.getInstance(app);
		info.setLatestAppInfo(latestVersion, "label", false, null);
		info.setLastVersionReminderDate(remindedDaysAgo == null ? null : new DateTime().minusDays(remindedDaysAgo));
		info.setMessageInfo(7, new DateTime(), "Title", "Text");
		info.setLastKnownMessageId(lastSeenMessage);
		AccaListActivity list = Robolectric.buildActivity(AccaListActivity.class).setup().get();
		TestSupport.idle();
		return list.getSupportFragmentManager().findFragmentByTag("AccaBuddy");
	}

	@Test
	public void listScreenRemindsOfANewVersionWhenDueElseShowsANewMessage() throws Exception {
		// The app here is version 1. With latest 1, unseen message 7 shows the message and a seen
		// one shows nothing. With latest 2 and no reminder yet, the reminder shows. A reminder 3
		// days ago falls back to the message, and one 4 days ago reminds again even with the
		// message seen.
		assertTrue(listDialog("1", null, 0) instanceof NewMessageDialog);
		assertNull(listDialog("1", null, 7));
		assertTrue(listDialog("2", null, 0) instanceof NewVersionReminderDialog);
		assertTrue(listDialog("2", 3, 0) instanceof NewMessageDialog);
		assertTrue(listDialog("2", 4, 7) instanceof NewVersionReminderDialog);

		// Nothing new while the fixture update's progress dialog shows
		TestSupport.resetInfo();
		AccaListActivity list = Robolectric.buildActivity(AccaListActivity.class).setup().get();
		// The add-acca menu item is what opens that progress dialog here.
		shadowOf(list).clickMenuItem(R.id.action_add_acca);
		Info.getInstance(app).setMessageInfo(8, new DateTime(), "Title", "Text");
		// checkDialogDisplay is called directly with a null argument after message 8 arrives.
		list.checkDialogDisplay(null);
		TestSupport.idle();
		assertNull(list.getSupportFragmentManager().findFragmentByTag("AccaBuddy"));
	}
}
