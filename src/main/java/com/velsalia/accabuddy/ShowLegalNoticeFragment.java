/*
 * Fills the legal notice screen with one licence, chosen by the host activity's intent action.
 * Each known action sets the action bar title from a string resource and the body text from a raw
 * resource read by readRawTextFile.
 */
package com.velsalia.accabuddy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ShowLegalNoticeFragment extends Fragment {

	public ShowLegalNoticeFragment() {
		// Empty constructor required for fragment subclasses
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the view to container itself.
		View rootView = inflater.inflate(R.layout.fragment_show_legal_notice,
				container, false);
		
		FragmentActivity parentActivity = getActivity();
		Intent intentOfActivity = parentActivity.getIntent();
		String intentAction = intentOfActivity.getAction();
	        
        String licenseTitle = "";
        String licenseText = "";
        
        // An action that matches none of the three leaves the title and text as empty strings.
        if(intentAction.equals(
    			"com.velsalia.accabuddy.AB_LEGALNOTICE_ACTION")) {
    		licenseTitle = getResources().getString(
    				R.string.action_ab_legalnotice);
    		licenseText = readRawTextFile(parentActivity, R.raw.license_apache);
    	} else if(intentAction.equals(
    			"com.velsalia.accabuddy.GSON_LEGALNOTICE_ACTION")) {
    		licenseTitle = getResources().getString(
    				R.string.action_gson_legalnotice);
    		licenseText = readRawTextFile(parentActivity, R.raw.license_gson);
    	} else if(intentAction.equals(
    			"com.velsalia.accabuddy.JODA_LEGALNOTICE_ACTION")) {
    		licenseTitle = getResources().getString(
    				R.string.action_joda_legalnotice);
    		licenseText = readRawTextFile(parentActivity, R.raw.license_joda);
    	} 
    
        ((ActionBarActivity) parentActivity).getSupportActionBar().setTitle(licenseTitle);

        TextView view = (TextView) rootView.findViewById(R.id.LNtextview);
        view.setText(licenseText);
        
		return rootView;
	}
    
	/**
	 * Reads the resource line by line and appends '\n' after each line, so line endings come out
	 * as '\n' and non-empty text always ends with one. An IOException while reading returns null.
	 */
	public static String readRawTextFile(Context ctx, int resId)
    {
         InputStream inputStream = ctx.getResources().openRawResource(resId);
    
         InputStreamReader inputreader = new InputStreamReader(inputStream);
         BufferedReader buffreader = new BufferedReader(inputreader);
         String line;
         StringBuilder text = new StringBuilder();
    
         try {
                  while (( line = buffreader.readLine()) != null) {
                      text.append(line);
                      text.append('\n');
                  }
         } catch (IOException e) {
             return null;
         } finally {
             try {
                 // Closing the reader also closes the resource stream beneath it; a failure while
                 // closing is ignored.
                 buffreader.close();
             } catch (IOException e) {
             }
         }
         return text.toString();
     }
}
