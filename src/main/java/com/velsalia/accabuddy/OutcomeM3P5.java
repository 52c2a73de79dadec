/*
 * Rates a pick that holds while the total stays under four: up to 3 goals is GREEN, 4 or more is
 * RED.
 */
package com.velsalia.accabuddy;

import unnamed.OutcomeStrategy;

public class OutcomeM3P5 extends OutcomeStrategy {
    public OutcomeM3P5() {
        super();
        setMinSubsLevel(SubscriberLevel.NO_SUBS);
    }

    @Override
    public PickStatus getOutcomeStatus(long home, long away) {

        if((home + away) < 4) {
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
