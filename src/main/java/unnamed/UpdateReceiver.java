/*
 * On every broadcast, fetches DetailActivity's current page and redraws it. When there is no
 * current page, getCurFragment gives null and the broadcast is dropped.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velsalia.accabuddy.DetailActivity;
import com.velsalia.accabuddy.DetailFragment;

/** DetailActivity's receiver: fixture or score data changed, so the current page is redrawn. */
public class UpdateReceiver extends BroadcastReceiver {
    private final DetailActivity activity;

    public UpdateReceiver(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DetailFragment fragment = DetailActivity.getCurFragment(activity);
        if (fragment != null) {
            fragment.updateDetailDisplay();
        }
    }
}
