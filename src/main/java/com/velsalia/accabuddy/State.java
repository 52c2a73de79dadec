package com.velsalia.accabuddy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.joda.time.DateTime;

/**
 * App state saved as one JSON string in SharedPreferences. Gson writes every field by name, so
 * renaming a field loses its saved value.
 */
public class State {
	
	private DateTime lastVersionReminderDate = null;
	private int lastKnownVersion = 0;
	private int lastKnownMsgId = 0;
	private boolean validFixtureData = false;
	private int curNumOfFixtures = 0;
	private SubscriberLevel subsLevel = SubscriberLevel.NO_SUBS;
	private boolean subsStateAvailable = false;
	// This contains the DateTime of the last successful config update
	private DateTime lastSuccessfulConfigUpdate = null;
	// This contains the DateTime of the last successful fixture update
	private DateTime lastSuccessfulFixtureUpdate = null;
	// This contains the DateTime of the last successful score update
	private DateTime lastSuccessfulScoreUpdate = null;
	// This contains the number of times the config update has been retried
	private int updateConfigRetryCount = 0;
	// This contains the number of times the fixture update has been retried
	private int updateFixtureRetryCount = 0;
	// This contains the number of times the score update has been retried
	private int updateScoresRetryCount = 0;
	// This contains the number of times the score update has not updated any scores since the
	// last score update.
	private int emptyScoreUpdateCount = 0;

	/**
	 * Load and save share this store name and key. Changing either leaves existing saved state
	 * unread.
	 */
	public static final String DATA_STORE = "ABStateDataStore"; 
	public static final String JSON_STATE = "StateData";
	
	/**
	 * Returns a new State and does not change this one. Nothing saved yields the field defaults,
	 * for example NO_SUBS and zero counts. Every load overwrites the fixture count from the
	 * database and sends a subscription check broadcast.
	 */
	public State loadState(Context context) {
        String tracePrefix = AccaBuddy.getTracePrefix(context);
		Log.d(tracePrefix, "Loading current state from data store");
		Gson gson;
		GsonBuilder gsonBuilder;
		String json;
		// Start with a default state object
		State loadedState = new State();

		// Open the state shared prefs
		SharedPreferences stateSharedPreferences = context.getSharedPreferences(DATA_STORE, Context.MODE_PRIVATE);
		// Create a new gson instance
		gsonBuilder = new GsonBuilder();
		// DateTime fields need this converter. Save registers the same one, so the stored form
		// round-trips.
		gsonBuilder.registerTypeAdapter(DateTime.class, new DateTimeTypeConverter());
		gson = gsonBuilder.create();
		// Attempt to load json from state datastore
		json = stateSharedPreferences.getString(JSON_STATE, "");
        tracePrefix = AccaBuddy.getTracePrefix(this);
        Log.v(tracePrefix, "Loaded JSON State: " + json);
		// If we have some json then deserialise it into the loadedState object.
		if(json != ""){
			// Gson builds the object with the no-arg constructor, so fields absent from the JSON
			// keep their initial values. Fields saved as null come back null.
			loadedState = gson.fromJson(json, State.class);
		} 
		// Count the number of fixtures in the database and set in state object
		ScheduleDataSource scheduleSource = new ScheduleDataSource(context);
		scheduleSource.open();
		int fixtureCount = scheduleSource.countFixtures();
		// The live database count replaces any saved value, so a stale count in the JSON never
		// survives a load.
		loadedState.setCurNumOfFixtures(fixtureCount);
		scheduleSource.close();
		
		// Send broadcast to check for subscriptions
		tracePrefix= AccaBuddy.getTracePrefix(this);
		Log.d(tracePrefix, "Requesting subscription check");
		Intent requestSubsCheckIntent = new Intent("com.earthstorm.accabuddy.REQUEST_SUBSCRIPTION_CHECK");
        context.sendBroadcast(requestSubsCheckIntent);
		
		return loadedState;
	}
	
	public void saveState(Context context) {
		Gson gson;
		GsonBuilder gsonBuilder;
		String jsonToSave;
				
		// Open the state shared prefs
		SharedPreferences stateSharedPreferences = context.getSharedPreferences(DATA_STORE, Context.MODE_PRIVATE);
		// Create a new gson instance
		gsonBuilder = new GsonBuilder();
		// Null DateTime fields are written explicitly as null rather than left out.
		gsonBuilder.serializeNulls();
		gsonBuilder.registerTypeAdapter(DateTime.class, 
				new DateTimeTypeConverter());
		gson = gsonBuilder.create();
		jsonToSave = gson.toJson(this);
        String tracePrefix = AccaBuddy.getTracePrefix(this);
        Log.v(tracePrefix, "Saving JSON State: " + jsonToSave);
		// Write the state json to the prefs
		SharedPreferences.Editor editor = stateSharedPreferences.edit();
		editor.putString(JSON_STATE, jsonToSave);
		// commit writes synchronously, so the state is stored before this method returns.
		editor.commit();
	}
	
	public DateTime getLastVersionReminderDate() {
		return lastVersionReminderDate;
	}

	public void setLastVersionReminderDate(DateTime lastVersionReminderDate) {
		this.lastVersionReminderDate = lastVersionReminderDate;
	}

	public int getLastKnownVersion() {
		return lastKnownVersion;
	}

	public void setLastKnownVersion(int lastKnownVersion) {
		this.lastKnownVersion = lastKnownVersion;
	}
	
	public int getLastKnownMsgId() {
		return lastKnownMsgId;
	}

	public void setLastKnownMsgId(int lastKnownMsgId) {
		this.lastKnownMsgId = lastKnownMsgId;
	}

	public boolean isValidFixtureData() {
		return validFixtureData;
	}

	/**
	 * Setting true also records the current time as the last successful fixture update and resets
	 * the fixture retry count. Setting false changes only the flag.
	 */
	public void setValidFixtureData(boolean validFixtureData) {
		this.validFixtureData = validFixtureData;
		if(this.validFixtureData) {
			this.setLastSuccessfulFixtureUpdate(new DateTime());
			this.setUpdateFixtureRetryCount(0);
		}
	}

	public int getCurNumOfFixtures() {
		return curNumOfFixtures;
	}

	public void setCurNumOfFixtures(int curNumOfFixtures) {
		this.curNumOfFixtures = curNumOfFixtures;
	}

	public SubscriberLevel getSubsLevel() {
		return subsLevel;
	}

	public void setSubsLevel(SubscriberLevel subsLevel) {
		this.subsLevel = subsLevel;
	}

	public boolean isSubsStateAvailable() {
		return subsStateAvailable;
	}

	public void setSubsStateAvailable(boolean subsStateAvailable) {
		this.subsStateAvailable = subsStateAvailable;
	}

	public DateTime getLastSuccessfulConfigUpdate() {
		return lastSuccessfulConfigUpdate;
	}

	public void setLastSuccessfulConfigUpdate(
			DateTime lastSuccessfulConfigUpdate) {
		this.lastSuccessfulConfigUpdate = lastSuccessfulConfigUpdate;
	}

	public DateTime getLastSuccessfulFixtureUpdate() {
		return lastSuccessfulFixtureUpdate;
	}

	public void setLastSuccessfulFixtureUpdate(
			DateTime lastSuccessfulFixtureUpdate) {
		this.lastSuccessfulFixtureUpdate = lastSuccessfulFixtureUpdate;
	}

	public DateTime getLastSuccessfulScoreUpdate() {
		return lastSuccessfulScoreUpdate;
	}

	public void setLastSuccessfulScoreUpdate(DateTime lastSuccessfulScoreUpdate) {
		this.lastSuccessfulScoreUpdate = lastSuccessfulScoreUpdate;
	}

	public int getUpdateConfigRetryCount() {
		return updateConfigRetryCount;
	}

	public void setUpdateConfigRetryCount(int updateConfigRetryCount) {
		this.updateConfigRetryCount = updateConfigRetryCount;
	}
	
	public void incrementUpdateConfigRetryCount() {
		this.updateConfigRetryCount += 1;
	}

	public int getUpdateFixtureRetryCount() {
		return updateFixtureRetryCount;
	}

	public void setUpdateFixtureRetryCount(int updateFixtureRetryCount) {
		this.updateFixtureRetryCount = updateFixtureRetryCount;
	}

	public void incrementUpdateFixtureRetryCount() {
		this.updateFixtureRetryCount += 1;
	}

	public int getUpdateScoresRetryCount() {
		return updateScoresRetryCount;
	}

	public void setUpdateScoresRetryCount(int updateScoresRetryCount) {
		this.updateScoresRetryCount = updateScoresRetryCount;
	}
	
	public int getEmptyScoreUpdateCount() {
		return this.emptyScoreUpdateCount;
	}
	
	public void setEmptyScoreUpdateCount(int emptyScoreUpdateCount) {
		this.emptyScoreUpdateCount = emptyScoreUpdateCount;
	}
	
}
