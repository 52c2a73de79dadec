/*
 * Same shape as the acca limit alert, with the pick limit message instead: the app name as title
 * and an OK button that only closes it.
 */
package com.velsalia.accabuddy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Tells the user the pick limit is reached.
 */
public class PickLimitDialog extends DialogFragment
{
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.app_name)
				.setMessage(R.string.pick_limit_msg)
				.setPositiveButton(R.string.button_ok, null)
				.create();
	}
}
