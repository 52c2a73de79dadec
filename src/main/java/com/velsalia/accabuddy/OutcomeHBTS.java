package com.velsalia.accabuddy;

import unnamed.OutcomeStrategy;

/**
 * Pick: the home team wins and the away team scores.
 */
public class OutcomeHBTS extends OutcomeStrategy {
    public OutcomeHBTS() {
        super();
        setMinSubsLevel(SubscriberLevel.NO_SUBS);
    }

    @Override
    public PickStatus getOutcomeStatus(long home, long away) {
        // Home ahead by exactly one with away on zero is RED: an away goal would level it, so two
        // more goals are needed.
        if(home > away && away > 0) {
            // Current score is in our dreams
            return PickStatus.GREEN;
        } else if(home > away && ((home - away) > 1) && away == 0) {
            // Home team is winning, is lower risk than equal
            return PickStatus.YELLOW;
        } else if(home == away && home > 0) {
            // Level and both teams have scored
            return PickStatus.YELLOW;
        } else {
            // In our nightmares, if the score is like this now our pick looks doomed
            return PickStatus.RED;
        }
    }

    /**
     * Example: at 1-2 the home side needs 2-1+1 = 2 goals. At 1-0 the pick needs 2 goals, and at
     * 0-0 it needs 3.
     */
    @Override
    public int getGoalsRequired(long home, long away) {

        int required;

        if(home > away && away > 0) {
            // Good now
            required = 0;
        } else if(home > away && ((home - away) > 1) && away == 0) {
            // Away team still needs to score
            required = 1;
        } else if (home == away && home > 0) {
            // One more home goal needed
            required = 1;
        } else if (home == 1 && away == 0) {
            // Away team needs to score and home team needs another
            required = 2;
        } else if (away == 0 && home == 0) {
            // may as well put a memorial because
            required = 3;
        } else {
            // We came close last time but its not looking good
            required = (int)(away - home + 1);
        }

        return required;
    }


}
