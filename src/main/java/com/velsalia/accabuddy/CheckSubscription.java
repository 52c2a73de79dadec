package com.velsalia.accabuddy;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.velsalia.accabuddy.util.IabException;
import com.velsalia.accabuddy.util.IabHelper;
import com.velsalia.accabuddy.util.IabResult;
import com.velsalia.accabuddy.util.Inventory;

import unnamed.CheckSetupFinishedListener;

public class CheckSubscription extends Service implements Runnable {

	/** intent string for broadcast event sent when the subscription check is complete */
	public static final String SUBSCRIPTION_CHECK_COMPLETE = "com.earthstorm.accabuddy.SUBSCRIPTION_CHECK_COMPLETE";
	
	public static final String SKU_STD_SUBS = "aba_subs_standard_monthly"; 
	
	// iab payment helper object
	private IabHelper helper = null;
	private Thread thread = null;
	
	
	@Override
	public IBinder onBind(Intent arg0) {
		throw new UnsupportedOperationException("Not yet implemented");		

	}

	/* (non-Javadoc)
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		trcLog(AccaBuddy.getTracePrefix(this) + "Creating subscription check service");
		
		// open IAB helper connection and start async setup
		helper = new IabHelper(this, "");
		helper.startSetup(new CheckSetupFinishedListener(this));		
	}
	
	/** handles the outcome of the Google Play Services setup operation
	 * @param result the result from the setup operation
	 */
	public void handleIabSetupResult(IabResult result) {

		if (result.isSuccess()) {
			trcLog(AccaBuddy.getTracePrefix(this) + "Creating thread to execute request");
						
			// create thread to run query and start
			thread = new Thread(this, "CheckSubsStatus");
			try {
				thread.setDaemon(true);
			} catch (SecurityException ex) {
				trcLog(AccaBuddy.getTracePrefix(this) + "SecurityException");
			}
			
			trcLog(AccaBuddy.getTracePrefix(this) + "Starting new thread");	
			thread.start();
		} else {
			// oh noes, there was a problem.
			trcLog(AccaBuddy.getTracePrefix(this) + "Problem setting up In-app Billing: " + result);
			
			// set store unavailable, 
			Info.getInstance(this).setSubsStateAvailable(false);
						
			workComplete(); // finished with this request
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		trcLog(AccaBuddy.getTracePrefix(this) + "Started Subscription check thread");
		Inventory inventory = null;
		
        Info info = Info.getInstance(this);
        
        try {
            // check purchase history and record subs state if any
            inventory = helper.queryInventory(false, null, null);
            
            // set subs state service available
            info.setSubsStateAvailable(true);
            
        } catch (IabException ex) {
            IabResult result = ex.getResult();
            
            trcLog(AccaBuddy.getTracePrefix(this) + "QueryInventory failed with response " + result.getResponse() + "(" + result.getMessage() + ")");
            
            // set subs state service unavailable
            info.setSubsStateAvailable(false);
            
            info.setSubsLevel(SubscriberLevel.NO_SUBS);
        }
        
        if (inventory != null) {
            if (inventory.hasPurchase(SKU_STD_SUBS)) {
                // update settings for standard subscription level
            	trcLog(AccaBuddy.getTracePrefix(this) + "Setting standard subs");
                info.setSubsLevel(SubscriberLevel.SUBS_STANDARD);
             } else {
            	trcLog(AccaBuddy.getTracePrefix(this) + "Setting no subs");
                info.setSubsLevel(SubscriberLevel.NO_SUBS);
            };          
        }
        
        // send subs check complete event and stop service
        workComplete();
		stopSelf();
	}

	/** sends the subscription check complete broadcast event
	 * 
	 */
	public void workComplete() {
		trcLog(AccaBuddy.getTracePrefix(this) + "Subscritpion check complete - broadcasting " + SUBSCRIPTION_CHECK_COMPLETE + " event");
		Intent intent = new Intent(SUBSCRIPTION_CHECK_COMPLETE);
		sendBroadcast(intent);	
	}
	
	@Override
    public void onDestroy() {
		super.onDestroy();
    	if (helper != null) helper.dispose();
    	helper = null;
    }

	/** trace output hook; messages are built but not written */
	private static void trcLog(String message) {
	}

	// Binder holding the Service instance
	public static class LocalBinder extends Binder {

	  // final Service instance
	  final CheckSubscription service;

	  /** constructor
	   * 
	   * @param service instance
	   */
	  public LocalBinder(CheckSubscription service) {
	    this.service = service;
	  }
	}
}
