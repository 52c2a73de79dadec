package com.velsalia.accabuddy;

// callback notified when a fixture is selected
public interface CompFxtAdapter$FixtureSelectedCallback {
	public void onFixtureSelected(Fixture fixture);
}
