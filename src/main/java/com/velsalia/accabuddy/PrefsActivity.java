package com.velsalia.accabuddy;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import unnamed.LegalInfoClickListener;
import unnamed.NotificationOptionsClickListener;

public class PrefsActivity extends PreferenceActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Load the preferences from an XML resource
		addPreferencesFromResource(R.xml.settings);

		// Load click listener for notifications screen
		final PreferenceScreen notificationScreen = (PreferenceScreen) findPreference("notificationOptions");
		// findPreference returns null when the key is missing from the settings XML. These keys
		// must match that file.
		notificationScreen.setOnPreferenceClickListener
				(
						new NotificationOptionsClickListener(this)
				);

		// Load click listener for legal info screen
		final PreferenceScreen legalScreen = (PreferenceScreen) findPreference("legalInfo");
		legalScreen.setOnPreferenceClickListener
				(
						new LegalInfoClickListener(this)
				);
	}

	// Apply the updated preferences when leaving the screen
	@Override
	protected void onStop()
	{
		super.onStop();

		// Runs on every stop, including when the screen only goes to the background, so the
		// preferences may be applied more than once.
		Info info = Info.getInstance(this);
		info.handlePrefsUpdate(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = true;

		switch (item.getItemId())
		{
			case android.R.id.home:
				/* Up button: report back to the caller and close */
				setResult(1, new Intent());
				finish();
				break;
			default:
				// Returning false leaves other menu items to the framework.
				handled = false;
				break;
		}
		return handled;
	}
}
