/*
 * Closes its NewMessageDialog through the fragment's dismiss; it ignores the passed
 * DialogInterface and which button was pressed.
 */
package unnamed;

import android.content.DialogInterface;

import com.velsalia.accabuddy.NewMessageDialog;

/** Close button of NewMessageDialog. */
public class MessageDismissListener implements DialogInterface.OnClickListener {
    private final NewMessageDialog dialog;

    public MessageDismissListener(NewMessageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        dialog.dismiss();
    }
}
