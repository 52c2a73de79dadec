package com.velsalia.accabuddy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Hours;

public class Config {
	
	// config demand XML file specs
	public static final int MAX_CONFIG_XML_VERSION = 1;
	public static final String CONFIG_URL = "https://files.example/config.xml";
	
	// fixture and score XML file specs
	public static final int MAX_FIXTURE_XML_VERSION = 2;
	public static final String FIXTURE_URL = "https://files.example/fixtures.xml";
	public static final int MAX_SCORE_XML_VERSION = 2;
	public static final String SCORE_URL = "https://files.example/scores.xml";
	
	/**
	 * Setting (a Java system property) that points the three feeds elsewhere: it replaces their
	 * scheme and host, e.g. http://127.0.0.1:8000
	 */
	public static final String FEED_HOST_SETTING = "accabuddy.feedHost";
	
	// config local persistent store specification
	public static final String DATA_STORE = "ABConfigDataStore";
	public static final String JSON_CONFIG = "ConfigData";
	
	// config retry count
	public static int DATA_MAX_RETRIES = 5;
	
	public static final int ACCA_LIMIT_FREE = 10;
	public static final int PICK_LIMIT_FREE = 15;

	public static final int ACCA_LIMIT_STANDARD = 10;
	public static final int PICK_LIMIT_STANDARD = 15;

	// dynamic config entries
	private int accaLimit = ACCA_LIMIT_FREE;
	private int pickLimit = PICK_LIMIT_FREE;
	private DateTime lastConfigUpdate = null;
	
	// subscriptions and settings config
	private boolean startAtBoot = true;
	private boolean autoScoreUpdate = true;
	private boolean goalNotificationsEnabled = true;
	private boolean messageNotificationsEnabled = true;
	private int scoreUpdateInterval = 1;
	private int newVersionReminderInterval = 3;
	
	// ads data returned from configuration download
	private List<Advert> advertList = new ArrayList<Advert>();
	
	// latest version and update config
	private String latestAppVersion = null;
	private String latestAppVersionLabel = null;	
	private boolean forceUpdate = false;
	private DateTime updateBeforeDate = null;
	
	// message data
	private int messageID = 0;
	private DateTime messageDate = null;
	private String messageTitle = null;
	private String messageText = null;
	
	/** creates and returns a new instance of configuration from data store
	 * 
	 * @param context context used to access the data store and settings
	 * @param downloadNow true to request a configuration update
	 * @return the loaded configuration
	 */
	public Config loadConfig(Context context, boolean downloadNow) {
		// creates a configuration instance from the persistent data store entry
		
		trcLog(AccaBuddy.getTracePrefix(context) + "Loading current configuration from data store");
		
        Config config = new Config();
        
        // load JSON data from persistent store
        SharedPreferences data = context.getSharedPreferences(DATA_STORE, Context.MODE_PRIVATE);
        
        // create gson builder with dateTime type converter to handle JodaTime classes
        GsonBuilder gb = new GsonBuilder();
        gb.registerTypeAdapter(DateTime.class, new DateTimeTypeConverter());   
        Gson gson = gb.create();
        
        // convert json data to POJO
        String json = data.getString(JSON_CONFIG, "");
        
        trcLog(AccaBuddy.getTracePrefix(this) + "Loaded JSON Config: " +  json);
        
        if (json != "") {
        	config = gson.fromJson(json, Config.class);
        }

        // set config values from saved app settings
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        config.setStartAtBoot(settings.getBoolean("startOnBoot", true));
        config.setAutoScoreUpdate(settings.getBoolean("autoScoreUpdate", true));
        config.setGoalNotificationsEnabled(settings.getBoolean("enableGoalNotifications", true));
        config.setMessageNotificationsEnabled(settings.getBoolean("enableMessageNotifications", true));
        config.setScoreUpdateInterval(Integer.parseInt(settings.getString("scoreUpdateInterval", "1").trim()));
        config.setNewVersionReminderInterval(Integer.parseInt(settings.getString("versionReminderInterval", "3").trim()));
 
        if (downloadNow) {
        	//trigger the retrieval of updated config
	        trcLog(AccaBuddy.getTracePrefix(this) + "Requesting configuration update ");      
			
	        Intent configDownloadIntent = new Intent("com.earthstorm.accabuddy.REQUEST_CONFIG_UPDATE");
	        context.sendBroadcast(configDownloadIntent);	        
        }
         
        return config;
        
	}

	/** saves this config to data store as JSON
	 * 
	 * @param context context used to access the data store
	 */
	public void saveConfig(Context context) {

			// create data store for saving data
		    SharedPreferences data = context.getSharedPreferences(DATA_STORE, Context.MODE_PRIVATE);
		    
		    // create gson builder and set time converter to handle JodaTime classes 
		    GsonBuilder gb = new GsonBuilder();
		    gb.serializeNulls();
		    gb.registerTypeAdapter(DateTime.class, new DateTimeTypeConverter());        
		    Gson gson = gb.create();

		    // get JSON config data
		    String json = gson.toJson(this);
		    	
		    trcLog(AccaBuddy.getTracePrefix(this) + "Saving JSON Config: " + json);
		    
		    // write json data to persistent store
		    SharedPreferences.Editor edit = data.edit();
		    edit.putString(JSON_CONFIG, json);
		    edit.commit();
	    
	}
	
	/** returns true if already over scheduled interval since last config update
	 * 
	 * @return true if a config update is required
	 */
	public boolean requireUpdate() {
		// returns true if config update required
		boolean result = false;
		
		if (this.lastConfigUpdate == null) {
			result = true;
		} else {
			DateTime runTime = new DateTime();
			if (Hours.hoursBetween(this.lastConfigUpdate, runTime).getHours() > 12) {
				result = true;				
			}
		}
		return result;
	}
	
	/**
	 * updates the picks and accumulator limit values from the supplied subscriber level
	 * @param level
	 */
	public void updateSubsStatus(SubscriberLevel level) {
		
		SubscriberLevel subLevel  = level;
		
		if (subLevel == SubscriberLevel.SUBS_STANDARD) {
			this.accaLimit = ACCA_LIMIT_STANDARD;
			this.pickLimit = PICK_LIMIT_STANDARD;
		} else {
			this.accaLimit = ACCA_LIMIT_FREE;
			this.pickLimit = PICK_LIMIT_FREE;
		}
	}
	
	/** returns accumulator limit
	 * @return the accaLimit
	 */
	public int getAccaLimit() {
		return accaLimit;
	}

	/**
	 * sets the accumulator limit
	 * @param accaLimit the accaLimit to set
	 */
	public void setAccaLimit(int accaLimit) {
		this.accaLimit = accaLimit;
	}

	/**
	 * returns pick limit
	 * @return the pickLimit
	 */
	public int getPickLimit() {
		return pickLimit;
	}

	/**
	 * sets the pick limit
	 * @param pickLimit the pickLimit to set
	 */
	public void setPickLimit(int pickLimit) {
		this.pickLimit = pickLimit;
	}

	/**
	 * returns the last update
	 * @return the lastUpdate
	 */
	public DateTime getLastConfigUpdate() {
		return lastConfigUpdate;
	}

	/**
	 * sets the last update
	 * @param lastUpdate the lastUpdate to set
	 */
	public void setLastConfigUpdate(DateTime lastUpdate) {
		this.lastConfigUpdate = lastUpdate;
	}
	
	/**
	 * @return the startAtBoot
	 */
	public boolean isStartAtBoot() {
		return startAtBoot;
	}

	/**
	 * @param startAtBoot the startAtBoot to set
	 */
	public void setStartAtBoot(boolean startAtBoot) {
		this.startAtBoot = startAtBoot;
	}

	/**
	 * @return the autoScoreUpdate
	 */
	public boolean isAutoScoreUpdate() {
		return autoScoreUpdate;
	}

	/**
	 * @param autoScoreUpdate the autoScoreUpdate to set
	 */
	public void setAutoScoreUpdate(boolean autoScoreUpdate) {
		this.autoScoreUpdate = autoScoreUpdate;
	}

	/**
	 * @return the goalNotificationsEnabled
	 */
	public boolean isGoalNotificationsEnabled() {
		return goalNotificationsEnabled;
	}

	/**
	 * @param goalNotificationsEnabled the goalNotificationsEnabled to set
	 */
	public void setGoalNotificationsEnabled(boolean goalNotificationsEnabled) {
		this.goalNotificationsEnabled = goalNotificationsEnabled;
	}

	/**
	 * @return the messageNotificationsEnabled
	 */
	public boolean isMessageNotificationsEnabled() {
		return messageNotificationsEnabled;
	}

	/**
	 * @param messageNotificationsEnabled the messageNotificationsEnabled to set
	 */
	public void setMessageNotificationsEnabled(boolean messageNotificationsEnabled) {
		this.messageNotificationsEnabled = messageNotificationsEnabled;
	}

	/**
	 * @return the scoreUpdateInterval
	 */
	public int getScoreUpdateInterval() {
		return this.scoreUpdateInterval;
	}

	/**
	 * @param scoreUpdateInterval the scoreUpdateInterval to set
	 */
	public void setScoreUpdateInterval(int scoreUpdateInterval) {
		this.scoreUpdateInterval = scoreUpdateInterval;
	}

	/**
	 * @return the interval
	 */
	public int getNewVersionReminderInterval() {
		return this.newVersionReminderInterval;
	}

	/**
	 * @param interval the interval to set
	 */
	public void setNewVersionReminderInterval(int interval) {
		this.newVersionReminderInterval = interval;
	}

	/**
	 * @return the advertList
	 */
	public List<Advert> getAdvertList() {
		return advertList;
	}

	/**
	 * @param advertList the advertList to set
	 */
	public void setAdvertList(List<Advert> advertList) {
		this.advertList = advertList;
	}

	/**
	 * @return the latestAppVersion
	 */
	public String getLatestAppVersion() {
		return latestAppVersion;
	}

	/**
	 * @param latestAppVersion the latestAppVersion to set
	 */
	public void setLatestAppVersion(String latestAppVersion) {
		this.latestAppVersion = latestAppVersion;
	}

	/**
	 * @return the latestAppVersionLabel
	 */
	public String getLatestAppVersionLabel() {
		return latestAppVersionLabel;
	}

	/**
	 * @param latestAppVersionLabel the latestAppVersionLabel to set
	 */
	public void setLatestAppVersionLabel(String latestAppVersionLabel) {
		this.latestAppVersionLabel = latestAppVersionLabel;
	}

	/**
	 * @return the forceUpdate
	 */
	public boolean isForceUpdate() {
		return forceUpdate;
	}

	/**
	 * @param forceUpdate the forceUpdate to set
	 */
	public void setForceUpdate(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	/**
	 * @return the updateBeforeDate
	 */
	public DateTime getUpdateBeforeDate() {
		return updateBeforeDate;
	}

	/**
	 * @param updateBeforeDate the updateBeforeDate to set
	 */
	public void setUpdateBeforeDate(DateTime updateBeforeDate) {
		this.updateBeforeDate = updateBeforeDate;
	}

	/**
	 * @return the messageID
	 */
	public int getMessageID() {
		return messageID;
	}

	/**
	 * @param messageID the messageID to set
	 */
	public void setMessageID(int messageID) {
		this.messageID = messageID;
	}

	/**
	 * @return the messageDate
	 */
	public DateTime getMessageDate() {
		return messageDate;
	}

	/**
	 * @param messageDate the messageDate to set
	 */
	public void setMessageDate(DateTime messageDate) {
		this.messageDate = messageDate;
	}

	/**
	 * @return the messageTitle
	 */
	public String getMessageTitle() {
		return messageTitle;
	}

	/**
	 * @param messageTitle the messageTitle to set
	 */
	public void setMessageTitle(String messageTitle) {
		this.messageTitle = messageTitle;
	}

	/**
	 * @return the messageText
	 */
	public String getMessageText() {
		return messageText;
	}

	/**
	 * @param messageText the messageText to set
	 */
	public void setMessageText(String messageText) {
		this.messageText = messageText;
	}

	/** returns the given feed URL, with scheme and host from the feed host setting when it is set
	 * 
	 * @param url one of the feed URLs above
	 * @return the URL to fetch
	 */
	public static URL feedUrl(String url) throws MalformedURLException {
		String host = System.getProperty(FEED_HOST_SETTING);
		return new URL(host == null ? url : url.replaceFirst("^[a-z]+://[^/]+", host));
	}

	/** trace output hook; messages are built but not written */
	private static void trcLog(String message) {
	}

}
