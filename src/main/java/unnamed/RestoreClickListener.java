/*
 * Starts an asynchronous inventory query with the fragment's billing helper; the fragment's
 * inventoryListener receives the result later.
 */
package unnamed;

import android.view.View;

import com.velsalia.accabuddy.SubsFragment;

/** Restore button: queries the purchases already made. */
public class RestoreClickListener implements View.OnClickListener {
    private final SubsFragment fragment;

    public RestoreClickListener(SubsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        SubsFragment.getBillingHelper(fragment).queryInventoryAsync(fragment.inventoryListener);
    }
}
