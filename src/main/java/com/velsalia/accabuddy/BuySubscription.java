package com.velsalia.accabuddy;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.velsalia.accabuddy.util.IabHelper;
import com.velsalia.accabuddy.util.IabResult;

import unnamed.PurchaseFinishedListener;
import unnamed.SetupFinishedListener;

public class BuySubscription extends Service implements Runnable {

	public static final String SUBSCRIPTION_PURCHASE_COMPLETE = "com.earthstorm.accabuddy.SUBSCRIPTION_PURCHASE_COMPLETE";
	
	// iab payment helper object
	private IabHelper helper = null;
	private Thread thread = null;

	/** callback listener for subscription purchase complete */
	IabHelper.OnIabPurchaseFinishedListener purchaseListener = new PurchaseFinishedListener(this); 
	
	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}
	
	/* (non-Javadoc)
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		trcLog(this + " : Creating subscription purchase service");
		
		// open IAB helper connection and start async setup
		helper = new IabHelper(this, "");
		helper.startSetup(new SetupFinishedListener(this));		
	}

	/** handles the outcome of the Google Play Services setup operation
	 * @param result the result from the setup operation
	 */
	public void handleIabSetupResult(IabResult result) {

		if (result.isSuccess()) {
			trcLog(this + " : Creating thread to execute request");
						
			// create thread to run query and start
			thread = new Thread(this, "BuySubs");
			try {
				thread.setDaemon(true);
			} catch (SecurityException ex) {
				trcLog(this + " : SecurityException");
			}
			
			trcLog(this + " : Starting new thread");	
			thread.start();
		} else {
			// oh noes, there was a problem.
			trcLog("Problem setting up In-app Billing: " + result);
			workComplete(); // finished with this request
		}
	}
	
	/** runs the subscription purchase request on the worker thread */
	@Override
	public void run() {
		trcLog(this + " : Started Subscription purchase thread");
		
		// before buying anything, check if subscriptions are supported
		if (helper.subscriptionsSupported()) {
			workComplete();
			stopSelf();
		}
	}
	
	/** sends the subscription purchase complete broadcast event
	 * 
	 */
	public void workComplete() {
		trcLog(this + " : Subscritpion check complete - broadcasting " + SUBSCRIPTION_PURCHASE_COMPLETE + " event");
		Intent intent = new Intent(SUBSCRIPTION_PURCHASE_COMPLETE);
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
	  final BuySubscription service;

	  /** constructor
	   * 
	   * @param service instance
	   */
	  public LocalBinder(BuySubscription service) {
	    this.service = service;
	  }
	}
}
