/*
 * Rates a pick needing at least three total goals: fewer than 2 is RED, exactly 2 is YELLOW and 3
 * or more is GREEN.
 */
package com.velsalia.accabuddy;

import unnamed.OutcomeStrategy;

public class OutcomeP2P5 extends OutcomeStrategy {
    public OutcomeP2P5() {
        super();
        setMinSubsLevel(SubscriberLevel.NO_SUBS);
    }

    @Override
    public PickStatus getOutcomeStatus(long home, long away) {

        long goals = home + away;
        if(goals < 2) {
            return PickStatus.RED;
        } else if(goals == 2) {
            return PickStatus.YELLOW;
        } else {
            return PickStatus.GREEN;
        }
    }

    @Override
    public int getGoalsRequired(long home, long away) {

        // This is 3 minus the total, floored at 0: for example 1-0 gives 2, and 2-2 gives -1,
        // which becomes 0.
        long required = 3 - (home + away);
        if(required < 1)
            required = 0;
        return (int)required;
    }
}
