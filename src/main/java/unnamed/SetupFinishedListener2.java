/*
 * Sends the setup result on to SubsFragment's handleIabSetupResult without inspecting it, so
 * success and failure take the same path here.
 */
package unnamed;

import com.velsalia.accabuddy.SubsFragment;
import com.velsalia.accabuddy.util.IabHelper;
import com.velsalia.accabuddy.util.IabResult;

/** Billing setup finished: SubsFragment handles the result. */
public class SetupFinishedListener2 implements IabHelper.OnIabSetupFinishedListener {
    private final SubsFragment owner;

    public SetupFinishedListener2(SubsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        owner.handleIabSetupResult(result);
    }
}
