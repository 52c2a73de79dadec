/*
 * Robolectric tests of settings and subscriptions: the settings screen opened from two menus and
 * applied when left, the legal notice screens, Config defaults and overrides, the subscription
 * level set by the CheckSubscription service and shown on SubsActivity, the BuySubscription
 * service, and hiding the advert panel from subscribers. PaidBilling is reset before and after
 * each test so owned items never carry over. Services are run with the FeedServer helpers:
 * forgetStartedServices drops earlier starts, a broadcast starts the service under test, and
 * runStartedService runs it to the end.
 */
package com.velsalia.accabuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.TextView;

import com.velsalia.accabuddy.util.PaidBilling;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Settings, legal notices, the subscription check, screen and purchase service. */
@RunWith(RobolectricTestRunner.class)
public class SettingsSubsTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetInfo();
		PaidBilling.reset();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// A second reset after each test keeps an owned subscription from reaching tests in other
		// classes.
		PaidBilling.reset();
	}

	@SuppressWarnings("deprecation")
	@Test
	public void settingsOpenFromBothMenusAndApplyWhenLeft() throws Exception {
		AccaListActivity list = Robolectric.buildActivity(AccaListActivity.class).setup().get();
		shadowOf(list).clickMenuItem(R.id.action_settings);
		// Under Robolectric the menu click only records the started intent; the test then builds
		// the screen from it itself.
		Intent settings = shadowOf(list).getNextStartedActivity();
		assertEquals(PrefsActivity.class.getName(), settings.getComponent().getClassName());
		Acca acca = TestSupport.acca("Saturday");
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
				new Intent(app, DetailActivity.class).putExtra("acca", acca)).setup().get();
		shadowOf(detail).clickMenuItem(R.id.action_settings);
		assertEquals(PrefsActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		ActivityController<PrefsActivity> prefs = Robolectric.buildActivity(PrefsActivity.class, settings).setup();
		PreferenceScreen notificationOptions = (PreferenceScreen) prefs.get().findPreference("notificationOptions");
		((CheckBoxPreference) notificationOptions.findPreference("enableGoalNotifications")).setChecked(false);
		// Unchecking the box does not yet change Info; the setting is applied only once the screen
		// pauses and stops.
		assertTrue(Info.getInstance(app).isGoalNotificationsEnabled());
		prefs.pause().stop();
		assertFalse(Info.getInstance(app).isGoalNotificationsEnabled());

		// the next goal is not notified
		TestSupport.pick(acca, TestSupport.fixture("Arsenal", "Chelsea"), MatchOutcome.DRAW);
		// Closing the server at the end of the block also clears the feed host setting.
		try (FeedServer feeds = new FeedServer()) {
			// A 1-0 score after 12 minutes gives the score update a goal it could report.
			feeds.put("scores.xml", FeedServer.scores("Arsenal,Chelsea,1,0,12'"));
			// Earlier starts are dropped, so runStartedService runs the service that this
			// broadcast starts.
			FeedServer.forgetStartedServices();
			app.sendBroadcast(new Intent(UpdateController.REQUEST_SCORE_UPDATE));
			TestSupport.idle();
			FeedServer.runStartedService();
		}
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(manager).getNotification(1));
	}

	@SuppressWarnings("deprecation")
	@Test
	public void legalEntriesOpenTheirNoticeWithTitleAndText() {
		PrefsActivity prefs = Robolectric.buildActivity(PrefsActivity.class).setup().get();
		PreferenceScreen legal = (PreferenceScreen) prefs.findPreference("legalInfo");
		String[] titles = {"AccaBuddy licence", "Gson licence", "Joda-Time licence"};
		String[] firstLines = {"AccaBuddy", "Gson", "Joda-Time"};
		assertEquals(3, legal.getPreferenceCount());
		for (int i = 0; i < 3; i++) {
			Intent notice = legal.getPreference(i).getIntent();
			// Resolving through the package manager checks that the intent really reaches
			// ShowLegalNoticeActivity, not just that some class name is set.
			assertEquals(ShowLegalNoticeActivity.class.getName(),
					app.getPackageManager().resolveActivity(notice, 0).activityInfo.name);
			ShowLegalNoticeActivity screen = Robolectric.buildActivity(ShowLegalNoticeActivity.class, notice).setup().get();
			assertEquals(titles[i], screen.getSupportActionBar().getTitle());
			String text = ((TextView) screen.findViewById(R.id.LNtextview)).getText().toString();
			// The text is passed as the failure message, so a mismatch shows the whole notice.
			assertTrue(text, text.startsWith(firstLines[i] + "\n"));
			assertTrue(text.contains("Apache License, Version 2.0"));
			// The home button must finish the notice screen before the next entry is checked.
			shadowOf(screen).clickMenuItem(android.R.id.home);
			assertTrue(screen.isFinishing());
		}
		assertEquals(SubsActivity.class.getName(), findSubscriptionEntry(prefs).getComponent().getClassName());
	}

	@SuppressWarnings("deprecation")
	private static Intent findSubscriptionEntry(PrefsActivity prefs) {
		PreferenceScreen root = prefs.getPreferenceScreen();
		for (int i = 0; i < root.getPreferenceCount(); i++) {
			if (root.getPreference(i).getIntent() != null)
				return root.getPreference(i).getIntent();
		}
		return null;
	}

	private static String level(SubsActivity screen) {
		return ((TextView) screen.findViewById(R.id.subs_level_text)).getText().toString();
	}

	@Test
	public void subscriptionCheckSetsTheLevelAndRefreshesTheSubscriptionScreen() throws Exception {
		// The screen is opened before the check, so the test can see it refresh while it is
		// showing.
		SubsActivity screen = Robolectric.buildActivity(SubsActivity.class).setup().get();
		assertEquals("No subscription", level(screen));
		FeedServer.forgetStartedServices();
		PaidBilling.own(CheckSubscription.SKU_STD_SUBS);

		app.sendBroadcast(new Intent(UpdateController.REQUEST_SUBSCRIPTION_CHECK));
		TestSupport.idle();
		// runStartedService returns the created service, which must be the subscription check.
		assertTrue(FeedServer.runStartedService() instanceof CheckSubscription);

		assertEquals(SubscriberLevel.SUBS_STANDARD, Info.getInstance(app).getSubsLevel());
		assertEquals("Standard subscription", level(screen));
		// The level is also stored as JSON in shared preferences; the substring fixes the field
		// order, with subsLevel directly before subsStateAvailable.
		assertTrue(app.getSharedPreferences(State.DATA_STORE, 0).getString(State.JSON_STATE, "")
				.contains("\"subsLevel\":\"SUBS_STANDARD\",\"subsStateAvailable\":true"));
	}

	@Test
	public void subscriptionScreenSubscribesAndRestoresThroughTheUnpaidStandIn() {
		Info.getInstance(app).setSubsLevel(SubscriberLevel.SUBS_STANDARD);
		SubsActivity screen = Robolectric.buildActivity(SubsActivity.class).setup().get();
		assertEquals("Standard subscription", level(screen));

		screen.findViewById(R.id.subs_button_restore).performClick();
		// Restore finds nothing owned after setUp's reset, so the level falls from standard to
		// none.
		assertEquals("No subscription", level(screen));

		screen.findViewById(R.id.subs_button_purchase).performClick();
		// The purchase fails with a toast, and both the screen and Info stay at no subscription.
		assertEquals("Purchase not completed: no billing service", ShadowToast.getTextOfLatestToast());
		assertEquals("No subscription", level(screen));
		assertEquals(SubscriberLevel.NO_SUBS, Info.getInstance(app).getSubsLevel());
	}

	@Test
	public void levelFollowsWhetherTheInventoryHoldsTheSubscription() throws Exception {
		SubsActivity screen = Robolectric.buildActivity(SubsActivity.class).setup().get();
		PaidBilling.own(CheckSubscription.SKU_STD_SUBS);
		// With the standard SKU owned, restore raises the level at once, with no service run.
		screen.findViewById(R.id.subs_button_restore).performClick();
		assertEquals("Standard subscription", level(screen));
		assertEquals(SubscriberLevel.SUBS_STANDARD, Info.getInstance(app).getSubsLevel());

		// Once ownership is cleared, the check service must lower the level back to NO_SUBS and
		// the open screen must follow.
		PaidBilling.reset();
		FeedServer.forgetStartedServices();
		app.sendBroadcast(new Intent(UpdateController.REQUEST_SUBSCRIPTION_CHECK));
		TestSupport.idle();
		FeedServer.runStartedService();
		assertEquals(SubscriberLevel.NO_SUBS, Info.getInstance(app).getSubsLevel());
		assertEquals("No subscription", level(screen));
	}

	@Test
	public void buySubscriptionSetsUpBillingReportsAndStops() throws Exception {
		// startService only records the intent; runStartedService creates the service, waits for
		// its worker thread and idles.
		app.startService(new Intent(app, BuySubscription.class));
		Service service = FeedServer.runStartedService();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The purchase-complete broadcast must be the last one sent, and the service must then
		// stop itself.
		assertEquals(BuySubscription.SUBSCRIPTION_PURCHASE_COMPLETE, sent.get(sent.size() - 1).getAction());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void subscribersSeeNoAdvertPanel() throws Exception {
		Info.getInstance(app).setSubsLevel(SubscriberLevel.SUBS_STANDARD);
		AccaListActivity list = Robolectric.buildActivity(AccaListActivity.class).setup().get();
		TestSupport.idle();
		assertNull(list.getSupportFragmentManager().findFragmentByTag("AdvertFragment"));
		// No advert fragment is added and the panel has no child views.
		assertEquals(0, ((android.view.ViewGroup) list.findViewById(R.id.adPanel)).getChildCount());
		assertListFillsTheScreen(list);

		// Subscribed while the screen was away: the advert goes when it comes back
		TestSupport.resetInfo();
		ActivityController<AccaListActivity> controller = Robolectric.buildActivity(AccaListActivity.class).setup();
		TestSupport.idle();
		Info.getInstance(app).setSubsLevel(SubscriberLevel.SUBS_STANDARD);
		// Going back through restart, start and resume gives the screen the chance to drop the
		// advert when it returns.
		controller.pause().stop().restart().start().resume();
		TestSupport.idle();
		assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("AdvertFragment"));
		assertListFillsTheScreen(controller.get());
	}

	private static void assertListFillsTheScreen(AccaListActivity list) {
		android.view.View content = list.findViewById(android.R.id.content);
		// Measured at exactly 480 by 800, the list must take all 800 pixels, with no height kept
		// for an advert panel.
		content.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
				android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
		assertEquals(800, list.findViewById(R.id.acca_list).getMeasuredHeight());
	}

	@Test
	public void settingsAreReadIntoConfigWithTheirDefaults() {
		// With no stored preferences, the defaults are all switches on, a score interval of 1 and
		// a reminder interval of 3.
		Config defaults = new Config().loadConfig(app, false);
		assertTrue(defaults.isStartAtBoot());
		assertTrue(defaults.isAutoScoreUpdate());
		assertTrue(defaults.isGoalNotificationsEnabled());
		assertTrue(defaults.isMessageNotificationsEnabled());
		assertEquals(1, defaults.getScoreUpdateInterval());
		assertEquals(3, defaults.getNewVersionReminderInterval());

		// The intervals are stored as strings and read back as numbers, e.g. "10" becomes 10;
		// commit writes them at once, so the next loadConfig sees them.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("startOnBoot", false)
				.putBoolean("autoScoreUpdate", false).putBoolean("enableGoalNotifications", false)
				.putBoolean("enableMessageNotifications", false).putString("scoreUpdateInterval", "10")
				.putString("versionReminderInterval", "7").commit();
		Config changed = new Config().loadConfig(app, false);
		assertFalse(changed.isStartAtBoot());
		assertFalse(changed.isAutoScoreUpdate());
		assertFalse(changed.isGoalNotificationsEnabled());
		assertFalse(changed.isMessageNotificationsEnabled());
		assertEquals(10, changed.getScoreUpdateInterval());
		assertEquals(7, changed.getNewVersionReminderInterval());
	}
}
