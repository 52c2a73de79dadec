package com.velsalia.accabuddy;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.robolectric.RuntimeEnvironment;

/** Helpers the tests share: app state, today's data, the main looper. */
final class TestSupport {

	static final DateTimeZone LONDON = DateTimeZone.forID("Europe/London");

	private TestSupport() {
	}

	/** Info is a process-wide singleton: drop it so each test loads its own. */
	static void resetInfo() throws Exception {
		Field instance = Info.class.getDeclaredField("inf_instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** Runs what is queued on the main thread: broadcasts, fragment transactions. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Start of today in London, the key fixtures are stored under */
	static long today() {
		return new LocalDate(LONDON).toDateTimeAtStartOfDay(LONDON).getMillis();
	}

	/** Stores a fixture kicking off today at the given London hour, in the given state and score */
	static Fixture fixture(String compCode, String home, String away, int hour, MatchState state, long homeScore,
			long awayScore) {
		return fixture(compCode, home, away, today(), today() + hour * 3600000L, state, homeScore, awayScore);
	}

	/** Stores a fixture; its match id is built as the feeds build it, with the team names as ids */
	static Fixture fixture(String compCode, String home, String away, long matchDate, long kickoff, MatchState state,
			long homeScore, long awayScore) {
		ScheduleDataSource schedule = new ScheduleDataSource(RuntimeEnvironment.getApplication());
		schedule.open();
		Region region = schedule.getRegionByCode("ENG");
		if (region == null)
			region = schedule.createRegion("England", "ENG");
		Competition competition = schedule.getCompetitionByCode(compCode);
		if (competition == null)
			competition = schedule.createCompetition(compCode + " League", region.getId(), compCode);
		String matchId = compCode + new LocalDate(matchDate, LONDON).toString("yyyyMMdd") + "-" + home + "-" + away;
		Fixture fixture = schedule.createFixture(competition.getId(), matchId, matchDate, kickoff, home, homeScore,
				away, awayScore, "0", state);
		schedule.close();
		return fixture;
	}

	static Fixture fixture(String home, String away) {
		return fixture("PL", home, away, 15, MatchState.MATCH_NOT_STARTED, 0, 0);
	}

	static Acca acca(String name) {
		AccaDataSource accas = new AccaDataSource(RuntimeEnvironment.getApplication());
		accas.open();
		Acca acca = accas.createAcca(name);
		accas.close();
		return acca;
	}

	static Pick pick(Acca acca, Fixture fixture, MatchOutcome outcome) {
		PickDataSource picks = new PickDataSource(RuntimeEnvironment.getApplication());
		picks.open();
		Pick pick = picks.createPick(acca.getId(), fixture.getId(), outcome);
		picks.close();
		return pick;
	}

	static int countPicks(Acca acca) {
		PickDataSource picks = new PickDataSource(RuntimeEnvironment.getApplication());
		picks.open();
		int count = picks.countPicks(acca);
		picks.close();
		return count;
	}
}
