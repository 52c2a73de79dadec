/*
 * Checks what each MatchOutcome gives at chosen scores, driven by compact string tables. check
 * splits a table on ", ", parses the score before '=' into home and away goals, and compares the
 * rest with the first letter of the status name, a space and the goals-required count. The tests
 * group the outcomes into plain results, both-teams-to-score variants, overs and unders.
 */
package com.velsalia.accabuddy;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Each outcome's status and goals required at its boundary scores. A table entry reads
 * "home-away=STATUS goals", the status as G, Y, R.
 */
public class OutcomeRulesTest {

	private static void check(MatchOutcome outcome, String table) {
		for (String entry : table.split(", ")) {
			String[] score = entry.substring(0, entry.indexOf('=')).split("-");
			long home = Long.parseLong(score[0]);
			long away = Long.parseLong(score[1]);
			String expected = entry.substring(entry.indexOf('=') + 1);
			// Only the first letter of the status name is compared; e.g. DRAW at 1-0 must give "Y
			// 1": a status starting with Y and one goal required.
			String actual = outcome.getOutcomeStatus(home, away).name().charAt(0) + " " + outcome.getGoalsRequired(home, away);
			assertEquals(outcome.name() + " at " + home + "-" + away, expected, actual);
		}
	}

	@Test
	public void results() {
		check(MatchOutcome.DRAW, "0-0=G 0, 2-2=G 0, 1-0=Y 1, 0-1=Y 1, 2-0=R 2, 1-4=R 3");
		check(MatchOutcome.HOME_WIN, "1-0=G 0, 0-0=Y 1, 2-2=Y 1, 0-1=R 2, 1-3=R 3");
		check(MatchOutcome.AWAY_WIN, "0-1=G 0, 0-0=Y 1, 1-1=Y 1, 1-0=R 2, 3-1=R 3");
	}

	@Test
	public void bothTeamsToScore() {
		check(MatchOutcome.BTTS, "1-1=G 0, 3-1=G 0, 1-0=Y 1, 0-2=Y 1, 0-0=R 2");
		check(MatchOutcome.HBTS, "2-1=G 0, 2-0=Y 1, 1-1=Y 1, 1-0=R 2, 0-0=R 3, 0-1=R 2, 1-3=R 3");
		check(MatchOutcome.ABTS, "1-2=G 0, 0-2=Y 1, 1-1=Y 1, 0-1=R 2, 0-0=R 3, 1-0=R 2, 3-1=R 3");
	}

	@Test
	public void overs() {
		check(MatchOutcome.PP5, "0-0=Y 1, 1-0=G 0, 0-3=G 0");
		check(MatchOutcome.P1P5, "0-0=R 2, 0-1=Y 1, 1-1=G 0, 3-1=G 0");
		check(MatchOutcome.P2P5, "0-0=R 3, 1-0=R 2, 1-1=Y 1, 2-1=G 0");
		check(MatchOutcome.P3P5, "2-0=R 2, 2-1=Y 1, 2-2=G 0, 5-0=G 0");
		check(MatchOutcome.P4P5, "2-1=R 2, 2-2=Y 1, 3-2=G 0");
	}

	@Test
	public void undersAreLostForGoodAndNeedNoGoals() {
		// Each R entry here expects 0 goals required, so once an under is lost the count stays 0
		// rather than rising.
		check(MatchOutcome.MP5, "0-0=G 0, 0-1=R 0");
		check(MatchOutcome.M1P5, "1-0=G 0, 1-1=R 0");
		check(MatchOutcome.M2P5, "2-0=G 0, 2-1=R 0");
		check(MatchOutcome.M3P5, "2-1=G 0, 2-2=R 0, 4-0=R 0");
		check(MatchOutcome.M4P5, "2-2=G 0, 3-2=R 0");
	}
}
