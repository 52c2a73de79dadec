/*
 * Rates a pick needing at least two total goals: a total of 0 is RED, 1 is YELLOW and 2 or more is
 * GREEN.
 */
package com.velsalia.accabuddy;

import unnamed.OutcomeStrategy;

public class OutcomeP1P5 extends OutcomeStrategy {
    public OutcomeP1P5() {
        super();
        setMinSubsLevel(SubscriberLevel.NO_SUBS);
    }

    @Override
    public PickStatus getOutcomeStatus(long home, long away) {

        long goals = home + away;
        if(goals == 0) {
            return PickStatus.RED;
        } else if(goals == 1) {
            return PickStatus.YELLOW;
        } else {
            return PickStatus.GREEN;
        }
    }

    @Override
    public int getGoalsRequired(long home, long away) {

        // This is 2 minus the total, floored at 0: for example 1-0 gives 1, and 3-1 gives -2,
        // which becomes 0.
        long required = 2 - (home + away);
        if(required < 1)
            required = 0;
        return (int)required;
    }
}
