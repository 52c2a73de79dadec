/*
 * Shows the activity_info layout under a title from resources, with an Up button that closes the
 * activity.
 */
package com.velsalia.accabuddy;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

public class AddAccaActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_info);
		
		// Show the Up button in the action bar.
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, so this line needs a
        // theme that provides one.
        actionBar.setDisplayHomeAsUpEnabled(true);
		
		//Set the title
		this.setTitle(this.getResources().getString(R.string.compActivityTitle));
	}
	
	@Override
	protected void onStop() {	
		super.onStop();
	}

	@Override
	protected void onStart() {	
		super.onStart();
	}

	@Override
	protected void onPause() {	
		super.onPause();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean doTheBase = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			break;
		default:
			doTheBase = true;
		}
		// Up is reported as handled; every other item is passed to the superclass.
		return doTheBase ? super.onOptionsItemSelected(item) : true;
	}
}
