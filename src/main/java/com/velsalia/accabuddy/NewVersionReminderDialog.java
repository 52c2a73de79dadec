/*
 * Builds the dialog that asks the user whether to update, showing the installed version name and
 * config's latest version label. Building it stamps the current time as the last reminder date and
 * saves Info, so the stamp is kept however the user answers. Yes and No go to listeners that
 * receive this fragment, and dismissal reports back to the hosting AccaListActivity.
 */
package com.velsalia.accabuddy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import org.joda.time.DateTime;

import unnamed.VersionReminderCancelListener;
import unnamed.VersionReminderOkListener;

public class NewVersionReminderDialog extends DialogFragment {
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    
        final Info info = Info.getInstance(getActivity());
       
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // This stays "Unknown" if the package lookup fails.
        String versionName = "Unknown";
        
        try {
            PackageManager packageManager = getActivity().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        
        // This runs every time the dialog is created, including when the framework recreates the
        // fragment.
        info.setLastVersionReminderDate(new DateTime());
        info.saveInfo(getActivity());
        
        String dialogMessage = getString(R.string.label_new_ver_reminder_msg) + "\n" 
		        				+ getString(R.string.label_installed_version) + versionName + "\n" 
		        				+ getString(R.string.label_latest_version) + info.getLatestAppVersionLabel() + "\n\n"
		        				+ getString(R.string.label_auto_reminder);
        
        builder.setTitle(getActivity().getString(R.string.app_name))
           .setMessage(dialogMessage)
           .setPositiveButton(R.string.button_yes, new VersionReminderOkListener(this))
           .setNegativeButton(R.string.button_no, new VersionReminderCancelListener(this));
        
        // Create the AlertDialog object and return it
        return builder.create();
    }
	
	/**
	 * The host must be an AccaListActivity, or this cast throws ClassCastException.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		((AccaListActivity)getActivity()).checkDialogDisplay(this);
	}
	
	/**
	 * Returns false when no dialog exists yet or it has been destroyed.
	 */
	public boolean isShowing() {
		return getDialog() != null && getDialog().isShowing();
	}
}
