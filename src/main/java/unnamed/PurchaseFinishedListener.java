/*
 * Runs after a purchase attempt. A success stores the standard level in Info, reached through the
 * BuySubscription context, and a failure changes nothing. workComplete runs either way, so
 * BuySubscription hears that the flow ended.
 */
package unnamed;

import com.velsalia.accabuddy.BuySubscription;
import com.velsalia.accabuddy.Info;
import com.velsalia.accabuddy.SubscriberLevel;
import com.velsalia.accabuddy.util.IabHelper;
import com.velsalia.accabuddy.util.IabResult;

/** Subscription purchase finished for BuySubscription: a success sets the standard level. */
public class PurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener {
    private final BuySubscription service;

    public PurchaseFinishedListener(BuySubscription service) {
        this.service = service;
    }

    @Override
    public void onIabPurchaseFinished(IabResult result) {
        if (result.isSuccess()) {
            Info.getInstance(service).setSubsLevel(SubscriberLevel.SUBS_STANDARD);
        }
        service.workComplete();
    }
}
