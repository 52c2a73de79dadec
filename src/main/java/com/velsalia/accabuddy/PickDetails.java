/*
 * Row model for the pick list. PickDisplayAdapter fills its display strings (kick-off or play
 * time, team names, score, short prediction) along with the Pick, its Fixture and the pick's
 * status, then reads them back when drawing each row. Strings start empty and status starts
 * NEUTRAL, so an unfilled row shows blank text on the neutral colour.
 */
package com.velsalia.accabuddy;

public class PickDetails
{
    private String matchtime    = "";
    private String hometeam     = "";
    private String score        = "";
    private String awayteam     = "";
    private String prediction   = "";
    private Pick   pick         = null;
    private Fixture fixture     = null;
    private PickStatus status   = PickStatus.NEUTRAL;
    
	public String getMatchtime() 
	{
		return matchtime;
	}
	public void setMatchtime(String matchTime) 
	{
		this.matchtime = matchTime;
	}
	public String getHometeam() 
	{
		return hometeam;
	}
	public void setHometeam(String hometeam) 
	{
		this.hometeam = hometeam;
	}
	public String getScore() 
	{
		return score;
	}
	public void setScore(String score) 
	{
		this.score = score;
	}
	public String getAwayteam() 
	{
		return awayteam;
	}
	public void setAwayteam(String awayteam) 
	{
		this.awayteam = awayteam;
	}
	public String getPrediction()
	{
		return prediction;
	}
	public void setPrediction(String prediction)
	{
		this.prediction = prediction;
	}
	public Pick getPick()
	{
		return (pick);
	}
	public void setPick(Pick pick)
	{
		this.pick = pick;
	}
	public Fixture getFixture()
	{
		return (fixture);
	}
	public void setFixture(Fixture fixture)
	{
		this.fixture = fixture;
	}
	public PickStatus getStatus() 
	{
		return status;
	}
	public void setStatus(PickStatus status) 
	{
		this.status = status;
	}
}
