/*
 * Lists the pick types for a match; each constant pairs full and short string resource ids with a
 * strategy object that scores a live scoreline. Status, goals-required and
 * minimum-subscriber-level calls are delegated to that strategy. One strategy instance per
 * constant is built at class initialisation and shared by every use.
 */
package com.velsalia.accabuddy;

import unnamed.OutcomeStrategy;

public enum MatchOutcome {
    DRAW(R.string.pick_match_outcome_draw, R.string.pick_match_outcome_draw_short, new OutcomeDraw()),
    HOME_WIN(R.string.pick_match_outcome_home_win, R.string.pick_match_outcome_home_win_short, new OutcomeHomeWin()),
    AWAY_WIN(R.string.pick_match_outcome_away_win, R.string.pick_match_outcome_away_win_short, new OutcomeAwayWin()),
    BTTS(R.string.pick_match_outcome_btts, R.string.pick_match_outcome_btts_short, new OutcomeBTTS()),
    HBTS(R.string.pick_match_outcome_hbts, R.string.pick_match_outcome_hbts_short, new OutcomeHBTS()),
    ABTS(R.string.pick_match_outcome_abts, R.string.pick_match_outcome_abts_short, new OutcomeABTS()),
    PP5(R.string.pick_match_outcome_p5, R.string.pick_match_outcome_p5_short, new OutcomePP5()),
    P1P5(R.string.pick_match_outcome_p1p5, R.string.pick_match_outcome_p1p5_short, new OutcomeP1P5()),
    P2P5(R.string.pick_match_outcome_p2p5, R.string.pick_match_outcome_p2p5_short, new OutcomeP2P5()),
    P3P5(R.string.pick_match_outcome_p3p5, R.string.pick_match_outcome_p3p5_short, new OutcomeP3P5()),
    P4P5(R.string.pick_match_outcome_p4p5, R.string.pick_match_outcome_p4p5_short, new OutcomeP4P5()),
    MP5(R.string.pick_match_outcome_mp5, R.string.pick_match_outcome_mp5_short, new OutcomeMP5()),
    M1P5(R.string.pick_match_outcome_m1p5, R.string.pick_match_outcome_m1p5_short, new OutcomeM1P5()),
    M2P5(R.string.pick_match_outcome_m2p5, R.string.pick_match_outcome_m2p5_short, new OutcomeM2P5()),
    M3P5(R.string.pick_match_outcome_m3p5, R.string.pick_match_outcome_m3p5_short, new OutcomeM3P5()),
    M4P5(R.string.pick_match_outcome_m4p5, R.string.pick_match_outcome_m4p5_short, new OutcomeM4P5());

    /**
     * label and shortLabel are string resource ids, resolved only when text is requested.
     */
    private MatchOutcome (int label, int shortLabel, OutcomeStrategy strategy) {
        this.label = label;
        this.shortLabel = shortLabel;
        this.strategy = strategy;
    }

    @Override
	public final String toString() {
        // Resolved through AccaBuddy.getContext() on every call; because toString is overridden,
        // any code that prints a constant shows its label, not its name.
        return AccaBuddy.getContext().getString(this.label);
    }

	public final String toShortString() {
        return AccaBuddy.getContext().getString(this.shortLabel);
    }

    /**
     * Example: HOME_WIN at 2-1 goes to OutcomeHomeWin, which returns GREEN.
     */
    public final PickStatus getOutcomeStatus(long home, long away) {
        return strategy.getOutcomeStatus(home, away);
    }

    public final int getGoalsRequired(long home, long away) {
        return strategy.getGoalsRequired(home, away);
    }

    public final SubscriberLevel getMinSubsLevel() {
        return strategy.getMinSubsLevel();
    }

    private int label;
    private int shortLabel;

    private OutcomeStrategy strategy;
}
