/*
 * Runs after a purchase attempt, working through SubsFragment's activity. A success stores the
 * standard level in Info. A failure shows the billing result's message as a long toast and leaves
 * the level alone. workComplete follows in both cases.
 */
package unnamed;

import android.widget.Toast;

import com.velsalia.accabuddy.Info;
import com.velsalia.accabuddy.SubsFragment;
import com.velsalia.accabuddy.SubscriberLevel;
import com.velsalia.accabuddy.util.IabHelper;
import com.velsalia.accabuddy.util.IabResult;

/**
 * Subscription purchase finished for SubsFragment: a success sets the standard level, a failure is
 * told to the user.
 */
public class PurchaseFinishedListener2 implements IabHelper.OnIabPurchaseFinishedListener {
    private final SubsFragment fragment;

    public PurchaseFinishedListener2(SubsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onIabPurchaseFinished(IabResult result) {
        if (result.isSuccess()) {
            Info.getInstance(fragment.getActivity()).setSubsLevel(SubscriberLevel.SUBS_STANDARD);
        } else {
            Toast.makeText(fragment.getActivity(), result.getMessage(), Toast.LENGTH_LONG).show();
        }
        fragment.workComplete();
    }
}
