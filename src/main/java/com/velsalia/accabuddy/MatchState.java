/*
 * Lists match phases, each with full and short string resource ids that are resolved through the
 * application context when displayed.
 */
package com.velsalia.accabuddy;

public enum MatchState {
    MATCH_NOT_STARTED(R.string.match_state_not_started, R.string.match_state_not_started_short),
    MATCH_POSTPONED(R.string.match_state_postponed, R.string.match_state_postponed_short ),
    MATCH_STARTED_1H(R.string.match_state_started_1h, R.string.match_state_started_1h_short),
    MATCH_STARTED_HT(R.string.match_state_started_ht, R.string.match_state_started_ht_short),
    MATCH_STARTED_2H(R.string.match_state_started_2h, R.string.match_state_started_2h_short),
    MATCH_STARTED_ET(R.string.match_state_started_et, R.string.match_state_started_et_short),
    MATCH_ENDED(R.string.match_state_ended, R.string.match_state_ended_short),
    MATCH_INTERRUPTED(R.string.match_state_interrupted, R.string.match_state_interrupted_short),
    MATCH_ABANDONED(R.string.match_state_abandoned, R.string.match_state_abandoned_short),
    MATCH_STATE_UKN(R.string.match_state_unknown, R.string.match_state_unknown_short);

    private MatchState (int label, int shortLabel) {
        this.label = label;
        this.shortLabel = shortLabel;
    }

    @Override
	public final String toString() {
        // The text is looked up on every call, so printing a constant shows its localised label
        // rather than its enum name.
        return AccaBuddy.getContext().getString(this.label);
    }

	public final String toShortString() {
        return AccaBuddy.getContext().getString(this.shortLabel);
    }

    private int label;
    private int shortLabel;
}
