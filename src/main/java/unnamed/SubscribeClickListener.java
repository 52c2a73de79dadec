/*
 * Launches the subscription purchase flow for the standard SKU from the fragment's activity, using
 * 10001 as the request code; fragment.purchaseListener receives the outcome.
 */
package unnamed;

import android.view.View;

import com.velsalia.accabuddy.CheckSubscription;
import com.velsalia.accabuddy.SubsFragment;

/** Subscribe button: starts the purchase flow for the standard subscription. */
public class SubscribeClickListener implements View.OnClickListener {
    private final SubsFragment fragment;

    public SubscribeClickListener(SubsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        SubsFragment.getBillingHelper(fragment).launchSubscriptionPurchaseFlow(fragment.getActivity(),
                CheckSubscription.SKU_STD_SUBS, 10001, fragment.purchaseListener);
    }
}
