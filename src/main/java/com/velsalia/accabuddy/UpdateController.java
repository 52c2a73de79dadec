package com.velsalia.accabuddy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Routes request actions to the matching service, and saves Info whenever any update service
 * reports completion.
 */
public class UpdateController extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// The action is compared by calling equals on it, so every intent delivered here must
		// carry an action.
		String action = intent.getAction();

		if (action.equals(REQUEST_CONFIG_UPDATE)) {
			// Handle request for configuration update

			// Create new Intent to start UpdateConfig service
			Intent serviceIntent = new Intent(context, UpdateConfig.class);

			// Call Service
			context.startService(serviceIntent);
		} else if (action.equals(REQUEST_FIXTURE_UPDATE)) {
			// Handle request for full fixture update

			// Create new Intent to start UpdateFixtures service
			Intent serviceIntent = new Intent(context, UpdateFixtures.class);

			// Call Service
			context.startService(serviceIntent);
		} else if (action.equals(REQUEST_SCORE_UPDATE)) {
			// Handle request for score update

			// Create new Intent to start UpdateScores service
			Intent serviceIntent = new Intent(context, UpdateScores.class);

			// Call Service
			context.startService(serviceIntent);
		} else if (action.equals(REQUEST_SUBSCRIPTION_CHECK)) {
			// Handle request to carry out subscription check

			// Create new Intent to start CheckSubscription service
			Intent serviceIntent = new Intent(context, CheckSubscription.class);

			// Call Service
			context.startService(serviceIntent);
		} else if (action.equals(CONFIG_UPDATE_COMPLETE)
				|| action.equals(FIXTURE_UPDATE_COMPLETE)
				|| action.equals(SCORE_UPDATE_COMPLETE)
				|| action
						.equals(SUBSCRIPTION_CHECK_COMPLETE)) {
			// All four completion events share one save. Saving therefore follows every service
			// run, including failed config fetches, which still broadcast completion.

			// As one of the update processes has completed, save the latest
			// information to the datastore
			Info info = Info.getInstance(context);
			// Persists the shared Info instance that the services updated.
			info.saveInfo(context);
		}

	}

	/**
	 * Senders use literal copies of these strings: UpdateConfig for its alarm and completion
	 * intents, and SubsActivity for its filter. Both sides must change together.
	 */
	public static final String REQUEST_CONFIG_UPDATE = "com.earthstorm.accabuddy.REQUEST_CONFIG_UPDATE";
	public static final String REQUEST_FIXTURE_UPDATE = "com.earthstorm.accabuddy.REQUEST_FIXTURE_UPDATE";
	public static final String REQUEST_SCORE_UPDATE = "com.earthstorm.accabuddy.REQUEST_SCORE_UPDATE";
	public static final String REQUEST_SUBSCRIPTION_CHECK = "com.earthstorm.accabuddy.REQUEST_SUBSCRIPTION_CHECK";

	public static final String CONFIG_UPDATE_COMPLETE = "com.earthstorm.accabuddy.CONFIG_UPDATE_COMPLETE";
	public static final String FIXTURE_UPDATE_COMPLETE = "com.earthstorm.accabuddy.FIXTURE_UPDATE_COMPLETE";
	public static final String SCORE_UPDATE_COMPLETE = "com.earthstorm.accabuddy.SCORE_UPDATE_COMPLETE";
	public static final String SUBSCRIPTION_CHECK_COMPLETE = "com.earthstorm.accabuddy.SUBSCRIPTION_CHECK_COMPLETE";
}
