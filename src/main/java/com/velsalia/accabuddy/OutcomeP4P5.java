/*
 * Rates a pick needing at least five total goals: fewer than 4 is RED, exactly 4 is YELLOW and 5
 * or more is GREEN.
 */
package com.velsalia.accabuddy;

import unnamed.OutcomeStrategy;

public class OutcomeP4P5 extends OutcomeStrategy {
    public OutcomeP4P5() {
        super();
        setMinSubsLevel(SubscriberLevel.NO_SUBS);
    }

    @Override
    public PickStatus getOutcomeStatus(long home, long away) {

        long goals = home + away;
        if(goals < 4) {
            return PickStatus.RED;
        } else if(goals == 4) {
            return PickStatus.YELLOW;
        } else {
            return PickStatus.GREEN;
        }
    }

    @Override
    public int getGoalsRequired(long home, long away) {

        // This is 5 minus the total, floored at 0: for example 2-1 gives 2, and 4-2 gives -1,
        // which becomes 0.
        long required = 5 - (home + away);
        if(required < 1)
            required = 0;
        return (int)required;
    }
}
