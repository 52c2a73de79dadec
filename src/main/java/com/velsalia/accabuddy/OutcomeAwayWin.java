/*
 * Rates an away-win pick: away ahead is GREEN, level is YELLOW, home ahead is RED; goals required
 * counts the away goals still needed to lead.
 */
package com.velsalia.accabuddy;

import unnamed.OutcomeStrategy;

public class OutcomeAwayWin extends OutcomeStrategy {
    public OutcomeAwayWin() {
        super();
        setMinSubsLevel(SubscriberLevel.NO_SUBS);
    }

    @Override
    public PickStatus getOutcomeStatus(long home, long away) {

        if(home > away) {
            //our pick is toast
            return PickStatus.RED;
        } else if(home == away) {
            //our pick is tied
            return PickStatus.YELLOW;
        } else {
            return PickStatus.GREEN;
        }
    }

    @Override
    public int getGoalsRequired(long home, long away) {

        if(home > away) {
            // Example: at 3-1 this gives 3 - 1 + 1 = 3 away goals.
            return (int)(home - away + 1);
        } else if(home == away) {
            return 1;
        } else {
            return 0;
        }
    }
}
