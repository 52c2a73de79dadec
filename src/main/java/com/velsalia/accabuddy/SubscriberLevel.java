/*
 * Lists subscriber levels, each pairing a full and a short string resource id that are turned into
 * text through the app context each time they are asked for.
 */
package com.velsalia.accabuddy;

public enum SubscriberLevel {

	NO_SUBS(R.string.subs_level_nosubs, R.string.subs_level_nosubs_short), SUBS_STANDARD(
			R.string.subs_level_standard_subs,
			R.string.subs_level_standard_subs_short);

	private int nameResId;
	private int shortNameResId;

	private SubscriberLevel(int name, int shortName) {
		this.nameResId = name;
		this.shortNameResId = shortName;
	}

	@Override
	public final String toString() {
		// Gives the full name, which the subscription screen shows as the current level.
		return AccaBuddy.getContext().getString(nameResId);
	}
	
	public final String toShortString() {
		return AccaBuddy.getContext().getString(shortNameResId);
	}

}
