package unnamed;

import android.content.DialogInterface;

import com.velsalia.accabuddy.PickDeleteDialog;

/** Cancel button of PickDeleteDialog: closes it and keeps the pick. */
public class PickDeleteCancelListener implements DialogInterface.OnClickListener {
    private final PickDeleteDialog dialog;

    public PickDeleteCancelListener(PickDeleteDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        dialog.dismiss();
    }
}
