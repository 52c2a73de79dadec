/*
 * Holds one prediction within an acca: its own id, the acca and fixture it points to, and the
 * predicted outcome. It also holds a match state, status and goals-required figure that
 * updatePickData derives from the fixture. PickDataSource fills only the id, acca, fixture and
 * outcome from a table row and then calls updatePickData, so the derived fields are never read
 * from the pick table. Equality and hashing use only the id.
 */
package com.velsalia.accabuddy;

public class Pick
{
	/*** Properties of a single pick */
	private long id = 0;
	private long accaId = 0;
	private long fixtureId = 0;
	private MatchOutcome outcome = MatchOutcome.DRAW;
	private MatchState state = MatchState.MATCH_NOT_STARTED;
	private PickStatus status = PickStatus.GREEN;
	private int goalsRequired = 0;

	/*** Getters/Setters */

	public long getId()
	{
		return id;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public long getAcca_id()
	{
		return accaId;
	}

	public void setAcca_id(long acca_id)
	{
		this.accaId = acca_id;
	}

	public long getFixture_id()
	{
		return fixtureId;
	}

	public void setFixture_id(long fixture_id)
	{
		this.fixtureId = fixture_id;
	}

	public MatchOutcome getOutcome()
	{
		return outcome;
	}

	public void setOutcome(MatchOutcome outcome)
	{
		this.outcome = outcome;
	}

	public MatchState getState()
	{
		return (this.state);
	}

	public void setState(MatchState matchstate)
	{
		this.state = matchstate;
	}

	public PickStatus getStatus()
	{
		return (this.status);
	}

	public void setStatus(PickStatus pickstatus)
	{
		this.status = pickstatus;
	}

	public int getGoalsReq()
	{
		return (goalsRequired);
	}

	public void setGoalsReq(int goals)
	{
		this.goalsRequired = goals;
	}

	/*** Updates the pick's match state, status and goals required from its fixture */
	public void updatePickData()
	{
		/* Get data source */
		ScheduleDataSource schDsource = new ScheduleDataSource(AccaBuddy.getContext());
		schDsource.open();
		Fixture dbFixture = schDsource.getFixture(this.fixtureId);
		schDsource.close();

		/* Update pick with fixture data */
		goalsRequired = 0;
		this.state = dbFixture.getMatchstate();
		// A postponed, abandoned or unknown match has no result to judge, so the pick turns
		// NEUTRAL with nothing required. Any other state, not started included, is judged by the
		// outcome from the current score, such as 0-0 before kickoff.
		if (
				(dbFixture.getMatchstate() == MatchState.MATCH_POSTPONED)
						|| (dbFixture.getMatchstate() == MatchState.MATCH_ABANDONED)
						|| (dbFixture.getMatchstate() == MatchState.MATCH_STATE_UKN)
				)
		{
			this.status = PickStatus.NEUTRAL;
			goalsRequired = 0;
		}
		else
		{
			this.status = this.outcome.getOutcomeStatus(dbFixture.getHomescore(), dbFixture.getAwayscore());
			goalsRequired = this.outcome.getGoalsRequired(dbFixture.getHomescore(), dbFixture.getAwayscore());
		}
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit id into an int by XOR of its high and low halves; for id 5 the result
		// is 31 * 1 + 5 = 36.
		result = prime * result + (int) (this.id ^ (this.id >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		if (getClass() != obj.getClass())
		{
			return false;
		}
		Pick other = (Pick) obj;
		if (this.id != other.id)
		{
			return false;
		}
		return true;
	}

}
