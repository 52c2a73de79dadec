/*
 * Stores and reads football schedule data in an SQLite database held in three tables: regions,
 * competitions that point to a region through regionid, and fixtures that point to a competition
 * through compid. Callers must call open() before any data method and close() when done, since
 * those methods use the handle that open() sets. Each query turns cursor rows into objects through
 * a cursorTo helper that reads columns by position. The region and competition lookups by date are
 * built on getFixturesForDate. Writes can be grouped by calling startTx, commitTx and endTx in
 * that order.
 */
package com.velsalia.accabuddy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ScheduleDataSource {

	// Database fields
	private SQLiteDatabase database;
	/**
	 * Creates and opens the database; close() goes through this helper rather than through
	 * database.
	 */
	private DBHelper dbHelper;
	/**
	 * The order here must match the indices read in cursorToRegion: _id at 0, name at 1, shortcode
	 * at 2.
	 */
	private String[] regionColumns = {"_id",
			"name", "shortcode"};
	/**
	 * The order here must match cursorToCompetition: _id at 0, regionid at 1, name at 2, shortcode
	 * at 3.
	 */
	private String[] competitionColumns = { "_id",
			"regionid", "name", "shortcode" };
	/**
	 * These eleven positions match cursorToFixture's indices 0 to 10, so adding or reordering a
	 * column here needs the same change there.
	 */
	private String[] fixtureColumns = { "_id",
            "compid",
            "matchid",
            "matchdate",
            "kickofftime",
            "hometeam",
            "homescore",
            "awayteam",
            "awayscore",
            "playtime",
            "matchstate" };

	/**
	 * Only builds the helper; no database is opened until open() is called.
	 */
	public ScheduleDataSource(Context context) {
        this.dbHelper = new DBHelper(context);
	}

	// Open the database for writing
	public void open() {
		// Sets the handle that every query and write below uses, so calling them before this fails
		// on a null database.
		database = dbHelper.getWritableDatabase();
	}

	// Close the database
	public void close() {
		// Closing the helper closes the database it opened, so open() must be called again before
		// further use.
		dbHelper.close();
	}

	// Create a new region entity
	public Region createRegion(String name, String shortcode) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("shortcode", shortcode);
        
		// insert returns the new row's _id, which is used to read the row back so the returned
		// Region carries its generated id.
		long insertId = database.insert("Region_Table", null, values);
		Cursor cursor = database.query("Region_Table",
				regionColumns, "_id = " + insertId, null,
				null, null, null);
		cursor.moveToFirst();
		Region region = cursorToRegion(cursor);
		cursor.close();
		String tracePrefix = AccaBuddy.getTracePrefix(this);
		Log.i(tracePrefix, "Region created - " + region.getName() + ", " + region.getShortcode() + ".");
		return region;
	}

	// Delete a region
	public void deleteRegion(Region region) {
		long id = region.getId();
		// Only the region row is removed; competitions that refer to it through regionid stay in
		// Competition_Table.
		database.delete("Region_Table", "_id = " + id, null);
	}

	// Get all of the regions
	public List<Region> getAllRegions() {
		List<Region> regions = new ArrayList<Region>();

		Cursor cursor = database.query("Region_Table",
				regionColumns, null, null, null, null, null);
		// An empty table gives a count of 0 and an empty list, so the cursor is only walked when
		// rows exist.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Region region = cursorToRegion(cursor);
				regions.add(region);
				cursor.moveToNext();
			}
		}
		// Make sure to close the cursor
		cursor.close();
		return regions;
	}

	public Region getRegion(long id) {
		Region region = null;
		Cursor cursor = database.query("Region_Table",
				regionColumns, "_id = " + id, null, null, null,
				null);
		// Returns null when no row has this _id.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			region = cursorToRegion(cursor);
		}
		cursor.close();
		return region;
	}

	public Region getRegionByCode(String shortcode) {
		Region region = null;
		// The shortcode is bound as a parameter, and String.valueOf turns a null shortcode into
		// the text "null".
		Cursor cursor = database.query("Region_Table",
				regionColumns, "shortcode = ?", new String[] { String.valueOf(shortcode) }, null, null,
				null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			region = cursorToRegion(cursor);
		}
		cursor.close();
		return region;
	}
	
	public List<Region> getRegionsForFixtureDate(long matchDate) {
		List<Region> regions = new ArrayList<Region>();

		// Get the fixtures on the date to look up their regions
		List<Fixture> fixturesOnDate = getFixturesForDate(matchDate);

		// Each fixture on the date costs two lookups, fixture to competition and then competition
		// to region. A region is added only when contains, which compares with equals, does not
		// already find it, so the list follows the order in which regions first appear among the
		// fixtures.
		for (Fixture fixture : fixturesOnDate) {
			Competition competition = getCompetition(fixture.getCompetition_id());
			Region region = getRegion(competition.getRegion_id());
			if (!regions.contains(region)) {
				regions.add(region);
			}
		}

		return regions;
	}
	
	/**
	 * Reads by column index, so the cursor must have been queried with regionColumns.
	 */
	private static Region cursorToRegion(Cursor cursor) {
		Region region = new Region();
		region.setId(cursor.getLong(0));
		region.setName(cursor.getString(1));
		region.setShortcode(cursor.getString(2));
		return region;
	}
	
	// Create a new competition entity
	public Competition createCompetition(String name, long regionId, String shortcode) {
		ContentValues values = new ContentValues();
		values.put("name", name);
        values.put("regionid", regionId);
        values.put("shortcode", shortcode);
		// Reads the new row back by its generated _id so the returned Competition holds the stored
		// values and id.
		long insertId = database.insert("Competition_Table", null, values);
		Cursor cursor = database.query("Competition_Table",
				competitionColumns, "_id = " + insertId, null,
				null, null, null);
		cursor.moveToFirst();
		Competition competition = cursorToCompetition(cursor);
		cursor.close();
		String tracePrefix = AccaBuddy.getTracePrefix(this);
		Log.i(tracePrefix, "Competition created - " + competition.getName() + ", " + competition.getShortcode());
		return competition;
	}

	// Delete a competition
	public void deleteCompetition(Competition competition) {
		long id = competition.getId();
		// Fixtures that refer to this competition through compid stay in Fixture_Table.
		database.delete("Competition_Table", "_id = " + id, null);
	}

	// Get all of the competitions
	public List<Competition> getAllCompetitions() {
		List<Competition> competitions = new ArrayList<Competition>();

		Cursor cursor = database.query("Competition_Table",
				competitionColumns, null, null, null, null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Competition competition = cursorToCompetition(cursor);
				competitions.add(competition);
				cursor.moveToNext();
			}
		}
		// Make sure to close the cursor
		cursor.close();
		return competitions;
	}

	// Get a list of all the competitions for a given region
	public List<Competition> getCompetitionsForRegion(Region region) {
		List<Competition> competitions = new ArrayList<Competition>();
		
		// Matches on the numeric regionid taken from the Region object, not on its shortcode.
		Cursor cursor = database.query("Competition_Table",
		        competitionColumns, 
				"regionid = " + region.getId(), 
				null,
		        null, 
				null, 
				null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Competition competition = cursorToCompetition(cursor);
				competitions.add(competition);
				cursor.moveToNext();
			}
		}
		// Make sure to close the cursor
		cursor.close();
		return competitions;
	}
	
	public Competition getCompetition(long id) {
		Competition competition = null;
		Cursor cursor = database.query("Competition_Table",
				competitionColumns, "_id = " + id, null, null, null,
				null);
		// Returns null when no row has this _id.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			competition = cursorToCompetition(cursor);
		}
		cursor.close();
		return competition;
	}

	// Get competition by shortcode
	public Competition getCompetitionByCode(String shortcode) {
		Competition competition = null;
		Cursor cursor = database.query("Competition_Table",
				competitionColumns, 
				"shortcode = ?", 
				new String[] { String.valueOf(shortcode) }, null, null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			competition = cursorToCompetition(cursor);
		}
		cursor.close();
		return competition;
	}
	
	// Get a list of all the competitions that have fixtures for a given date
	public List<Competition> getCompetitionsForFixtureDate(long matchDate) {
		List<Competition> competitions = new ArrayList<Competition>();

		// Get the fixtures on the date to look up their competitions
		List<Fixture> fixturesOnDate = getFixturesForDate(matchDate);

		// Keeps each competition the first time it appears among the date's fixtures, in fixture
		// order, at one lookup per fixture.
		for (Fixture fixture : fixturesOnDate) {
			Competition competition = getCompetition(fixture.getCompetition_id());
			if (!competitions.contains(competition)) {
				competitions.add(competition);
			}
		}

		return competitions;
	}

    // Get a list of all the competitions that have fixtures for a given date and region
    public List<Competition> getCompetitionsForRegionAndDate(Region region, long matchDate) {
        List<Competition> competitions = new ArrayList<Competition>();

        // Get the fixtures on the date to look up their competitions
        List<Fixture> fixturesOnDate = getFixturesForDate(matchDate);

        // Each fixture's competition is loaded, and the contains check comes first, so a
        // competition already kept is skipped before its region id is compared with the given
        // region's id.
        for (Fixture fixture : fixturesOnDate) {
            Competition competition = getCompetition(fixture.getCompetition_id());
            if (!competitions.contains(competition)) {
                if (competition.getRegion_id() == region.getId()) {
                    competitions.add(competition);
                }
            }
        }

        return competitions;
    }

	/**
	 * Reads by column index, so the cursor must have been queried with competitionColumns.
	 */
	private static Competition cursorToCompetition(Cursor cursor) {
		Competition competition = new Competition();
		competition.setId(cursor.getLong(0));
		competition.setRegion_id(cursor.getLong(1));
		competition.setName(cursor.getString(2));
		competition.setShortcode(cursor.getString(3));
		return competition;
	}

	// Create a new fixture entity
	public Fixture createFixture(long competition_id, 
			 String match_id, 
			 long matchdate,
			 long kickofftime,
			 String hometeam,
			 long homescore,
			 String awayteam,
			 long awayscore,
			 String playtime,
			 MatchState matchstate) {
		ContentValues values = new ContentValues();
		values.put("compid", competition_id);
		values.put("matchid", match_id);
		values.put("matchdate", matchdate);
		values.put("kickofftime", kickofftime);
		values.put("hometeam", hometeam);
		values.put("homescore", homescore);
		values.put("awayteam", awayteam);
		values.put("awayscore", awayscore);
		values.put("playtime", playtime);
		// The enum is stored by its name, and cursorToFixture turns it back with
		// MatchState.valueOf, so renaming a constant makes valueOf throw for rows stored under the
		// old name.
		values.put("matchstate", matchstate.name());
		// Reads the inserted row back by its generated _id so the returned Fixture carries it.
		long insertId = database.insert("Fixture_Table", null, values);
		Cursor cursor = database.query("Fixture_Table",
				fixtureColumns, "_id = " + insertId, null,
				null, null, null);
		cursor.moveToFirst();
		Fixture fixture = cursorToFixture(cursor);
		cursor.close();
		return fixture;
	}

	// Delete a fixture
	public void deleteFixture(Fixture fixture) {
		long id = fixture.getId();
		database.delete("Fixture_Table", "_id = " + id, null);
	}

	// Get all of the fixtures
	public List<Fixture> getAllFixtures() {
		List<Fixture> fixtures = new ArrayList<Fixture>();

		Cursor cursor = database.query("Fixture_Table",
				fixtureColumns, null, null, null, null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Fixture fixture = cursorToFixture(cursor);
				fixtures.add(fixture);
				cursor.moveToNext();
			}
		}
		// Make sure to close the cursor
		cursor.close();
		return fixtures;
	}

	// Get a single fixture by ID
	public Fixture getFixture(long id) {
		Fixture fixture = null;
		Cursor cursor = database.query("Fixture_Table",
				fixtureColumns, "_id = " + id, null, null, null,
				null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			fixture = cursorToFixture(cursor);
		}
		cursor.close();
		return fixture;
	}

	// Get fixture by match ID
	public Fixture getFixtureByMatchId(String medianetMatchId) {
		Fixture fixture = null;
		// Looks up by the external match id text, not the table's _id; if several rows share that
		// id, only the first row the query returns is used.
		Cursor cursor = database.query("Fixture_Table",
				fixtureColumns, 
				"matchid = ?", new String[] { String.valueOf(medianetMatchId) }, null, null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			fixture = cursorToFixture(cursor);
            String tracePrefix = AccaBuddy.getTracePrefix(this);
            Log.v(tracePrefix, "Fixture found " + fixture.toString() + ", MatchID: " + fixture.getMatch_id());
		} else {
            String tracePrefix = AccaBuddy.getTracePrefix(this);
            Log.v(tracePrefix, "Fixture not found");
        }
		cursor.close();
		return fixture;
	}

	// Get a list of all the fixtures for a given competition
	public List<Fixture> getFixturesForCompetition(Competition competition) {
		List<Fixture> fixtures = new ArrayList<Fixture>();
		
		Cursor cursor = database.query("Fixture_Table",
		        fixtureColumns, 
				"compid = " + competition.getId(), 
				null,
		        null, 
				null, 
				null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Fixture fixture = cursorToFixture(cursor);
				fixtures.add(fixture);
				cursor.moveToNext();
			}
		}
		// Make sure to close the cursor
		cursor.close();
		return fixtures;
	}
	
	// Get a list of all the fixtures for a given date
	public List<Fixture> getFixturesForDate(long matchDate) {
		List<Fixture> fixtures = new ArrayList<Fixture>();
		
		// Matches matchdate exactly, so callers must pass the same millisecond value that was
		// stored, not just any time within the day; countFixturesToday, for instance, passes the
		// London start-of-day instant.
		Cursor cursor = database.query("Fixture_Table",
		        fixtureColumns, 
				"matchdate = " + matchDate, 
				null,
		        null, 
				null, 
				null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Fixture fixture = cursorToFixture(cursor);
				fixtures.add(fixture);
				cursor.moveToNext();
			}
		}
		// Make sure to close the cursor
		cursor.close();
		return fixtures;
	}

	// Get a list of all the fixtures for a given competition and date
	public List<Fixture> getFixturesForCompetitionAndDate(Competition competition, long matchDate) {
		List<Fixture> fixtures = new ArrayList<Fixture>();
		
		Cursor cursor = database.query("Fixture_Table",
		        fixtureColumns, 
				"compid ='" + competition.getId() + 
				"' AND matchdate ='" + matchDate + "'", 
				null,
		        null, 
				null, 
				null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Fixture fixture = cursorToFixture(cursor);
				fixtures.add(fixture);
				cursor.moveToNext();
			}
		}
		// Make sure to close the cursor
		cursor.close();
		return fixtures;
	}

	/**
	 * Writes matchdate, kickofftime, homescore, awayscore, playtime and matchstate. Every row with the fixture's
	 * match id is updated, whatever its _id. The object passed in is returned as is, not re-read.
	 */
	public Fixture updateFixture(Fixture fixture) {
        String tracePrefix = AccaBuddy.getTracePrefix(this);
        Log.v(tracePrefix, "Updating fixture " + fixture.toString() + ", MatchID: " + fixture.getMatch_id());
		// Build the ContentValues to store fixture
		ContentValues values = new ContentValues();
		values.put("matchdate", fixture.getMatchdate());
		values.put("kickofftime", fixture.getKickofftime());
		values.put("homescore", fixture.getHomescore());
		values.put("awayscore", fixture.getAwayscore());
		values.put("playtime", fixture.getPlaytime());
		values.put("matchstate", fixture.getMatchstate().name());
		// rowsUpdated is 0 when no row has the match id; the count is only logged, so the caller
		// gets the fixture back either way.
		int rowsUpdated = database.update("Fixture_Table", 
				values, 
				"matchid = ?", 
				new String[] { String.valueOf(fixture.getMatch_id()) });
        Log.v(tracePrefix, "Rows updated:" + rowsUpdated);
		return fixture;
	}

	public int countFixtures() {
		int fixtureCount = 0;
		// Counts rows by fetching every fixture row and reading the cursor's count.
		Cursor cursor = database.query("Fixture_Table",
				fixtureColumns, null, null,
				null, null, null);
		fixtureCount = cursor.getCount();
		cursor.close();
		return fixtureCount;
	}
	
	// Count of fixtures today.
	public int countFixturesToday() {
        String tracePrefix = AccaBuddy.getTracePrefix(this);
		int fixtureCount = 0;

		// Dates are taken in London time, so today turns over at London midnight whatever the
		// device's zone is.
		DateTimeZone londonTZ = DateTimeZone.forID("Europe/London");
		DateTimeFormatter shortDtf = DateTimeFormat.forPattern("yyyyMMdd").withZone(londonTZ);
		LocalDate today = new LocalDate(londonTZ);
        Log.v(tracePrefix, "Current date : " + today.toString(shortDtf));

		// The key is the instant of London midnight in milliseconds. During summer time that
		// instant is 23:00 UTC of the previous day, so fixtures are counted only if they were
		// stored with this same value.
		long dbUtcMatchDate = today.toDateTimeAtStartOfDay(londonTZ).getMillis();

		Cursor cursor = database.query("Fixture_Table",
		        fixtureColumns, 
				"matchdate = " + dbUtcMatchDate, 
				null,
		        null, 
				null, 
				null);
		
		// The number of rows matching the day's key is the result.
		fixtureCount = cursor.getCount();
        
		cursor.close();
		
        Log.v(tracePrefix, fixtureCount
                + " fixtures for match day " + today.toString(shortDtf));
        Log.v(tracePrefix, "<");
		return fixtureCount;
	}
	
	//Purge old fixtures
	public void purgeOldFixtures() {
        String tracePrefix = AccaBuddy.getTracePrefix(this);

        // Query the database for all the available picks, loop over them
        // and store the matching fixture ID in a list so the fixtures can be excluded from the purge.
        PickDataSource pickSource = new PickDataSource(AccaBuddy.getContext());
        // Fixtures that any stored pick refers to are collected first so they survive the purge.
        pickSource.open();
        List<Pick> picks = pickSource.getAllPicks();
        pickSource.close();
        // Build list of fixture ID's to keep
        ArrayList<Long> fixtureIdsToKeep = new ArrayList<Long>();
        if(picks.size() > 0) {
            for(Pick pick:picks){
                fixtureIdsToKeep.add(Long.valueOf(pick.getFixture_id()));
            }
        }
		// Pull down all the fixtures from the DB
		List <Fixture> fixtures = getAllFixtures();
		if (fixtures.size() > 0) {
          DateTimeZone londonTZ = DateTimeZone.forID("Europe/London");
          DateTimeFormatter shortDtf = DateTimeFormat.forPattern("yyyyMMdd").withZone(londonTZ);
          // The cutoff is seven days before today in London, and isBefore is strict. With today
          // the 10th, the cutoff is the 3rd: a fixture on the 2nd is deleted unless it is picked,
          // and one on the 3rd is kept.
          LocalDate cutoffDate = LocalDate.now(londonTZ).minusDays(7);
          Log.v(tracePrefix, "Purge date : " + cutoffDate.toString(shortDtf));
          for(Fixture fixture:fixtures){
        	  // matchdate is read as milliseconds and turned into a London calendar date, so a
        	  // stored London start-of-day instant maps back to its own day.
        	  LocalDate fixtureMatchDate = new LocalDate(fixture.getMatchdate(), londonTZ);
              Log.v(tracePrefix, "Fixture date : " + fixtureMatchDate.toString(shortDtf));
        	  // If the fixture date is before todays date minus 7 days
        	  // And the fixture isn't in the pick store then delete
        	  if (fixtureMatchDate.isBefore(cutoffDate)) {
        		  // contains does a linear search over the picked ids, repeated for each fixture
        		  // older than the cutoff.
        		  if(!fixtureIdsToKeep.contains(fixture.getId())) {
                      Log.v(tracePrefix, "Deleting fixture : " + fixture.getMatch_id());
                      deleteFixture(fixture);
        		  }
        	  }
          } 
		}
        Log.v(tracePrefix, "<");
	}

	/**
	 * Reads by column index, so the cursor must have been queried with fixtureColumns; valueOf
	 * throws if the stored matchstate text is not a MatchState constant name.
	 */
	private static Fixture cursorToFixture(Cursor cursor) {
		Fixture fixture = new Fixture();
		fixture.setId(cursor.getLong(0));
		fixture.setCompetition_id(cursor.getLong(1));
		fixture.setMatch_id(cursor.getString(2));
		fixture.setMatchdate(cursor.getLong(3));
		fixture.setKickofftime(cursor.getLong(4));
		fixture.setHometeam(cursor.getString(5));
		fixture.setHomescore(cursor.getLong(6));
		fixture.setAwayteam(cursor.getString(7));
		fixture.setAwayscore(cursor.getLong(8));
		fixture.setPlaytime(cursor.getString(9));
		fixture.setMatchstate(MatchState.valueOf(cursor.getString(10)));
		return fixture;
	}
	
	public void startTx() {
		// Call these in the order startTx, writes, commitTx, then endTx.
		database.beginTransaction();
	}
	
	public void commitTx() {
		// Only marks the transaction as successful; nothing is committed until endTx runs.
		database.setTransactionSuccessful();
	}
	
	public void endTx() {
		// Commits if commitTx was called since startTx, otherwise rolls back the writes made since
		// then.
		database.endTransaction();
	}
	
	public void deleteSchedule() {
		// Empties all three tables with no filter; the three deletes apply together only if they
		// run between startTx and endTx.
		database.delete("Region_Table", null, null);
		database.delete("Competition_Table", null, null);
		database.delete("Fixture_Table", null, null);
	}
}
