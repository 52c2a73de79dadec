/*
 * Asks the user to confirm removing one pick. It reads the row position and a description from its
 * arguments, shows the description in the title, and hands itself to the confirm and cancel
 * listeners, which read the position back through getPosition. DeletePickDialogListener declares
 * the callback that receives that position.
 */
package com.velsalia.accabuddy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import unnamed.PickDeleteCancelListener;
import unnamed.PickDeleteConfirmListener;

public class PickDeleteDialog extends DialogFragment
{
	private int position;
	private String desc;

	public static int getPosition(PickDeleteDialog dlg)
	{
		return (dlg.position);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Bundle args = getArguments();
		position = args.getInt("position");
		desc = args.getString("desc");
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The title puts the query text and the description on separate lines and ends with a
		// question mark.
		builder.setTitle(
				getActivity().getString(R.string.deletepick_dlg_query) + System.getProperty("line.separator") + desc + "?"
		)
				.setPositiveButton(
						R.string.accalist_delete_accept, new PickDeleteConfirmListener(this)
				)
				.setNegativeButton(
						R.string.accalist_delete_cancel, new PickDeleteCancelListener(this)
				);

		return builder.create();
	}

	public interface DeletePickDialogListener
	{
		/**
		 * Called when deleting a pick from the list
		 * @param position The index of the pick in the listview adapter
		 */
		void onDeletePick(int position);
	}
}
