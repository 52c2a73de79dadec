package unnamed;

import android.content.DialogInterface;

import com.velsalia.accabuddy.NewVersionReminderDialog;

/** No button of NewVersionReminderDialog: closes it until the next reminder is due. */
public class VersionReminderCancelListener implements DialogInterface.OnClickListener {
    private final NewVersionReminderDialog dialog;

    public VersionReminderCancelListener(NewVersionReminderDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        dialog.dismiss();
    }
}
