/*
 * Carries one match's data (ids, date, kickoff, teams, scores, minutes played and state) and lets
 * it travel between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * must write and read fields in the same order, because a Parcel stores no field names. CREATOR is
 * what the framework uses to rebuild an object. Equality and hashing use only fixtureId, so two
 * objects with the same id but different scores count as equal.
 */
package com.velsalia.accabuddy;

import android.os.Parcel;
import android.os.Parcelable;

public class Fixture implements Parcelable {

	private long 		fixtureId;
	private long		competitionId;
	private String  	matchId;
	private long		matchDate;
	private long		kickoffTime;
	private String 		homeTeam;
	private long 		homeScore;
	private String 		awayTeam;
	private long 		awayScore;
	private String 		playTime;		// Minutes played
	private MatchState	matchState;

	// Constructor
	public Fixture() {
		// Starts with empty strings rather than null, so a fresh object can be written to a Parcel
		// and printed without nulls.
		this.fixtureId = 0;
		this.competitionId = 0;
		this.matchId = "";
		this.matchDate = 0;
		this.kickoffTime = 0;
		this.homeTeam = "";
		this.homeScore = 0;
		this.awayTeam = "";
		this.awayScore = 0;
		this.playTime = "";
		this.matchState = MatchState.MATCH_NOT_STARTED;
	}

	// Constructor from Parcel class
	public Fixture(Parcel in) {
    	// Reads follow the exact order used by writeToParcel; swapping two of the longs would
    	// silently swap their values.
    	this.fixtureId = in.readLong();
    	this.competitionId = in.readLong();
    	this.matchId = in.readString();
    	this.matchDate = in.readLong();
    	this.kickoffTime = in.readLong();
    	this.homeTeam = in.readString();
    	this.homeScore = in.readLong();
    	this.awayTeam = in.readString();
    	this.awayScore = in.readLong();
    	this.playTime = in.readString();
    	// valueOf throws IllegalArgumentException unless the string is a MatchState constant name,
    	// which writeToParcel writes.
    	this.matchState = MatchState.valueOf(in.readString());
	}

    /**
     * The framework finds this static field by its name, CREATOR, to build Fixtures from a Parcel;
     * newArray supports arrays of them.
     */
    public static final Parcelable.Creator<Fixture> CREATOR = new Parcelable.Creator<Fixture>() {
    	public Fixture createFromParcel(Parcel in) {
    		return new Fixture(in);
    	}

    	public Fixture[] newArray(int size) {
    		return new Fixture[size];
    	}
    };

    @Override
    public int describeContents() { 
    	// Zero because no file descriptors are written.
    	return 0; 
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    	// Writes in the same order that the Parcel constructor reads.
    	out.writeLong(fixtureId);
    	out.writeLong(competitionId);
    	out.writeString(matchId);
    	out.writeLong(matchDate);
    	out.writeLong(kickoffTime);
    	out.writeString(homeTeam);
    	out.writeLong(homeScore);
    	out.writeString(awayTeam);
    	out.writeLong(awayScore);
    	out.writeString(playTime);
    	// matchState must not be null here, or name throws NullPointerException.
    	out.writeString(matchState.name());
    }
	
    public long getId() {
		return fixtureId;
	}

	public void setId(long id) {
		this.fixtureId = id;
	}

	public long getCompetition_id() {
		return competitionId;
	}

	public void setCompetition_id(long competition_id) {
		this.competitionId = competition_id;
	}

	public String getMatch_id() {
		return matchId;
	}

	public void setMatch_id(String matchid) {
		this.matchId = matchid;
	}

	public long getMatchdate() {
		return matchDate;
	}

	public void setMatchdate(long matchdate) {
		this.matchDate = matchdate;
	}

	public long getKickofftime() {
		return kickoffTime;
	}

	public void setKickofftime(long kickofftime) {
		this.kickoffTime = kickofftime;
	}

	public String getHometeam() {
		return homeTeam;
	}

	public void setHometeam(String hometeam) {
		this.homeTeam = hometeam;
	}

	public long getHomescore() {
		return homeScore;
	}

	public void setHomescore(long homescore) {
		this.homeScore = homescore;
	}

	public String getAwayteam() {
		return awayTeam;
	}

	public void setAwayteam(String awayteam) {
		this.awayTeam = awayteam;
	}

	public long getAwayscore() {
		return awayScore;
	}

	public void setAwayscore(long awayscore) {
		this.awayScore = awayscore;
	}

	public String getPlaytime() {
		return playTime;
	}

	public void setPlaytime(String playtime) {
		this.playTime = playtime;
	}

	public MatchState getMatchstate() {
		return matchState;
	}

	public void setMatchstate(MatchState matchstate) {
		this.matchState = matchstate;
	}

	@Override
	public String toString() {
		// For example, home "A" and away "B" give "A v B".
		return homeTeam + " v " + awayTeam;
	  
	}
	
	// Unique on fixture ID
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit id into 32 bits by XORing its high half into its low half; with result
		// starting at 1, an id of 5 gives 31 * 1 + 5 = 36.
		result = prime * result + (int) (fixtureId ^ (fixtureId >>> 32));
		return result;
	}

	
	// Unique on fixture ID
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		Fixture other = (Fixture) obj;
		// Only the id is compared, matching hashCode, so equal objects always hash alike.
		if (fixtureId != other.fixtureId)
			return false;
		return true;
	}

}
