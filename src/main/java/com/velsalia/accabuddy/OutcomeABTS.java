package com.velsalia.accabuddy;

import unnamed.OutcomeStrategy;

/**
 * Pick: the away team wins and the home team scores.
 */
public class OutcomeABTS extends OutcomeStrategy {
    public OutcomeABTS() {
        super();
        setMinSubsLevel(SubscriberLevel.NO_SUBS);
    }

    @Override
    public PickStatus getOutcomeStatus(long home, long away) {

        // Away ahead by exactly one with home on zero is RED: a home goal would level it, so two
        // more goals are needed.
        if(away > home && home > 0) {
            // Current score is in our dreams
            return PickStatus.GREEN;
        } else if(away > home && ((away - home) > 1) && home == 0) {
            // Away team is winning, is lower risk than equal
            return PickStatus.YELLOW;
        } else if(away == home && away > 0) {
            // Level and both teams have scored
            return PickStatus.YELLOW;
        } else {
            // In our nightmares, if the score is like this now our pick looks doomed
            return PickStatus.RED;
        }
    }

    /**
     * Example: at 2-1 the away side needs 2-1+1 = 2 goals. At 1-0 the pick needs 2 goals, and at
     * 0-0 it needs 3.
     */
    @Override
    public int getGoalsRequired(long home, long away) {

        int required;

        if(away > home && home > 0) {
            // Good now
            required = 0;
        } else if(away > home && ((away - home) > 1) && home == 0) {
            // Home team still needs to score
            required = 1;
        } else if (away == home && away > 0) {
            // One more away goal needed
            required = 1;
        } else if (away == 1 && home == 0) {
            // Home team needs to score and away team needs another
            required = 2;
        } else if (home == 0 && away == 0) {
            // may as well put a memorial because
            required = 3;
        } else {
            // We came close last time but its not looking good
            required = (int)(home - away + 1);
        }

        return required;
    }


}
