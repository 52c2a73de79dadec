package com.velsalia.accabuddy;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.Duration;

/**
 * After boot, and only if the user chose start at boot, requests data updates now or schedules
 * them.
 */
public class BootStrap extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		//Determine if we should start the application at boot start
		Info info = Info.getInstance(context);
		
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			//Respect subscriber preference...
			if (info.isStartAtBoot()) {
			    DateTime now = new DateTime();

				//Check config data is current... and if not, request update else reschedule update request
				if (info.getLastSuccessfulConfigUpdate() != null) {
					//Check how long its been since it was
					Duration sinceConfigUpdate = new Duration(info.getLastSuccessfulConfigUpdate(),  now);
					
					// getStandardHours truncates, so 6h59m counts as 6 and is not yet due. A
					// broadcast is sent only once 7 whole hours have passed.
					if (sinceConfigUpdate.getStandardHours() > 6) {
						//Put out update request (send broadcast message)
						Intent requestConfigUpdateIntent = new Intent("com.earthstorm.accabuddy.REQUEST_CONFIG_UPDATE");
						context.sendBroadcast(requestConfigUpdateIntent);
					}
					else {
						//Schedule the next config update request 6 hours after the last successful update
	                    int hoursToConfigUpdate = 6 - (int)sinceConfigUpdate.getStandardHours();
	                    
	                    Calendar nextConfigUpdate = Calendar.getInstance();
	                    nextConfigUpdate.add(Calendar.HOUR_OF_DAY, hoursToConfigUpdate);
	                    
	                	Intent configUpdateIntent = new Intent("com.earthstorm.accabuddy.REQUEST_CONFIG_UPDATE");
	    				// Request code 0 is shared with the fixture alarm, but the different
	    				// actions keep the two PendingIntents separate.
	    				PendingIntent alarmConfigUpdateIntent = PendingIntent.getBroadcast(context, 0, configUpdateIntent, 0);
	    				
	                	AlarmManager configAlarmMgr = (AlarmManager) (context.getSystemService(Context.ALARM_SERVICE));
	    				configAlarmMgr.set(AlarmManager.RTC_WAKEUP, nextConfigUpdate.getTimeInMillis(), alarmConfigUpdateIntent);
	    				
						//Check fixture data is current... and if not, request update else reschedule update request
						if ((info.getLastSuccessfulFixtureUpdate() != null) && (info.isValidFixtureData())) {
							//Check how long its been since it was
							Duration sinceFixtureUpdate = new Duration(info.getLastSuccessfulFixtureUpdate(),  now);
							
							// Same truncation: a fixture update is broadcast only once 5 whole
							// hours have passed since the last one.
							if (sinceFixtureUpdate.getStandardHours() > 4) {
								//Put out update request (send broadcast message)
		                       Intent requestFixtureUpdateIntent = new Intent("com.earthstorm.accabuddy.REQUEST_FIXTURE_UPDATE");
		                       context.sendBroadcast(requestFixtureUpdateIntent);		    				
							}
							else {
								//Schedule the next fixture update request 4 hours after the last successful update
			                    int hoursToFixtureUpdate = 4 - (int)sinceFixtureUpdate.getStandardHours();
			                    
			                    Calendar nextFixtureUpdate = Calendar.getInstance();
			                    nextFixtureUpdate.add(Calendar.HOUR_OF_DAY, hoursToFixtureUpdate);
			                    
			                	Intent fixtureUpdateIntent = new Intent("com.earthstorm.accabuddy.REQUEST_FIXTURE_UPDATE");
			    				PendingIntent alarmFixtureUpdateIntent = PendingIntent.getBroadcast(context, 0, fixtureUpdateIntent, 0);
			    				
			                	AlarmManager fixtureAlarmMgr = (AlarmManager) (context.getSystemService(Context.ALARM_SERVICE));
			    				fixtureAlarmMgr.set(AlarmManager.RTC_WAKEUP, nextFixtureUpdate.getTimeInMillis(), alarmFixtureUpdateIntent);

			                	//Request a score update...
								//Put out update request (send broadcast message)
                                Intent requestScoreUpdateIntent = new Intent("com.earthstorm.accabuddy.REQUEST_SCORE_UPDATE");
                                // A score update is requested only when fixture data is present,
                                // valid and recent.
                                AccaBuddy.getContext().sendBroadcast(requestScoreUpdateIntent);
							} //if its time to update the fixture data NOW or schedule another attempt
						}
						else {	//else there is no data so request an update now
							//Put out update request (send broadcast message)
                            Intent requestFixtureUpdateIntent = new Intent("com.earthstorm.accabuddy.REQUEST_FIXTURE_UPDATE");
                            context.sendBroadcast(requestFixtureUpdateIntent);		    				
						}
					}
				}
				else {	//else there is no data so request an update now
					//Put out update request (send broadcast message)
					Intent requestConfigUpdateIntent = new Intent("com.earthstorm.accabuddy.REQUEST_CONFIG_UPDATE");
					context.sendBroadcast(requestConfigUpdateIntent);
				}
			}
		}
    }
}
