package unnamed;

import android.content.DialogInterface;

import com.velsalia.accabuddy.PickDeleteDialog;

/** Confirm button of PickDeleteDialog: tells the host activity which pick to delete. */
public class PickDeleteConfirmListener implements DialogInterface.OnClickListener {
    private final PickDeleteDialog dialog;

    public PickDeleteConfirmListener(PickDeleteDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        ((PickDeleteDialog.DeletePickDialogListener) dialog.getActivity())
                .onDeletePick(PickDeleteDialog.getPosition(dialog));
    }
}
