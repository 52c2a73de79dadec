/*
 * Receives an Acca parcelled under the "acca" intent extra, keeps it in a field and shows the
 * activity_acca_pick layout, handing the acca to other code through getAcca. Apart from onCreate,
 * the lifecycle methods only call the superclass and write trace log lines. The action-bar up
 * arrow closes the screen through onOptionsItemSelected.
 */
package com.velsalia.accabuddy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;

public class AccaPickActivity extends ActionBarActivity {
    private Acca acca;
    private int curPos = 0;

    protected void onCreate(Bundle savedInstanceState) {
       
        super.onCreate(savedInstanceState);
        
		Log.d(AccaBuddy.getTracePrefix(this), " >");
		
    	Intent in = getIntent();
    	Bundle bun = in.getExtras();
    	// getParcelable gives null when the extra is absent, and the branch below only logs it, so
    	// getAcca may return null.
    	acca = bun.getParcelable("acca");
    	if (acca != null) {
    		Log.d(AccaBuddy.getTracePrefix(this), "Acca Received: " + acca.getName());
    	} else {
    		Log.d(AccaBuddy.getTracePrefix(this), "No Acca Received" );
    	}
    	
        // The up arrow this enables arrives as android.R.id.home and finishes the activity in
        // onOptionsItemSelected.
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        if (savedInstanceState == null) {
            Log.d(AccaBuddy.getTracePrefix(this), "Saved instance state is null");
        }

        setContentView(R.layout.activity_acca_pick);

		Log.d(AccaBuddy.getTracePrefix(this), "<");
    }

    protected void onStart() {
        super.onStart();
		Log.d(AccaBuddy.getTracePrefix(this), " >");

		Log.d(AccaBuddy.getTracePrefix(this), "<");

    } // onStart


    protected void onResume() {
        super.onResume();
		Log.d(AccaBuddy.getTracePrefix(this), " >");
    
		Log.d(AccaBuddy.getTracePrefix(this), "<");
	} // onResume
    
    
    
	protected void onPause() {
        super.onPause();
		Log.d(AccaBuddy.getTracePrefix(this), " >");
    } // onPause

    protected void onStop() {
        super.onStop();
		Log.d(AccaBuddy.getTracePrefix(this), " >");

		Log.d(AccaBuddy.getTracePrefix(this), "<");
	} // onStop

    protected void onSaveInstanceState(Bundle outState){
    	// The base class saves the fragments, so the pick fragment keeps its selected fixture
    	super.onSaveInstanceState(outState);
    	// The acca and position go under the keys "curAcca" and "curPos"; onCreate takes its acca
    	// from the launching intent, not from these keys.
    	outState.putParcelable("curAcca", acca);
    	outState.putInt("curPos", curPos);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
    	// Stays true for the home item to mark the click as consumed; other items take the
    	// superclass result.
    	boolean dispatched = true;
    switch (item.getItemId()) {
    case android.R.id.home:
    	// app icon in action bar clicked; close this activity
    	this.finish();
    	break;
    	
    default:
    	dispatched = super.onOptionsItemSelected(item);
    	break;
    }
    return dispatched;
    }
    
	public Acca getAcca(){
		return acca;
	}

} // AccaPickActivity
