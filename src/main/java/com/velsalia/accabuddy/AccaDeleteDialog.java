package com.velsalia.accabuddy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Confirmation dialog for deleting one acca. The caller must set the arguments "position" and
 * "desc" before showing it, and the host activity must implement DeleteAccaDialogListener.
 */
public class AccaDeleteDialog extends DialogFragment
{
	/**
	 * Receives the adapter position of the acca to delete.
	 */
	public interface DeleteAccaDialogListener
	{
		void onDeleteAcca(int pos);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Bundle args = getArguments();
		final int position = args.getInt("position");
		String desc = args.getString("desc");
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(
				getActivity().getString(R.string.accalist_delete_query) + System.getProperty("line.separator") + desc + "?"
		)
				.setPositiveButton(
						R.string.accalist_delete_accept, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								((DeleteAccaDialogListener) getActivity()).onDeleteAcca(position);
							}
						}
				)
				.setNegativeButton(R.string.accalist_delete_cancel, null);

		return builder.create();
	}
}
