/*
 * Handles broadcasts for AccaListActivity. The fixture-update completion resumes an add-acca
 * request that was waiting, and any other action re-checks the activity's pending dialogs. The
 * pending flag is cleared first, so a later completion does nothing unless a new wait has begun.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.velsalia.accabuddy.AccaListActivity;
import com.velsalia.accabuddy.AddAccaActivity;
import com.velsalia.accabuddy.ScheduleDataSource;

/**
 * AccaListActivity's receiver. A fixture update asked for by the add-acca path closes the progress
 * dialog and carries on adding; a config update checks for a version or message dialog.
 */
public class AccaUpdateReceiver extends BroadcastReceiver {
    private final AccaListActivity activity;

    public AccaUpdateReceiver(AccaListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.earthstorm.accabuddy.FIXTURE_UPDATE_COMPLETE".equals(intent.getAction())) {
            // If the user cancelled the progress dialog, the flag is already clear and this
            // completion is ignored.
            if (activity.isFixtureUpdatePending()) {
                activity.clearFixtureUpdatePending();
                activity.getProgressDialog().dismiss();

                ScheduleDataSource schedDSource = new ScheduleDataSource(activity);
                schedDSource.open();
                int nbrFixtures = schedDSource.countFixturesToday();
                schedDSource.close();
                // The name screen opens only when today has at least one fixture; a count of zero
                // gives the toast instead.
                if (nbrFixtures > 0) {
                    activity.startActivityForResult(new Intent(activity, AddAccaActivity.class),
                            AccaListActivity.REQUEST_NEW_ACCA_NAME);
                } else {
                    Toast.makeText(activity, "No fixtures available for today", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            activity.checkDialogDisplay(null);
        }
    }
}
