package com.velsalia.accabuddy;

import unnamed.OutcomeStrategy;

/**
 * Pick: draw.
 */
public class OutcomeDraw extends OutcomeStrategy {
    public OutcomeDraw() {
        super();
        setMinSubsLevel(SubscriberLevel.NO_SUBS);
    }

    @Override
    public PickStatus getOutcomeStatus(long home, long away) {

        // A one-goal gap is YELLOW since a single goal levels it. Wider gaps are RED.
        if(home == away) {
            //Current score is our prediction
            return PickStatus.GREEN;
        } else if(Math.abs(home - away) == 1) {
            //A goal one way or other and its kaput
            return  PickStatus.YELLOW;
        } else {
            //may as well unplug the tv
            return PickStatus.RED;
        }
    }

    /**
     * Zero when level, otherwise the goal difference the trailing side must score, e.g. 3-1 needs
     * 2.
     */
    @Override
    public int getGoalsRequired(long home, long away) {

        if (home == away) {
          //goal in either direction kills us
          return 0;
        } else if (Math.abs(home - away) == 1) {
            //Not a bad spot to be but gotta take care
            return 1;
        } else {
            //More than one goal, not such a bad carry on now most likely
            return (int)Math.abs(home - away);
        }
    }
}
