/*
 * Keeps one process-wide pair of Config and State objects, created lazily by getInstance, which
 * runs loadInfo once. State is loaded first because the last successful config update date in
 * State decides whether the config load is forced. Most methods just forward to config or state,
 * and changes stay in memory until saveInfo writes both back. The version checks compare the
 * installed package version code with the latest version string held in config.
 */
package com.velsalia.accabuddy;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

import org.joda.time.DateTime;

public class Info {

	/**
	 * Getters forwarded to config cover adverts, limits, notification switches and the
	 * latest-version and message fields; those forwarded to state cover update timestamps, retry
	 * counts, subscriber level and last known ids.
	 */
	private Config config = null;
    private State state = null;
    
    private Context context = null;
    
    /* 
     * Information Instance for singleton access 
     */
    private static Info inf_instance = null;
    
    private Info() {}
    
    /*
     *  Create and load the single instance on first access
     */
    public static Info getInstance(Context c) {
       
        // Only the first call loads anything; later calls ignore their Context argument and return
        // the same instance.
        if(inf_instance == null) {
        	
            inf_instance = new Info();
            inf_instance.loadInfo(c);
            
        }
        
        return inf_instance;
        
    }
    
    public void loadInfo(Context c) {
    	
		this.context = c;
		
        //Load the State
        this.state = new State();
        // The fresh State only serves to call loadState, and the object it returns replaces it.
        this.state = state.loadState(c);
        		
		//Load the Config - forced if the config was never updated successfully
		this.config = new Config();
        
        // This must run after the state load: a null last-successful-config-update date passes
        // true (forced) to loadConfig.
        if(state.getLastSuccessfulConfigUpdate() == null)
        	config = config.loadConfig(c, true);
        else {
        	config = config.loadConfig(c, false);
        }
    }
    
    /**
     * Handle a preferences update by reloading the config, forced if the config
     * was never updated successfully.
     * 
     * @param c
     */
    public void handlePrefsUpdate(Context c) {
    	
        // Same forcing rule as loadInfo; it needs state and config already set, which getInstance
        // guarantees.
        if(state.getLastSuccessfulConfigUpdate() == null)
        	config = config.loadConfig(c, true);
        else {
        	config = config.loadConfig(c, false);
        }
    	
    }
    
    /**
     * Writes config first, then state; setters in this class only change memory, so callers such
     * as the reminder dialog call this afterwards.
     */
    public void saveInfo(Context c) {
		
		config.saveConfig(c);
		state.saveState(c);
		
	}

    public List<Advert> getAdvertList() {
    	return this.config.getAdvertList();
    }
    
    public void setLatestAppInfo(String ver, String verLabel, boolean force, DateTime updateBefore) {
    	this.config.setLatestAppVersion(ver);
    	this.config.setLatestAppVersionLabel(verLabel);
    	this.config.setForceUpdate(force);
    	this.config.setUpdateBeforeDate(updateBefore);
    }
    
    public void setMessageInfo(int msgId, DateTime msgDate, String msgTitle, String msgText) {
    	this.config.setMessageID(msgId);
    	this.config.setMessageDate(msgDate);
    	this.config.setMessageTitle(msgTitle);
    	this.config.setMessageText(msgText);
    }
    
    /**
     * The latest version must be a decimal integer string, or parseInt throws
     * NumberFormatException. Example: last known 5, latest "7", installed 6 gives last known 7,
     * and because 7 > 6 the reminder date is cleared; with installed 7 the date is kept.
     */
    public void checkLatestAppVersion(Context context) {
    	
    	//Get the latest version code from config
        if (state.getLastKnownVersion() < Integer.parseInt(config.getLatestAppVersion())) {
            state.setLastKnownVersion(Integer.parseInt(config.getLatestAppVersion()));
            
            //Compare the installed version with the last known version.
            // If the new version is not installed yet, reset the reminder date
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = null;
            
            // If the package lookup fails, the last known version has still been raised but the
            // reminder date is left as it was.
            try {
                packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                int versionCode = packageInfo.versionCode;
            
                if (state.getLastKnownVersion() > versionCode)
                    state.setLastVersionReminderDate(null);
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
    }
    
    /**
     * The app counts as up to date unless the latest version string parses above the installed
     * version code. Example: latest "12" with installed 11 returns false, and a null latest
     * returns true.
     */
    public boolean isAppUpToDate(Context context) {
    	
    	String latestVersionStr = null;
    	int versionCode = 0;
    	
        boolean result = false;

        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        
            // This is read inside the try, so a failed package lookup leaves it null and the
            // method returns true.
            latestVersionStr = this.config.getLatestAppVersion();
        } catch (PackageManager.NameNotFoundException e) {
        }
        
        //If there is no latest version set , assume up to date
        if(latestVersionStr != null && Integer.parseInt(latestVersionStr) > versionCode) {
        	result = false;
        } else {
        	result = true;
        }
        
        return result;
    	
    }

    /**
     * The accessors below forward to state or config with no caching of their own.
     */
    public SubscriberLevel getSubsLevel() {
    	return this.state.getSubsLevel();
    }
    
    public void setSubsLevel(SubscriberLevel level) {
    	this.state.setSubsLevel(level);
    }
    
	public void setSubsStateAvailable(boolean b) {
		this.state.setSubsStateAvailable(b);
	}

	public int getAccaLimit() {
		return this.config.getAccaLimit();
	}

	public int getPickLimit() {
		return this.config.getPickLimit();
	}

	public boolean isValidFixtureData() {
		return this.state.isValidFixtureData();
	}

	public void setValidFixtureData(boolean isValidData) {
		this.state.setValidFixtureData(isValidData);
	}
	
	public boolean isStartAtBoot() {
		return this.config.isStartAtBoot();
	}

	public DateTime getLastSuccessfulConfigUpdate() {
		return this.state.getLastSuccessfulConfigUpdate();
	}

	public void setLastSuccessfulConfigUpdate(DateTime date) {
		this.state.setLastSuccessfulConfigUpdate(date);
	}

	public int getUpdateConfigRetryCount() {
		return this.state.getUpdateConfigRetryCount();
	}

	public void incrementUpdateConfigRetryCount() {
		this.state.incrementUpdateConfigRetryCount();
	}

	public DateTime getLastSuccessfulFixtureUpdate() {
		return this.state.getLastSuccessfulFixtureUpdate();
	}

	public int getUpdateFixtureRetryCount() {
		return this.state.getUpdateFixtureRetryCount();
	}

	public void incrementUpdateFixtureRetryCount() {
		this.state.incrementUpdateFixtureRetryCount();
	}

	public DateTime getLastSuccessfulScoreUpdate() {
		return this.state.getLastSuccessfulScoreUpdate();
	}

	public boolean isGoalNotificationsEnabled() {
		return this.config.isGoalNotificationsEnabled();	
	}
	
	public boolean isMessageNotificationsEnabled() {
		return this.config.isMessageNotificationsEnabled();
	}

	public boolean isAutoScoreUpdate() {
		return this.config.isAutoScoreUpdate();
	}

	public int getScoreUpdateInterval() {
		return this.config.getScoreUpdateInterval();
	}

	public void setCurNumOfFixtures(int numOfFixtures) {
		this.state.setCurNumOfFixtures(numOfFixtures);
	}

	public DateTime getLastVersionReminderDate() {
		return this.state.getLastVersionReminderDate();
	}
	
	public void setLastVersionReminderDate(DateTime date) {
		this.state.setLastVersionReminderDate(date);
	}
	
	/**
	 * This reads config's new-version reminder interval under a shorter name.
	 */
	public int getVersionReminderInterval() {
		return this.config.getNewVersionReminderInterval();
	}

	public String getLatestAppVersionLabel() {
		return this.config.getLatestAppVersionLabel();
	}

	public int getMessageId() {
		return this.config.getMessageID();
	}

	public DateTime getMessageDate() {
		return this.config.getMessageDate();
	}

	public String getMessageTitle() {
		return config.getMessageTitle();
	}

	public String getMessageText() {
		return this.config.getMessageText();
	}
	
	/**
	 * NewMessageDialog sets this to the current message id once that message has been shown.
	 */
	public int getLastKnownMessageId() {
		return this.state.getLastKnownMsgId();
	}

	public void setLastKnownMessageId(int id) {
		this.state.setLastKnownMsgId(id);
	}
    
}
