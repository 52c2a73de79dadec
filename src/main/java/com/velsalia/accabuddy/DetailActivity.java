package com.velsalia.accabuddy;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.NavUtils;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import unnamed.UpdateReceiver;

/**
 * An activity representing the Acca detail screen. It presents each Acca
 * using a {@link DetailFragment} within a pager, allowing the User to
 * navigate between Accas.
 */
public class DetailActivity extends ActionBarActivity implements ViewPager.OnPageChangeListener,
		PickDeleteDialog.DeletePickDialogListener {

	/**
	 * acca is the Acca on screen: the one the screen was opened with or restored to, then the
	 * Acca of each page selected.
	 */
	private Acca acca;
	private DetailFragment curFragment;		// Current Fragment
	private int		curPosition = 0;
	private BroadcastReceiver updateReceiver = null;

	ViewPager	viewPager;
	List<ListFragment> fragments;
	DetailPagerAdapter	pagerAdapter;

	/**
	 * Returns null when no loaded Acca matched the one passed in and no page has been selected
	 * yet.
	 */
	public static DetailFragment getCurFragment(DetailActivity detailActivity) {
		return detailActivity.curFragment;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_page);

		// Show the Up button in the action bar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// savedInstanceState is non-null when there is fragment state
		// saved from previous configurations of this activity
		if (savedInstanceState != null) {
			// Restore last state for checked position.
			acca = savedInstanceState.getParcelable("curAcca");
			// The restored position is overwritten below by the lookup from curFragment, so only
			// the restored Acca decides the starting page.
			curPosition = savedInstanceState.getInt("curPos");
		}
		else {
			Bundle extras = getIntent().getExtras();		// Get intent data
			// If the intent data is not null (i.e. an Acca was passed from the list view) set
			// the current Acca 
			if (extras != null)
				acca = extras.getParcelable("acca");
		}

		// Create fragments for each Acca, find the curAcca
		List<Acca>		accas;
		fragments = new ArrayList<ListFragment>();
		// One fragment per Acca, in the order getAllAccas returns them, so page index equals list
		// index.
		AccaDataSource datasource = new AccaDataSource(this);
		accas = new ArrayList<Acca>();
		datasource.open();
		accas = datasource.getAllAccas();
		datasource.close();
		for (Acca a : accas) {						// Create detail fragments for each Acca available
			DetailFragment fragment = DetailFragment.newInstance(a);
			fragments.add(fragment);
			// Matching relies on Acca.equals. If acca is null or not found, curFragment stays
			// null.
			if (acca != null && acca.equals(a))		// Find the current Acca if there is one
				curFragment = fragment;
		}

		// Setup the ViewPager to display the detailed Fragments
		pagerAdapter = new DetailPagerAdapter(getSupportFragmentManager(), fragments);
		// DetailPagerAdapter does not override getItemPosition, so the base PagerAdapter answer
		// POSITION_UNCHANGED is returned and the index comes from the list. indexOf gives -1 when
		// curFragment is null.
		curPosition = pagerAdapter.getItemPosition(curFragment);
		if (curPosition == PagerAdapter.POSITION_UNCHANGED)		// If unchanged, work it out from the list
			curPosition = fragments.indexOf(curFragment);
		else if (curPosition == PagerAdapter.POSITION_NONE)  // If not found go to the first position
			curPosition = 0;
		pagerAdapter.notifyDataSetChanged();
		// Now actually setup the viewpager itself
		viewPager = (ViewPager) findViewById(R.id.detailViewPager);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(curPosition);
		// The listener is attached after setCurrentItem, so onPageSelected does not run for the
		// first page. Its title comes from DetailFragment.onAttach.
		viewPager.setOnPageChangeListener(this);
	}

	// Start the receiver when we start and stop it when we stop; this
	// way we don't need to check the visibility      	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Register the broadcast receiver to receive status update messages. 	
		updateReceiver = new UpdateReceiver(this);
		// Registration here pairs with the unregister in onStop. Unregistering a receiver that was
		// never registered throws IllegalArgumentException.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.earthstorm.accabuddy.FIXTURE_UPDATE_COMPLETE");
		filter.addAction("com.earthstorm.accabuddy.SCORE_UPDATE_COMPLETE");
		registerReceiver(updateReceiver, filter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// Unregister the Broadcast Receiver
		unregisterReceiver(updateReceiver);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// This saves the Acca being viewed.
		outState.putParcelable("curAcca", acca);		// save current Acca
		outState.putInt("curPos", curPosition);			// save current detailed fragment position by Acca
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Handle action bar item clicks here.
		switch (id) {
		case R.id.action_settings:		// Start the preferences activity for a result
			Intent intentPrefs = new Intent(getBaseContext(), PrefsActivity.class);
			startActivityForResult(intentPrefs, 1);
			return true;
		case R.id.action_fixtures:		// Request refresh of fixture data
			sendBroadcast(new Intent("com.earthstorm.accabuddy.REQUEST_FIXTURE_UPDATE"));
			return true;
		case R.id.action_scores:		// Request refresh of score data
			sendBroadcast(new Intent("com.earthstorm.accabuddy.REQUEST_SCORE_UPDATE"));
			return true;
		// Both counts are read before either check. The pick limit is tested first, so a full Acca
		// shows the limit dialog even when there are no fixtures today.
		case R.id.additem_detail:		// Add a pick from the detail activity for the current acca
				// Check whether the current Acca has hit its limit
				PickDataSource pickdatasource = new PickDataSource(this);
				pickdatasource.open();
				int pickcount = pickdatasource.countPicks(acca);
				pickdatasource.close();
				// Check  that there are fixtures available
				ScheduleDataSource datasource = new ScheduleDataSource(this);
				datasource.open();
				int count = datasource.countFixturesToday();  
				datasource.close();
		    	// check if we already have the maximum permissible picks
				int pickLimit = Info.getInstance(this).getPickLimit();
				// The limit counts existing picks. With a limit of 10, an Acca holding 10 picks is
				// refused.
				if (pickcount >= pickLimit) {
					PickLimitDialog msg = new PickLimitDialog();
					msg.show(getSupportFragmentManager(), "AccaBuddy");
				}
				// Check if there are any fixtures available to pick
				else if (count <= 0) {
					Toast.makeText(this, "No fixtures available for today", Toast.LENGTH_LONG).show();
				}
				else {
					// Create and start the detailed pick activity
					Intent intent = new Intent(this, AccaPickActivity.class);
					// The extra key "acca" is the same key this activity reads in onCreate.
					intent.putExtra("acca", acca);
					startActivity(intent);
				}
			return true;
		case android.R.id.home:			// Navigate back to the parent activity - Acca List
			// This ID represents the Home or Up button. In the case of this
			// activity, the Up button is shown.
			NavUtils.navigateUpTo(this, new Intent(this, AccaListActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_accalistactivity, menu);
		return true;
	}

	// Returns the currently displayed Acca
	public Acca getCurAcca() {
		return acca;
	}

	@Override
	public void onDeletePick(int position) {
		// curFragment is null if no Acca matched in onCreate and the user has not paged since.
		curFragment.delPick(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {						// When a page is selected
		// This returns the same fragment instance built in onCreate, so its Acca sets the title.
		curFragment = (DetailFragment) pagerAdapter.getItem(position);		// Set as the current Fragment
		acca = curFragment.getAcca();
		getSupportActionBar().setTitle(curFragment.getAcca().getName());	// Update the actionbar title
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
