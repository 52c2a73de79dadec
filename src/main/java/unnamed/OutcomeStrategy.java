package unnamed;

import com.velsalia.accabuddy.PickStatus;
import com.velsalia.accabuddy.SubscriberLevel;

/**
 * Scores one kind of prediction against a current score, and holds the lowest subscriber level
 * that may pick it.
 */
public abstract class OutcomeStrategy {

    private SubscriberLevel minSubsLevel = SubscriberLevel.NO_SUBS;

    public SubscriberLevel getMinSubsLevel() {
        return minSubsLevel;
    }

    public void setMinSubsLevel(SubscriberLevel level) {
        this.minSubsLevel = level;
    }

    /** Status of the pick at this score */
    public abstract PickStatus getOutcomeStatus(long home, long away);

    /** Goals still needed for the pick to come in */
    public abstract int getGoalsRequired(long home, long away);
}
