package unnamed;

import android.content.DialogInterface;

import com.velsalia.accabuddy.AccaListActivity;

/** The user left the fixture update wait: the add-acca path no longer waits for it. */
public class UpdateCancelListener implements DialogInterface.OnCancelListener {
    private final AccaListActivity activity;

    public UpdateCancelListener(AccaListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.clearFixtureUpdatePending();
    }
}
