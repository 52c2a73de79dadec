/*
 * Forwards the billing setup result unchanged to its CheckSubscription, which decides what
 * follows; the listener keeps no state beyond that owner.
 */
package unnamed;

import com.velsalia.accabuddy.CheckSubscription;
import com.velsalia.accabuddy.util.IabHelper;
import com.velsalia.accabuddy.util.IabResult;

/** Billing setup finished: CheckSubscription handles the result. */
public class CheckSetupFinishedListener implements IabHelper.OnIabSetupFinishedListener {
    private final CheckSubscription owner;

    public CheckSetupFinishedListener(CheckSubscription owner) {
        this.owner = owner;
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        owner.handleIabSetupResult(result);
    }
}
