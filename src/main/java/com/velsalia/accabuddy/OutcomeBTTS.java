/*
 * Rates a both-teams-to-score pick by which sides have scored: both is GREEN, neither is RED,
 * exactly one is YELLOW; goals required counts the sides still to score (0, 1 or 2).
 */
package com.velsalia.accabuddy;

import unnamed.OutcomeStrategy;

public class OutcomeBTTS extends OutcomeStrategy {
    public OutcomeBTTS() {
        super();
        setMinSubsLevel(SubscriberLevel.NO_SUBS);
    }

    @Override
    public PickStatus getOutcomeStatus(long home, long away) {
        if((home > 0) && (away > 0)) { //both must score
            return PickStatus.GREEN;
        } else if((home <= 0) && (away <= 0)) {
            return PickStatus.RED;
        } else {
            return PickStatus.YELLOW;
        }
    }

    @Override
    public int getGoalsRequired(long home, long away) {
        if((home > 0) && (away > 0))
            return 0;
        else if((home <= 0) && (away <= 0))
            return 2;
        else
            return 1;
    }
}
