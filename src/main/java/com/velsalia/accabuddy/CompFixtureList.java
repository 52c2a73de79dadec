package com.velsalia.accabuddy;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

public class CompFixtureList {

	// list of fixtures in this competition
	private List<Fixture> fixtures = new ArrayList<Fixture>();
	
	private Competition competition;
	
	private Context context = null;

	public CompFixtureList(Context context, Competition competition) {
		// creates a fixture list for the specified competition in the passed context
		
		trcLog(AccaBuddy.getTracePrefix(this) + "<");

		// save copy of creating context and competition
		this.context = context;
		this.competition = competition;

		// get UK time zone for fixture selection
		DateTimeZone gmtTz = DateTimeZone.forID("Europe/London");   
	    LocalDate runDate = new LocalDate(gmtTz);
	    
	    // pad days from run date to add to list of new competitions
	    runDate.plusDays(1);
	    long runDateStamp =  runDate.toDateTimeAtStartOfDay(gmtTz).getMillis();
	    
	    // get data source handler for data access
	    ScheduleDataSource fixtureDataSource = new ScheduleDataSource(context);
	  	fixtureDataSource.open();
	  	
	  	// get fixtures for the passed competition from the run date
	  	this.fixtures = fixtureDataSource.getFixturesForCompetitionAndDate(competition, runDateStamp); 		
	  	fixtureDataSource.close();

	  	int fxtCount = fixtures.size();
	  	
	  	trcLog(AccaBuddy.getTracePrefix(this) + "Found " + fxtCount + " fixtures for " + this.competition.getName());
	   	trcLog(AccaBuddy.getTracePrefix(this) + "<");
		
	}

	public Competition getCompetition() {
		return competition;
	}

	
	public List<Fixture> getFixtures() {
		return this.fixtures;
	}

	public int getFixtureCount() {
		return this.fixtures.size();
	}

	public void dumpList() {
		trcLog(AccaBuddy.getTracePrefix(this) + "Dumping object list for: " + this.getCompetition().getName());

		for (Fixture fixture : fixtures) {
			trcLog(AccaBuddy.getTracePrefix(this) + fixture.toString());
		} 
		trcLog(AccaBuddy.getTracePrefix(this) + "Fixture count: " + fixtures.size());	
	}

	/** trace output hook; messages are built but not written */
	private static void trcLog(String message) {
	}
}
