package com.velsalia.accabuddy;

/**
 * Receives the adapter position of the pick to delete.
 */
public interface PickDeleteDialog$DeletePickDialogListener
{
	/**
	 * Called when deleting a pick from the list
	 * @param position The index of the pick in the listview adapter
	 */
	void onDeletePick(int position);
}
