/*
 * Opens a market details URI with ACTION_VIEW, started through the dialog fragment. The id comes
 * from getPackageName at click time, so the link follows the installed package.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.velsalia.accabuddy.NewVersionReminderDialog;

/** Yes button of NewVersionReminderDialog: opens the app's store page. */
public class VersionReminderOkListener implements DialogInterface.OnClickListener {
    private final NewVersionReminderDialog dialog;

    public VersionReminderOkListener(NewVersionReminderDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        dialog.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + dialog.getActivity().getPackageName())));
    }
}
