/*
 * Rates a pick needing at least one goal: 0-0 is YELLOW rather than RED, and any goal makes it
 * GREEN.
 */
package com.velsalia.accabuddy;

import unnamed.OutcomeStrategy;

public class OutcomePP5 extends OutcomeStrategy {
    public OutcomePP5() {
        super();
        setMinSubsLevel(SubscriberLevel.NO_SUBS);
    }

    @Override
    public PickStatus getOutcomeStatus(long home, long away) {

        long goals = home + away;
        if(goals == 0) {
            return PickStatus.YELLOW;
        } else {
            return PickStatus.GREEN;
        }
    }

    @Override
    public int getGoalsRequired(long home, long away) {

        // The variable first holds the total, then is overwritten with 1 at 0-0 and with 0
        // otherwise.
        long required = home + away;
        if(required == 0)
            required = 1;
        else
            required = 0;
        return (int)required;
    }
}
