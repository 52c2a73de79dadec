/*
 * Drives the feed updates end to end under Robolectric. Each test serves feed files from a
 * FeedServer, sends the app an update broadcast or a boot, runs the service that was started, and
 * checks the database, Info, notifications, alarms and screens. Fixture updates store matches and
 * ask for scores. Score updates change picks, notify and refresh the detail screen. Config updates
 * bring adverts, version and message to the list screen, boot schedules the next updates from the
 * last ones, and the last test checks what reloads after Info is reset.
 */
package com.velsalia.accabuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The three feed updates, boot, and what survives a restart. */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {

	private Application app;
	/**
	 * Serves the feed files put into it during one test, and is closed in tearDown.
	 */
	private FeedServer feeds;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetInfo();
		app = RuntimeEnvironment.getApplication();
		// A new FeedServer is made for each test and closed after it, so files put by one test are
		// not served to the next.
		feeds = new FeedServer();
	}

	@After
	public void tearDown() {
		feeds.close();
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void fixtureUpdateStoresTheFeedAndAsksForScores() throws Exception {
		feeds.put("fixtures.xml", FeedServer.fixtures("1,2,15:00,Arsenal,Chelsea", "3,4,19:45,Leeds,Hull"));
		Info.getInstance(app);
		// Started services are forgotten only after Info is loaded, so the checks below see the
		// services that follow the broadcast.
		FeedServer.forgetStartedServices();

		app.sendBroadcast(new Intent(UpdateController.REQUEST_FIXTURE_UPDATE));
		TestSupport.idle();
		assertTrue(FeedServer.runStartedService() instanceof UpdateFixtures);

		ScheduleDataSource schedule = new ScheduleDataSource(app);
		schedule.open();
		assertEquals(2, schedule.countFixturesToday());
		// The match id joins the league, FeedServer.TODAY and the two ids from the feed row, 3 and
		// 4 for Leeds v Hull.
		Fixture leeds = schedule.getFixtureByMatchId("PL" + FeedServer.TODAY + "-3-4");
		schedule.close();
		assertEquals("Leeds v Hull", leeds.toString());
		// The 19:45 kick-off is read as London time on today's date and stored as epoch millis.
		assertEquals(new LocalDate(TestSupport.LONDON).toDateTime(new LocalTime(19, 45), TestSupport.LONDON).getMillis(),
				leeds.getKickofftime());
		assertTrue(Info.getInstance(app).isValidFixtureData());
		// After a good fixture update, the next one is due in 240 minutes.
		assertEquals(240, FeedServer.minutesToAlarm(UpdateController.REQUEST_FIXTURE_UPDATE));
		// the completion was saved, and the score update it asked for started
		assertTrue(app.getSharedPreferences(State.DATA_STORE, 0).getString(State.JSON_STATE, "")
				.contains("\"validFixtureData\":true"));
		assertEquals(UpdateScores.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// a later feed moves the kick-off of a stored match
		feeds.put("fixtures.xml", FeedServer.fixtures("1,2,15:00,Arsenal,Chelsea", "3,4,19:10,Leeds,Hull"));
		// Looked up by the same match id, the stored match now has the later feed's 19:10
		// kick-off.
		app.sendBroadcast(new Intent(UpdateController.REQUEST_FIXTURE_UPDATE));
		TestSupport.idle();
		FeedServer.runStartedService();
		schedule.open();
		assertEquals(new LocalDate(TestSupport.LONDON).toDateTime(new LocalTime(19, 10), TestSupport.LONDON).getMillis(),
				schedule.getFixtureByMatchId("PL" + FeedServer.TODAY + "-3-4").getKickofftime());
		schedule.close();
	}

	@Test
	public void scoreUpdateScoresPicksNotifiesGoalsAndRefreshesTheDetailScreen() throws Exception {
		Acca acca = TestSupport.acca("Saturday");
		Fixture arsenal = TestSupport.fixture("Arsenal", "Chelsea");
		// Only Arsenal v Chelsea is picked, and Leeds v Hull is stored but not picked. The goal
		// notification below names only the picked match.
		TestSupport.pick(acca, arsenal, MatchOutcome.HOME_WIN);
		TestSupport.fixture("Leeds", "Hull");
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
				new Intent(app, DetailActivity.class).putExtra("acca", acca)).setup().get();
		FeedServer.forgetStartedServices();
		// a match not started yet may come without scores
		feeds.put("scores.xml", FeedServer.scores("Leeds,Hull,,,15:00", "Arsenal,Chelsea,1,0,67'", "Nobody,Else,5,5,FT"));

		app.sendBroadcast(new Intent(UpdateController.REQUEST_SCORE_UPDATE));
		TestSupport.idle();
		FeedServer.runStartedService();

		ScheduleDataSource schedule = new ScheduleDataSource(app);
		schedule.open();
		Fixture scored = schedule.getFixture(arsenal.getId());
		schedule.close();
		assertEquals(1, scored.getHomescore());
		// The feed status 67' is read as the second half, and the string is kept as the play time.
		assertEquals(MatchState.MATCH_STARTED_2H, scored.getMatchstate());
		assertEquals("67'", scored.getPlaytime());

		// Goal notifications use id 1, and the config message uses id 2.
		Notification goal = shadowOf(notifications()).getNotification(1);
		assertEquals("1 picked matches have new goals", goal.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Arsenal 1 - 0 Chelsea\n", goal.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		// With a match in play, the next score update is one minute away.
		assertEquals(1, FeedServer.minutesToAlarm(UpdateController.REQUEST_SCORE_UPDATE));

		// The first row of the current fragment's list shows the new 1-0 score.
		ListView rows = DetailActivity.getCurFragment(detail).getListView();
		assertEquals("1-0", ((TextView) rows.getAdapter().getView(0, null, rows)
				.findViewById(R.id.matchtitle_val_textview)).getText().toString());
	}

	@Test
	public void configUpdateBringsAdvertsVersionAndMessageToTheListScreen() throws Exception {
		feeds.put("config.xml", "<config><filecheck>OK</filecheck><configversion>1</configversion>"
				+ "<advert><id>1</id><name>Ad</name><smallbanner>small</smallbanner><largebanner>large</largebanner></advert>"
				+ "<android><latestversion>2</latestversion><latestversionlabel>1.1</latestversionlabel>"
				+ "<forceupdate>false</forceupdate><updatebefore>20270101</updatebefore></android>"
				+ "<message><messageid>7</messageid><messagedate>202612161200</messagedate>"
				+ "<messagetitle>Hello</messagetitle><messagetext>Cup draw tonight</messagetext></message></config>");
		AccaListActivity list = Robolectric.buildActivity(AccaListActivity.class).setup().get();
		TestSupport.idle();
		// Opening the list screen starts CheckSubscription, and an UpdateConfig service is also
		// started and run below.
		assertEquals(CheckSubscription.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		assertTrue(FeedServer.runStartedService() instanceof UpdateConfig);
		Info info = Info.getInstance(app);
		// The advert's large banner, the message id and the time of a successful update are all
		// stored in Info.
		assertEquals("large", info.getAdvertList().get(0).getLargeAdvertHTML());
		assertEquals(7, info.getMessageId());
		assertNotNull(info.getLastSuccessfulConfigUpdate());
		// The message title becomes the text of notification 2.
		assertEquals("Hello", shadowOf(notifications()).getNotification(2).extras
				.getCharSequence(Notification.EXTRA_TEXT).toString());
		// After a good config update, the next one is due in 360 minutes.
		assertEquals(360, FeedServer.minutesToAlarm(UpdateController.REQUEST_CONFIG_UPDATE));

		// Version 2 is out and this is version 1: the reminder comes first
		AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(reminder).getMessage().toString().contains("1.1"));
		// Accepting the reminder opens the store listing with ACTION_VIEW on a market URI, and the
		// message dialog shows after it.
		reminder.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		Intent store = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.velsalia.accabuddy", store.getDataString());

		// then the message, in local time, marked as seen
		AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Hello", shadowOf(message).getTitle().toString());
		// The feed's message date is taken as UTC and shown in the default zone as HH:mm
		// dd/MM/YYYY at the end of the message text.
		String received = DateTimeFormat.forPattern("HH:mm dd/MM/YYYY")
				.print(new DateTime(2026, 12, 16, 12, 0, DateTimeZone.UTC).withZone(DateTimeZone.getDefault()));
		assertTrue(shadowOf(message).getMessage().toString().startsWith("Cup draw tonight"));
		assertTrue(shadowOf(message).getMessage().toString().endsWith(received));
		// Resetting Info and loading it again shows that the seen message id and the reminder date
		// were saved.
		TestSupport.resetInfo();
		assertEquals(7, Info.getInstance(app).getLastKnownMessageId());
		assertNotNull(Info.getInstance(app).getLastVersionReminderDate());

		// the next update's adverts replace these
		feeds.put("config.xml", "<config><filecheck>OK</filecheck><configversion>1</configversion>"
				+ "<advert><id>2</id><name>New</name><smallbanner>s</smallbanner><largebanner>l</largebanner></advert></config>");
		FeedServer.forgetStartedServices();
		app.sendBroadcast(new Intent(UpdateController.REQUEST_CONFIG_UPDATE));
		TestSupport.idle();
		assertTrue(FeedServer.runStartedService() instanceof UpdateConfig);
		// Only the new advert remains. The expected advert gives just the id, so the check relies
		// on Advert's equals matching it with the other fields null.
		assertEquals(Collections.singletonList(new Advert("2", null, null, null)), Info.getInstance(app).getAdvertList());
	}

	@Test
	public void bootAsksForScoresAndSchedulesTheNextUpdatesFromTheLastOnes() throws Exception {
		Info info = Info.getInstance(app);
		// Config was updated an hour ago, so its next update falls 360 - 60 = 300 minutes after
		// boot.
		info.setLastSuccessfulConfigUpdate(new DateTime().minusHours(1));
		info.setValidFixtureData(true);
		FeedServer.forgetStartedServices();

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		TestSupport.idle();

		assertEquals(300, FeedServer.minutesToAlarm(UpdateController.REQUEST_CONFIG_UPDATE));
		// Valid fixture data puts the next fixture update 240 minutes away.
		assertEquals(240, FeedServer.minutesToAlarm(UpdateController.REQUEST_FIXTURE_UPDATE));
		assertEquals(UpdateScores.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// The score update is the only service this boot starts.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void stateConfigAndSettingsSurviveARestart() throws Exception {
		Info info = Info.getInstance(app);
		// The date is saved in Paris time, and isEqual compares the instant, so the zone need not
		// survive the reload.
		DateTime reminded = new DateTime(2026, 12, 1, 18, 30, DateTimeZone.forID("Europe/Paris"));
		info.setLastVersionReminderDate(reminded);
		info.setLastSuccessfulConfigUpdate(new DateTime(2026, 12, 16, 9, 0));
		info.setSubsLevel(SubscriberLevel.SUBS_STANDARD);
		info.setMessageInfo(4, new DateTime(2026, 12, 15, 10, 0, DateTimeZone.UTC), "Title", "Text");
		info.getAdvertList().add(new Advert("9", "name", "s", "l"));
		info.saveInfo(app);
		// Settings live in the default shared preferences. The interval is stored as the string 5
		// and read back as the int 5.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("startOnBoot", false)
				.putString("scoreUpdateInterval", "5").commit();

		TestSupport.resetInfo();
		Info restarted = Info.getInstance(app);
		assertTrue(reminded.isEqual(restarted.getLastVersionReminderDate()));
		assertEquals(new DateTime(2026, 12, 16, 9, 0).getMillis(), restarted.getLastSuccessfulConfigUpdate().getMillis());
		assertEquals(SubscriberLevel.SUBS_STANDARD, restarted.getSubsLevel());
		assertEquals(4, restarted.getMessageId());
		assertEquals("Text", restarted.getMessageText());
		assertEquals(Collections.singletonList(new Advert("9", null, null, null)), restarted.getAdvertList());
		assertFalse(restarted.isStartAtBoot());
		assertEquals(5, restarted.getScoreUpdateInterval());
	}
}
