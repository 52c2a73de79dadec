/*
 * Starts the app as the launcher would and checks its first screen. The test seeds one saved acca
 * and two adverts, resolves the launch intent from the manifest, sets up that activity and drains
 * the main looper. It then reads the acca list fragment and the advert WebView, and checks the
 * classes, the stored acca, the advert shown and the services started.
 */
package com.velsalia.accabuddy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The README's start command: the app started as a phone starts it, from the launcher
 * entry of its manifest, showing the saved accas and the advert panel.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

	@Before
	public void setUp() throws Exception {
		// Clears the Info singleton so the adverts added below go into a fresh list rather than
		// one left over from an earlier test.
		TestSupport.resetInfo();
	}

	@Test
	public void launcherShowsSavedAccasAndFirstAdvertToNonSubscriber() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AccaDataSource accas = new AccaDataSource(app);
		accas.open();
		accas.createAcca("Saturday four-fold");
		accas.close();
		// The panel is expected to show the last argument of the first advert added, not the
		// second one's.
		Info.getInstance(app).getAdvertList().add(new Advert("1", "first", "<p>small</p>", "<p>first advert</p>"));
		Info.getInstance(app).getAdvertList().add(new Advert("2", "second", "<p>small</p>", "<p>second advert</p>"));

		// Following the manifest's launcher entry means the casts below fail if that entry stops
		// pointing at AccaListActivity.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<?> controller = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(android.app.Activity.class), launch).setup();
		// Runs the queued fragment transactions and broadcasts before any view is read.
		TestSupport.idle();
		android.app.Activity screen = controller.get();

		ListView list = ((AccaListFragment) ((AccaListActivity) screen).getSupportFragmentManager()
				.findFragmentById(R.id.acca_list)).getListView();
		WebView advert = (WebView) screen.findViewById(R.id.adPanel).findViewById(R.id.webView);
		System.out.println("Started " + app.getClass().getSimpleName() + " / " + screen.getClass().getSimpleName()
				+ ": title \"" + screen.getTitle() + "\", " + list.getCount() + " acca(s): " + list.getItemAtPosition(0)
				+ ", advert panel: " + shadowOf(advert).getLastLoadData().data);

		assertEquals(AccaBuddy.class, app.getClass());
		assertEquals(AccaListActivity.class, screen.getClass());
		assertEquals(1, list.getCount());
		assertEquals("Saturday four-fold", list.getItemAtPosition(0).toString());
		assertEquals("<p>first advert</p>", shadowOf(advert).getLastLoadData().data);
		// First start: a subscription check and a config update are asked for
		assertEquals(CheckSubscription.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// getNextStartedService hands services back in start order, so this also checks that
		// CheckSubscription starts before UpdateConfig.
		assertEquals(UpdateConfig.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
