/*
 * Checks the figures an acca derives in updateAccaData from its picks' outcomes, match states and
 * scores. These are how many picks are correct, whether the full acca and the N-1 and N-2 folds
 * can still come in, and how many goals each needs. Each test adds picks through the pick helper,
 * calls updateAccaData once, then reads the getters.
 */
package com.velsalia.accabuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The summary the detail screen shows: matches correct, goals to bink, N-1 and N-2 folds. */
@RunWith(RobolectricTestRunner.class)
public class AccaSummaryTest {

	private Acca acca;
	/**
	 * Numbers the picks so each fixture gets its own team names, H1 v A1, H2 v A2 and so on. JUnit
	 * makes a new instance for each test, so it starts at 0 each time.
	 */
	private int game = 0;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetInfo();
		acca = TestSupport.acca("Summary");
	}

	/**
	 * Stores a PL fixture with the given state and score, and adds a pick of the given outcome on
	 * it to the acca.
	 */
	private void pick(MatchOutcome outcome, MatchState state, long home, long away) {
		game++;
		TestSupport.pick(acca, TestSupport.fixture("PL", "H" + game, "A" + game, 15, state, home, away), outcome);
	}

	@Test
	public void allGreenNeedsNoGoals() {
		pick(MatchOutcome.HOME_WIN, MatchState.MATCH_STARTED_2H, 2, 0);
		pick(MatchOutcome.DRAW, MatchState.MATCH_NOT_STARTED, 0, 0);
		pick(MatchOutcome.BTTS, MatchState.MATCH_ENDED, 1, 1);
		acca.updateAccaData();

		assertEquals(3, acca.getMatchesCorrect());
		assertTrue(acca.isBinkItPossible());
		assertEquals(0, acca.getBinkGoalsReq());
		// With three picks the N-1 fold holds 2 matches and the N-2 fold holds 1.
		assertEquals(2, acca.getN1Value());
		assertEquals(1, acca.getN2Value());
		assertEquals(0, acca.getN1GoalsReq());
	}

	@Test
	public void goalsAreSummedAndTheFoldsDropThePicksNeedingMost() {
		pick(MatchOutcome.HOME_WIN, MatchState.MATCH_STARTED_1H, 0, 2); // needs 3
		pick(MatchOutcome.DRAW, MatchState.MATCH_STARTED_1H, 1, 0); // needs 1
		pick(MatchOutcome.BTTS, MatchState.MATCH_STARTED_1H, 0, 0); // needs 2
		pick(MatchOutcome.PP5, MatchState.MATCH_STARTED_1H, 0, 0); // needs 1
		acca.updateAccaData();

		assertEquals(0, acca.getMatchesCorrect());
		// The goals needed add up, 3 + 1 + 2 + 1 = 7. N-1 drops the pick needing 3, leaving 4, and
		// N-2 also drops the one needing 2, leaving 2.
		assertEquals(7, acca.getBinkGoalsReq());
		assertEquals(4, acca.getN1GoalsReq());
		assertEquals(2, acca.getN2GoalsReq());
	}

	@Test
	public void lostPicksAreTheOnesAllowedToFail() {
		pick(MatchOutcome.MP5, MatchState.MATCH_STARTED_2H, 1, 0); // RED, no goal helps: lost
		pick(MatchOutcome.HOME_WIN, MatchState.MATCH_STARTED_1H, 0, 2); // needs 3
		pick(MatchOutcome.DRAW, MatchState.MATCH_STARTED_1H, 1, 0); // needs 1
		acca.updateAccaData();

		assertFalse(acca.isBinkItPossible());
		assertTrue(acca.isN1FoldPossible());
		// The lost pick uses up the N-1 fold's one allowed failure, so that fold needs 3 + 1 = 4.
		// N-2 can also drop the pick needing 3, leaving 1.
		assertEquals(4, acca.getN1GoalsReq());
		assertTrue(acca.isN2FoldPossible());
		assertEquals(1, acca.getN2GoalsReq());
	}

	@Test
	public void anEndedMatchNotGreenIsLostAndTwoLostLeaveOnlyTheN2Fold() {
		pick(MatchOutcome.HOME_WIN, MatchState.MATCH_ENDED, 0, 0); // YELLOW at full time: lost
		pick(MatchOutcome.AWAY_WIN, MatchState.MATCH_ENDED, 0, 1); // GREEN at full time
		pick(MatchOutcome.P2P5, MatchState.MATCH_STARTED_2H, 4, 0); // GREEN
		pick(MatchOutcome.M1P5, MatchState.MATCH_STARTED_2H, 1, 1); // RED, no goal helps: lost
		acca.updateAccaData();

		assertEquals(2, acca.getMatchesCorrect());
		assertFalse(acca.isBinkItPossible());
		assertFalse(acca.isN1FoldPossible());
		assertTrue(acca.isN2FoldPossible());
		assertEquals(0, acca.getN2GoalsReq());
	}

	@Test
	public void aPostponedMatchIsNeitherCorrectNorLost() {
		pick(MatchOutcome.HOME_WIN, MatchState.MATCH_POSTPONED, 0, 0);
		pick(MatchOutcome.DRAW, MatchState.MATCH_STARTED_1H, 2, 0); // RED, needs 2
		acca.updateAccaData();

		assertEquals(0, acca.getMatchesCorrect());
		assertTrue(acca.isBinkItPossible());
		assertEquals(2, acca.getBinkGoalsReq());
		// Dropping the one RED pick, which needs 2, leaves only the postponed match, and that
		// needs none.
		assertEquals(0, acca.getN1GoalsReq());
	}
}
