package com.velsalia.accabuddy;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import org.joda.time.DateTime;
import org.joda.time.Duration;

import unnamed.AccaUpdateReceiver;
import unnamed.UpdateCancelListener;
import unnamed.UpdateDismissListener;

/**
 * List of accas
 */
public class AccaListActivity extends ActionBarActivity implements
        AccaDeleteDialog.DeleteAccaDialogListener, AccaListFragment.AccaSelectedListener {
	/**
	 * Request code for starting AddAccaActivity; onActivityResult acts only on results carrying
	 * this code.
	 */
	public static final int REQUEST_NEW_ACCA_NAME = 10000;
    public AccaBuddy app;
    private NewVersionReminderDialog newVersionDialog;
    private ProgressDialog progressDialog;
    private BroadcastReceiver updateReceiver = null;
    /**
     * Set only when the add-acca path itself requests a fixture update, so that request can be
     * told apart from the options-menu one; read and cleared through the accessors below.
     */
    private boolean fixtureUpdatePending = false;
    private NewMessageDialog newMessageDialog;

    public ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    public boolean isFixtureUpdatePending() {
    	return fixtureUpdatePending;
    }

    public void clearFixtureUpdatePending() {
    	fixtureUpdatePending = false;
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d(AccaBuddy.getTracePrefix(this), " >");
		Info info = Info.getInstance(this);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		setContentView(R.layout.activity_acca_list);

		// Only non-subscribers get the advert fragment, under the tag "AdvertFragment" that
		// onStart later looks up.
		if (info.getSubsLevel() == SubscriberLevel.NO_SUBS) {
			Log.d(AccaBuddy.getTracePrefix(this), "Adding advert panel");
			AdvertFragment advertFragment = new AdvertFragment();
			
			FragmentManager fragMgr = getSupportFragmentManager();
			if (fragMgr == null) {
				Log.d(AccaBuddy.getTracePrefix(this), 
						"getSupportFragmentManager() returned null");
			} else {
				FragmentTransaction fragTx = fragMgr.beginTransaction();
				fragTx.add(R.id.adPanel, advertFragment, "AdvertFragment");
				fragTx.commit();
			}
		
		} // if no subs
		else {
			// Resize frame to fill space left by not
			// including the advert fragment
			FrameLayout accaListPanel =
					(FrameLayout) findViewById(R.id.accaListPanel);
			accaListPanel.setLayoutParams(
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT,
							1.0f));
		}

		// The detail container exists only in some layouts; when present, the tapped acca stays
		// highlighted in the list.
		if (findViewById(R.id.acca_detail_container) != null) {
			// If the detail container is present, allow the
			// acca selected to be highlighted
			AccaListFragment frag = 
					(AccaListFragment) getSupportFragmentManager()
							.findFragmentById(R.id.acca_list);
			frag.setActivateOnItemClick(true);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		Log.d(AccaBuddy.getTracePrefix(this), " >");

		Info info = Info.getInstance(this);
		
		// If user has subscribed during the interim
		// clear out any current adverts
		// and resize the frame to fill space

		if (info.getSubsLevel() != SubscriberLevel.NO_SUBS) {
			Log.d(AccaBuddy.getTracePrefix(this),
					"Subscription found, disabling ads");
			AdvertFragment advertFragment = 
					(AdvertFragment) getSupportFragmentManager()
					.findFragmentByTag("AdvertFragment");
			// Null when no advert was added or it was already removed, so removal runs at most
			// once.
			if ( advertFragment != null ) {
				FragmentTransaction fragTx = getSupportFragmentManager()
						.beginTransaction();
				fragTx.remove(advertFragment);
				fragTx.commit();			
				FrameLayout accaListPanel =
						(FrameLayout) findViewById(R.id.accaListPanel);
				accaListPanel.setLayoutParams(
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.MATCH_PARENT,
								1.0f));
				accaListPanel.setLayoutParams(
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.MATCH_PARENT,
								0f));
			}
		}

		// Prepare the broadcast receiver for this activity
        updateReceiver = new AccaUpdateReceiver(this);
		// Registered in onStart and unregistered in onStop, so completion broadcasts reach this
		// activity only while it is visible. The two calls must stay paired, because unregistering
		// a receiver that is not registered throws IllegalArgumentException.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.earthstorm.accabuddy.FIXTURE_UPDATE_COMPLETE");
		intentFilter.addAction("com.earthstorm.accabuddy.CONFIG_UPDATE_COMPLETE");

        registerReceiver(updateReceiver, intentFilter);

		Log.d(AccaBuddy.getTracePrefix(this), 
				"BroadcastReceiver and Filter registered");
		
		Log.d(AccaBuddy.getTracePrefix(this), "<");
	} // onStart

	@Override
	protected void onResume() {
		super.onResume();

		AccaListFragment frag = 
				(AccaListFragment) getSupportFragmentManager()
				.findFragmentById(R.id.acca_list);
		// Runs each time the activity returns to the foreground, not only on first creation.
		frag.refreshDisplay();

		// Null means there is nothing to dismiss; this only checks whether a version or message
		// dialog is due.
		checkDialogDisplay(null);
		
	} // onResume

	@Override
	protected void onStop() {
		super.onStop();
		
		Log.d(AccaBuddy.getTracePrefix(this), " >");

		unregisterReceiver(updateReceiver);
		Log.d(AccaBuddy.getTracePrefix(this), 
				" : BroadcastReceiver deregistered");

		Log.d(AccaBuddy.getTracePrefix(this), "<");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.acca_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        Info info = Info.getInstance(this);

        // Handle item selection
		switch (item.getItemId()) {
		case R.id.action_add_acca:
			// Add an Acca to the set
			
			// Check if we are already at the max. allowed accas
			AccaDataSource accaDSource = new AccaDataSource(this);
			accaDSource.open();
			int numberOfAccas = accaDSource.countAccas();
			accaDSource.close();
			
			ScheduleDataSource schedDSource = 
					new ScheduleDataSource(this);
			schedDSource.open();
			int nbrFixtures = 
					schedDSource.countFixturesToday();
			schedDSource.close();
			
			// The acca limit is checked first, so at or above getAccaLimit() no acca can be added
			// even when fixtures exist.
			if (numberOfAccas >= info.getAccaLimit()) {
				// Max accas set, no more allowed
				FragmentManager fragMgr = 
						getSupportFragmentManager();
				DialogFragment limitDialog = new AccaLimitDialog();
			    limitDialog.show(fragMgr, "AccaBuddy");
			} else if (nbrFixtures <= 0) {
					
				//  Is known fixture data still valid?
				if ( !info.isValidFixtureData() ) {
				    // Set flag to note the fixture update was requested here
				    fixtureUpdatePending = true;
					// Reached only when no fixtures are stored for today and the stored data is
					// stale. An update is requested and a progress dialog waits for it.
					Log.d(AccaBuddy.getTracePrefix(this), 
							"Request fixture update "
							+ "- broadcasting REQUEST_FIXTURE_UPDATE event");
					sendBroadcast(new Intent("com.earthstorm.accabuddy.REQUEST_FIXTURE_UPDATE"));
					// Raise progress dialog
		            progressDialog = ProgressDialog.show(this,
		                            getString(R.string.app_name), 
		                            getString(R.string.prog_dlg_updating), true);
		            // Cancellable so the user can leave the wait. Cancel and dismiss each have
		            // their own listener.
		            progressDialog.setCancelable(true);
		            progressDialog.setOnCancelListener(new UpdateCancelListener(this));
		            progressDialog.setOnDismissListener(new UpdateDismissListener(this));
					
				} else {
					// No fixtures for today
		            Toast.makeText(this, 
		            		"No fixtures available for today", 
		            		Toast.LENGTH_LONG).show();
				}
				
			} else {
				// The chosen name comes back through onActivityResult under REQUEST_NEW_ACCA_NAME.
				startActivityForResult(new Intent(this, AddAccaActivity.class),
						AccaListActivity.REQUEST_NEW_ACCA_NAME);
				// Allow the acca selected in the list to be highlighted
				((AccaListFragment) getSupportFragmentManager().findFragmentById(R.id.acca_list))
				    .setActivateOnItemClick(true);
			}
			return true;
			
		// Request code 1 is not handled in onActivityResult.
		case R.id.action_settings:
			// Go to settings editing activity
    		startActivityForResult(
    				new Intent(getBaseContext(), PrefsActivity.class), 1);
    		return true;
    		
		case R.id.action_updateFixt:
		    // User-initiated fixture update via Options menu
		    Log.d(AccaBuddy.getTracePrefix(this), 
		    		"Request fixture update "
				    + "- broadcasting REQUEST_FIXTURE_UPDATE event");
			// Unlike the add-acca path, this sets no pending flag and shows no progress dialog.
			sendBroadcast(new Intent("com.earthstorm.accabuddy.REQUEST_FIXTURE_UPDATE"));
		    return true;
				    
		case R.id.action_updateScores:
		    // User-initiated score update via Options menu
		    Log.d(AccaBuddy.getTracePrefix(this), 
		    		"Request score update "
				    + "- broadcasting REQUEST_SCORE_UPDATE event");
			sendBroadcast(new Intent("com.earthstorm.accabuddy.REQUEST_SCORE_UPDATE"));
		    
			// Confirm action to user
            Toast.makeText(this, "Updating scores", Toast.LENGTH_SHORT).show();
				    
		    return true;
				    
		case R.id.action_checkMessage:
		    // User-initiated config update via Options menu
		    Log.d(AccaBuddy.getTracePrefix(this), 
		    		"Request config update "
				    + "- broadcasting REQUEST_CONFIG_UPDATE event");
			sendBroadcast(new Intent("com.earthstorm.accabuddy.REQUEST_CONFIG_UPDATE"));
		    
			// Confirm action to user
            Toast.makeText(this, "Checking for new message", Toast.LENGTH_SHORT).show();

            return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	} // onOptionsItemSelected()
	
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        
        // When no result intent came back, nothing is added.
        if (requestCode == REQUEST_NEW_ACCA_NAME && intent != null) {
			final String accaName = intent.getStringExtra("AccaName");
			// The acca is created through the list fragment's adapter before AccaPickActivity
			// opens with it as the "acca" extra.
			Acca newAcca = ((AccaListFragment) getSupportFragmentManager().findFragmentById(R.id.acca_list))
			        .addAcca(accaName);
			// Move to the AccaPickActivity
			Intent in = new Intent(this, AccaPickActivity.class);
			in.putExtra("acca", newAcca);
			Log.d(AccaBuddy.getTracePrefix(this), "Starting AccaPickActivity for Acca:"
					+ newAcca.getName());
			startActivity(in);
        }
    }
	
	@Override
    public void onDeleteAcca(int pos){
        Log.d(AccaBuddy.getTracePrefix(this), " >");
        
        ((AccaListFragment) getSupportFragmentManager().findFragmentById(R.id.acca_list))
		    .delAcca(pos);
     } // onDeleteAcca

	@Override
	public void onAccaSelected(int position, Acca acca) {
		
		Log.d(AccaBuddy.getTracePrefix(this),
				this + "About to update DetailFragment for Acca: "
				+ acca.toString());
		Intent intent = new Intent(this, DetailActivity.class);
		intent.putExtra("acca", acca);
		Log.d(AccaBuddy.getTracePrefix(this),
				"Starting DetailActivity for Acca:"
					+ acca.toString());
		startActivity(intent);
	
	}

	/**
	 * Dismisses the given dialog, if any, then shows at most one new dialog: the version reminder
	 * or the new-message dialog. Nothing new is shown while a progress, version or message dialog
	 * is already showing.
	 */
	public void checkDialogDisplay(DialogFragment dialog) {
		if (dialog != null) {
			dialog.dismiss();
		}

		Log.d(AccaBuddy.getTracePrefix(this), ">");

		Info info = Info.getInstance(this);
		// Is UI already showing a dialog?
		// If so ignore, dialog already did its check

		if ( (progressDialog == null || !progressDialog.isShowing())
				&& (newVersionDialog == null || !newVersionDialog.isShowing())
				&& (newMessageDialog == null || !newMessageDialog.isShowing()) ) {

			Log.d(AccaBuddy.getTracePrefix(this), 
					"No dialogs showing, checking if any should be displayed");

			// App version check
			boolean appOkToDownload = 
					!(progressDialog != null && progressDialog.isShowing());
			
			// Is App out of date and user reminder overdue?
			if (appOkToDownload && !info.isAppUpToDate(this)) {
				// appOkToDownload turns false only when a reminder is raised below, and that keeps
				// the message dialog from stacking on top of it.
				Log.d(AccaBuddy.getTracePrefix(this), 
						"App update is not up to date checking last reminder time");
				
				DateTime lastReminderDt = info.getLastVersionReminderDate();
				// The zero duration is never compared, because a null reminder date already
				// satisfies the test below.
				Duration lastReminderInt = new Duration(0);
				if (lastReminderDt != null) {						
					DateTime dtNow = new DateTime();
					lastReminderInt = new Duration(info.getLastVersionReminderDate(), dtNow);
					Log.d(AccaBuddy.getTracePrefix(this), "Last reminder was "
							+ Long.toString(lastReminderInt.getStandardDays())
							+ " days ago");
				}
				// A reminder is due when none was ever given, or when more than
				// getVersionReminderInterval() whole days have passed. getStandardDays truncates,
				// so with an interval of 7, a gap of 7 days 23 hours gives 7 and is not due, while
				// 8 days is due.
				if (lastReminderDt == null
						|| lastReminderInt.getStandardDays() > info
								.getVersionReminderInterval()) {
					Log.d( AccaBuddy.getTracePrefix(this), 
							"App needs updating and reminder due, issue version reminder.");
					appOkToDownload = false;
					// Raise modal dialog regarding outdated version
					FragmentManager fragMgr = 
							getSupportFragmentManager();
					newVersionDialog = 
							new NewVersionReminderDialog();

					newVersionDialog.show(fragMgr, "AccaBuddy");
				} // if reminder due

			} // if app out of date
            
    		// If app was up-to-date or no reminder was issued we can display a news message
    		if (appOkToDownload) {
    			// Should we issue an update news (etc.) message?
    			if ( (progressDialog == null || !progressDialog.isShowing()) 
    					&& (newVersionDialog == null || !newVersionDialog.isShowing())	&& info.getMessageId() != 0) {
    				// Has the user been notified of the message?
    				if (info.getMessageId() > info.getLastKnownMessageId()) {
            			// Shown only when the message id is above the last id the user has seen.
            			// An id of 0 means there is no message.
            			Log.d(AccaBuddy.getTracePrefix(this), "New AB message received - display");
    					newMessageDialog = new NewMessageDialog();
    					newMessageDialog.show(getSupportFragmentManager(), "AccaBuddy");
    				}
    			}
    		} // if app ok to download

		} // if no dialogs showing

		Log.d(AccaBuddy.getTracePrefix(this), "<");

	} // checkDialogDisplay()

	/**
	 * Only the MESSAGE_NOTIFICATION action triggers a recheck, so a notification can show the
	 * message dialog in an activity that is already running.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		// Called when activity task is already running and activity is about to be relaunched
		if ("MESSAGE_NOTIFICATION".equals(intent.getAction())) {
			checkDialogDisplay(null);
		}
		super.onNewIntent(intent);
	}
  
} // AccaListActivity
