package com.velsalia.accabuddy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import unnamed.MessageDismissListener;

/**
 * Shows the config's current message and records it as seen.
 */
public class NewMessageDialog extends DialogFragment {
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    
        final Info info = Info.getInstance(getActivity());
        
        //Cancel the message notification on the status bar
        NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // The id must match the one the message notification was posted with.
        notificationManager.cancel(2);
        
        //Convert message date to local time zone
        DateTimeZone curTimeZone = DateTimeZone.getDefault();
        // The message date must be non-null. It is shifted to the device's zone before formatting.
        DateTime dt = info.getMessageDate().withZone(curTimeZone);
        
        // 24-hour time, then day/month/year.
        String fmt = "HH:mm dd/MM/YYYY";
        DateTimeFormatter fmtr = DateTimeFormat.forPattern(fmt).withZone(curTimeZone);
        String dtStr = fmtr.print(dt);
        
        //Remember this message as shown
        info.setLastKnownMessageId(info.getMessageId());
        // Recorded and saved when the dialog is built, so the message counts as seen even if the
        // user never presses close.
        info.saveInfo(getActivity());
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        
        String msgDialogText = info.getMessageText() + "\n\n" + getString(R.string.label_message_received_on) + "\n" + dtStr;
        
        builder.setTitle(info.getMessageTitle())
           .setMessage(msgDialogText)
           .setPositiveButton(R.string.button_close, new MessageDismissListener(this));
        
        // Create the AlertDialog object and return it
        return builder.create();
    }
	
	/**
	 * Casts the activity, so this dialog must only be shown from AccaListActivity.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		((AccaListActivity)getActivity()).checkDialogDisplay(this);
	}
	
	/**
	 * False before the dialog is created and after it is destroyed, when getDialog() returns null.
	 */
	public boolean isShowing() {
		return getDialog() != null && getDialog().isShowing();
	}

}
