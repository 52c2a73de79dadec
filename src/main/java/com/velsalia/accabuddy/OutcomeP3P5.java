/*
 * Rates a pick needing at least four total goals: fewer than 3 is RED, exactly 3 is YELLOW and 4
 * or more is GREEN.
 */
package com.velsalia.accabuddy;

import unnamed.OutcomeStrategy;

public class OutcomeP3P5 extends OutcomeStrategy {
    public OutcomeP3P5() {
        super();
        setMinSubsLevel(SubscriberLevel.NO_SUBS);
    }

    @Override
    public PickStatus getOutcomeStatus(long home, long away) {

        long goals = home + away;
        if(goals < 3) {
            return PickStatus.RED;
        } else if(goals == 3) {
            return PickStatus.YELLOW;
        } else {
            return PickStatus.GREEN;
        }
    }

    @Override
    public int getGoalsRequired(long home, long away) {

        // This is 4 minus the total, floored at 0: for example 2-0 gives 2, and 3-2 gives -1,
        // which becomes 0.
        long required = 4 - (home + away);
        if(required < 1)
            required = 0;
        return (int)required;
    }
}
