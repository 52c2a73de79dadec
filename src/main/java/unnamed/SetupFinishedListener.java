/*
 * Passes the billing setup result straight to BuySubscription's handleIabSetupResult; any choice
 * between success and failure is made there, not here.
 */
package unnamed;

import com.velsalia.accabuddy.BuySubscription;
import com.velsalia.accabuddy.util.IabHelper;
import com.velsalia.accabuddy.util.IabResult;

/** Billing setup finished: BuySubscription handles the result. */
public class SetupFinishedListener implements IabHelper.OnIabSetupFinishedListener {
    private final BuySubscription owner;

    public SetupFinishedListener(BuySubscription owner) {
        this.owner = owner;
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        owner.handleIabSetupResult(result);
    }
}
