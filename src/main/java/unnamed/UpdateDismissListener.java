package unnamed;

import android.content.DialogInterface;

import com.velsalia.accabuddy.AccaListActivity;

/** The progress dialog is gone: a version or message dialog held back by it may show now. */
public class UpdateDismissListener implements DialogInterface.OnDismissListener {
    private final AccaListActivity activity;

    public UpdateDismissListener(AccaListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.checkDialogDisplay(null);
    }
}
