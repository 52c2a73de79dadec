/*
 * Rates a pick that holds only while the match is goalless: 0-0 is GREEN, and any goal makes it
 * RED.
 */
package com.velsalia.accabuddy;

import unnamed.OutcomeStrategy;

public class OutcomeMP5 extends OutcomeStrategy {
    public OutcomeMP5() {
        super();
        setMinSubsLevel(SubscriberLevel.NO_SUBS);
    }

    @Override
    public PickStatus getOutcomeStatus(long home, long away) {

        if((home + away) < 1) {
            return PickStatus.GREEN;
        } else {
            // No more goals darn
            return PickStatus.RED;
        }
    }

    @Override
    public int getGoalsRequired(long home, long away) {

        // Nothing can be done
        return 0;
    }
}
