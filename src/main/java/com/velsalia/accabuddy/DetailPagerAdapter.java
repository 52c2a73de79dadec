/*
 * Feeds a ViewPager from a list of fragments built by its caller: getItem returns the list entry
 * at a position and getCount returns the list size, so list order is page order.
 */
package com.velsalia.accabuddy;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.ListFragment;

import java.util.List;

public class DetailPagerAdapter extends FragmentStatePagerAdapter {

	List<ListFragment> fragments;

	// Constructor 
	public DetailPagerAdapter(FragmentManager fm, List<ListFragment> fragments) {
		super(fm);
		// Held by reference, so later changes to the caller's list change the pages.
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
