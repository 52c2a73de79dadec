/*
 * Runs when the purchase query ends. On success it stores the subscriber level in Info: standard
 * if the standard subscription SKU is owned, otherwise none. A failed query leaves the stored
 * level unchanged. workComplete is called in both cases, so the fragment always hears that the
 * query has ended.
 */
package unnamed;

import com.velsalia.accabuddy.CheckSubscription;
import com.velsalia.accabuddy.Info;
import com.velsalia.accabuddy.SubsFragment;
import com.velsalia.accabuddy.SubscriberLevel;
import com.velsalia.accabuddy.util.IabHelper;
import com.velsalia.accabuddy.util.IabResult;
import com.velsalia.accabuddy.util.Inventory;

/** Purchases queried for SubsFragment: the level follows the standard subscription's presence. */
public class InventoryFinishedListener implements IabHelper.QueryInventoryFinishedListener {
    private final SubsFragment fragment;

    public InventoryFinishedListener(SubsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        if (result.isSuccess()) {
            Info.getInstance(fragment.getActivity()).setSubsLevel(
                    inventory.hasPurchase(CheckSubscription.SKU_STD_SUBS)
                            ? SubscriberLevel.SUBS_STANDARD : SubscriberLevel.NO_SUBS);
        }
        fragment.workComplete();
    }
}
