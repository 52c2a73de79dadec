package com.velsalia.accabuddy;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An accumulator: a named set of picks, one row of Acca_Table. Equality and hashing use only id.
 * updateAccaData loads the picks and works out the summary that DetailFragment shows.
 */
public class Acca implements Parcelable {

	private long id = 0;
	private String name = "";

	private List<Pick> picks = new ArrayList<Pick>();
	private int matchesCorrect = 0;
	/** Goals still needed with 0, 1 or 2 picks allowed to fail; -1 when that is no longer possible */
	private int binkGoalsReq = 0;
	private int n1GoalsReq = 0;
	private int n2GoalsReq = 0;

	public Acca() {
	}

	public Acca(Parcel in) {
		this.id = in.readLong();
		this.name = in.readString();
	}

	public static final Parcelable.Creator<Acca> CREATOR = new Parcelable.Creator<Acca>() {
		public Acca createFromParcel(Parcel in) {
			return new Acca(in);
		}

		public Acca[] newArray(int size) {
			return new Acca[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(id);
		out.writeString(name);
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** Reloads the picks, each refreshed from its fixture, and works out the summary */
	public void updateAccaData() {
		PickDataSource source = new PickDataSource(AccaBuddy.getContext());
		source.open();
		picks = source.getPicksforAcca(this);
		source.close();

		matchesCorrect = 0;
		for (Pick pick : picks) {
			if (pick.getStatus() == PickStatus.GREEN)
				matchesCorrect++;
		}
		binkGoalsReq = goalsRequired(0);
		n1GoalsReq = goalsRequired(1);
		n2GoalsReq = goalsRequired(2);
	}

	/**
	 * Goals the picks still need when the given number of them may fail, or -1 when more picks
	 * than that are lost. A pick is lost when it is RED and no goal can help it, or when its match
	 * ended and it isn't GREEN. Lost picks fail first, then the ones needing most goals.
	 */
	private int goalsRequired(int allowedToFail) {
		int lost = 0;
		List<Integer> goals = new ArrayList<Integer>();
		for (Pick pick : picks) {
			if ((pick.getStatus() == PickStatus.RED && pick.getGoalsReq() == 0)
					|| (pick.getState() == MatchState.MATCH_ENDED && pick.getStatus() != PickStatus.GREEN))
				lost++;
			else
				goals.add(pick.getGoalsReq());
		}
		if (lost > allowedToFail)
			return -1;
		Collections.sort(goals, Collections.reverseOrder());
		int sum = 0;
		for (int i = allowedToFail - lost; i < goals.size(); i++)
			sum += goals.get(i);
		return sum;
	}

	public int getMatchesCorrect() {
		return matchesCorrect;
	}

	public boolean isBinkItPossible() {
		return binkGoalsReq >= 0;
	}

	public int getBinkGoalsReq() {
		return binkGoalsReq;
	}

	public int getN1Value() {
		return picks.size() - 1;
	}

	public boolean isN1FoldPossible() {
		return n1GoalsReq >= 0;
	}

	public int getN1GoalsReq() {
		return n1GoalsReq;
	}

	public int getN2Value() {
		return picks.size() - 2;
	}

	public boolean isN2FoldPossible() {
		return n2GoalsReq >= 0;
	}

	public int getN2GoalsReq() {
		return n2GoalsReq;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public int hashCode() {
		return 31 + (int) (id ^ (id >>> 32));
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		return id == ((Acca) obj).id;
	}
}
