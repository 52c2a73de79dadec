/*
 * On every broadcast it receives, finds the SubsFragment by its layout id in SubsActivity and asks
 * it to refresh. The intent is not inspected, so the registration decides which broadcasts arrive.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velsalia.accabuddy.R;
import com.velsalia.accabuddy.SubsActivity;
import com.velsalia.accabuddy.SubsFragment;

/** SubsActivity's receiver: a subscription check completed, so the level shown is refreshed. */
public class SubscriptionCheckReceiver extends BroadcastReceiver {
    private final SubsActivity activity;

    public SubscriptionCheckReceiver(SubsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ((SubsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.subs_fragment))
                .refreshDisplay();
    }
}
