package com.velsalia.accabuddy;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import unnamed.SubscriptionCheckReceiver;

/**
 * Screen hosting the subscription fragment. While started, it listens for the
 * subscription-check-complete broadcast.
 */
public class SubsActivity extends ActionBarActivity {

	private BroadcastReceiver checkReceiver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subs);

		// Show the Up button in the action bar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Unregister from check broadcast event
		this.unregisterReceiver(this.checkReceiver);
	}

	@Override
	protected void onStart() {
		// A fresh receiver is created and registered on every start, and onStop unregisters it, so
		// registrations pair one to one across start/stop cycles.
		super.onStart();
		// Create Broadcast Receiver to handle subscription check complete event
		this.checkReceiver = new SubscriptionCheckReceiver(this);
		// Set up Filter to receive subscription check complete event
		IntentFilter checkFilter = new IntentFilter();
		// This literal must stay equal to UpdateController.SUBSCRIPTION_CHECK_COMPLETE, or the
		// receiver never fires.
		checkFilter
				.addAction("com.earthstorm.accabuddy.SUBSCRIPTION_CHECK_COMPLETE");
		// Register the Broadcast Receiver and handle
		// Broadcast Event
		registerReceiver(this.checkReceiver, checkFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = true;

		// Up simply finishes this activity, returning to whatever is below it in the back stack.
		// Other items fall through to the superclass result.
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
            finish();
			break;

		default:
			retval = super.onOptionsItemSelected(item);
			break;
		}

		return retval;
	}
}
