/*
 * Rates a home-win pick: home ahead is GREEN, level is YELLOW, away ahead is RED; goals required
 * counts the home goals still needed to lead.
 */
package com.velsalia.accabuddy;

import unnamed.OutcomeStrategy;

public class OutcomeHomeWin extends OutcomeStrategy {
    public OutcomeHomeWin() {
        super();
        setMinSubsLevel(SubscriberLevel.NO_SUBS);
    }

    @Override
    public PickStatus getOutcomeStatus(long home, long away) {

        if(home > away) {
            //running nicely
            return PickStatus.GREEN;
        } else if(home == away) {
            //we are scared
            return PickStatus.YELLOW;
        } else {
            //we are doomed
            return PickStatus.RED;
        }
    }

    @Override
    public int getGoalsRequired(long home, long away) {

        if(home > away) {
            return 0;
        } else if(home == away) {
            return 1;
        } else {
            // Example: at 0-2 this gives 2 - 0 + 1 = 3 home goals.
            return (int)(away - home + 1);
        }
    }
}
