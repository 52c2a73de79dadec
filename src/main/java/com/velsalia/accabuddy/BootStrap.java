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
					Duration durationMinWaitPeriod = new Duration(info.getLastSuccessfulConfigUpdate(),  now);
					
					// getStandardHours truncates, so 6h59m counts as 6 and is not yet due. A
					// broadcast is sent only once 7 whole hours have passed.
					if (durationMinWaitPeriod.getStandardHours() > 6) {
						//Put out update request (send broadcast message)
						Intent requestConfigUpdateIntent = new Intent("com.earthstorm.accabuddy.REQUEST_CONFIG_UPDATE");
						context.sendBroadcast(requestConfigUpdateIntent);
					}
					else {
						//Schedule the next config update request 6 hours after the last successful update
	                    int value = 6 - (int)durationMinWaitPeriod.getStandardHours();
	                    
	                    Calendar nextTimeOfUpdate = Calendar.getInstance();
	                    nextTimeOfUpdate.add(Calendar.HOUR_OF_DAY, value);
	                    
	                	Intent configUpdateIntent = new Intent("com.earthstorm.accabuddy.REQUEST_CONFIG_UPDATE");
	    				// Request code 0 is shared with the fixture alarm, but the different
	    				// actions keep the two PendingIntents separate.
	    				PendingIntent alarmConfigUpdateIntent = PendingIntent.getBroadcast(context, 0, configUpdateIntent, 0);
	    				
	                	AlarmManager alarmMgr = (AlarmManager) (context.getSystemService(Context.ALARM_SERVICE));
	    				alarmMgr.set(AlarmManager.RTC_WAKEUP, nextTimeOfUpdate.getTimeInMillis(), alarmConfigUpdateIntent);
	    				
						//Check fixture data is current... and if not, request update else reschedule update request
						if ((info.getLastSuccessfulFixtureUpdate() != null) && (info.isValidFixtureData())) {
							//Check how long its been since it was
							Duration durationMinWaitPeriod1 = new Duration(info.getLastSuccessfulFixtureUpdate(),  now);
							
							// Same truncation: a fixture update is broadcast only once 5 whole
							// hours have passed since the last one.
							if (durationMinWaitPeriod1.getStandardHours() > 4) {
								//Put out update request (send broadcast message)
		                       Intent requestFixtureUpdateIntent = new Intent("com.earthstorm.accabuddy.REQUEST_FIXTURE_UPDATE");
		                       context.sendBroadcast(requestFixtureUpdateIntent);		    				
							}
							else {
								//Schedule the next fixture update request 4 hours after the last successful update
			                    int value1 = 4 - (int)durationMinWaitPeriod1.getStandardHours();
			                    
			                    Calendar nextTimeOfUpdate1 = Calendar.getInstance();
			                    nextTimeOfUpdate1.add(Calendar.HOUR_OF_DAY, value1);
			                    
			                	Intent fixtureUpdateIntent = new Intent("com.earthstorm.accabuddy.REQUEST_FIXTURE_UPDATE");
			    				PendingIntent alarmFixtureUpdateIntent = PendingIntent.getBroadcast(context, 0, fixtureUpdateIntent, 0);
			    				
			                	AlarmManager alarmMgr1 = (AlarmManager) (context.getSystemService(Context.ALARM_SERVICE));
			    				alarmMgr1.set(AlarmManager.RTC_WAKEUP, nextTimeOfUpdate1.getTimeInMillis(), alarmFixtureUpdateIntent);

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
