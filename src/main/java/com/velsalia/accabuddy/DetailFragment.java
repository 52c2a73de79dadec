package com.velsalia.accabuddy;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A fragment representing a single Acca detail screen, hosted in a
 * {@link DetailActivity}.
 */
public class DetailFragment extends ListFragment {

	/**
	 * The framework recreates fragments through this no-arg constructor. Create them with
	 * newInstance so the Acca arrives in the arguments.
	 */
	public DetailFragment() {
	}

	private Acca acca;
	private DetailActivity activity;
	private TextView matchesCorrectText;
	private TextView binkGoalsText;
	private TextView n1GoalsText;
	private TextView n2GoalsText;
	private TextView n1LabelText;
	private TextView n2LabelText;
	private LinearLayout matchesCorrectBox;
	private LinearLayout binkBox;
	private LinearLayout n1Box;
	private LinearLayout n2Box;
	private PickDisplayAdapter pickAdapter;
	WebView advertView;

	private int activatedPosition = ListView.INVALID_POSITION;

	// Factory method to get a new Fragment from the pager
	public static DetailFragment newInstance(Acca  acca) {
		DetailFragment fragment = new DetailFragment();
		Bundle args = new Bundle();
		// The Acca goes in the arguments because they survive the framework recreating the
		// fragment.
		args.putParcelable("acca", acca);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		// This callback is called only when the fragment is
		// first attached;
		super.onAttach(activity);

		// The host must be a DetailActivity; any other host throws ClassCastException here.
		this.activity = ((DetailActivity) activity);
		acca = getArguments().getParcelable("acca");
		if (getUserVisibleHint())
			this.activity.getSupportActionBar().setTitle(acca.getName());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    // If savedInstanceState is non-null, then we are recreating on
	    // restored data - get the current Acca 
	    if (savedInstanceState != null) {
	    	// A saved Acca takes precedence over the arguments. The order is saved state, then
	    	// arguments, then the activity's Acca.
	    	acca = savedInstanceState.getParcelable("curAcca");
		}
	    // Make sure we've got the hosting activity
	    if (activity == null)
	    	activity = (DetailActivity) getActivity();
	    // Make sure we've got an Acca
	    if (acca == null) {
	    	// This fallback gives the activity's opening Acca, which may not be the Acca for this
	    	// page.
	    	acca = activity.getCurAcca();
	    }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_detail, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Restore the previously serialized activated item position.
		if (savedInstanceState != null && savedInstanceState.containsKey("activated_position")) {
			// The key is only written when a position was active (see onSaveInstanceState).
			int savedPosition = savedInstanceState.getInt("activated_position");
			if (savedPosition == ListView.INVALID_POSITION)
				getListView().setItemChecked(activatedPosition, false);
			else
				getListView().setItemChecked(savedPosition, true);
			activatedPosition = savedPosition;
		}
		
		matchesCorrectText = (TextView)view.findViewById(R.id.textViewMatchesCorrect);
		binkGoalsText = (TextView)view.findViewById(R.id.textViewBinkGoals);
		n1GoalsText = (TextView)view.findViewById(R.id.textViewN1Goals);
		n1LabelText = (TextView)view.findViewById(R.id.textViewN1Label);
		n2GoalsText = (TextView)view.findViewById(R.id.textViewN2Goals);
		n2LabelText = (TextView)view.findViewById(R.id.textViewN2Label);
		matchesCorrectBox = (LinearLayout) view.findViewById(R.id.linearMatches);
		binkBox = (LinearLayout) view.findViewById(R.id.linearBink);
		n1Box = (LinearLayout) view.findViewById(R.id.linearN1);
		n2Box = (LinearLayout) view.findViewById(R.id.linearN2);
		advertView = (WebView)view.findViewById (R.id.adwebview);

		// This needs every view field above, because updateSummaryDisplay dereferences them.
		updateDetailDisplay();
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		// This runs after onViewCreated, so on creation the summary is computed twice.
		super.onViewStateRestored(savedInstanceState);
		
		// Update the summary
		updateSummaryDisplay();
	}


	@Override
	public void onResume() {
		super.onResume();

		// Update the pick list
		updatePickListDisplay();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser){
		super.setUserVisibleHint(isVisibleToUser);
		// Sets the title whenever this page becomes visible. ViewPager calls this for the first
		// page before attaching it, so onAttach sets that page's title.
		if (isVisibleToUser && activity != null)
			activity.getSupportActionBar().setTitle(acca.getName());		// Update the actionbar title
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// save the current acca
		outState.putParcelable("curAcca", acca);
		if (activatedPosition != ListView.INVALID_POSITION) 	// Save the activated position
			outState.putInt("activated_position", activatedPosition);
	}
	
	public void updateDetailDisplay() {
		updatePickListDisplay();
		updateSummaryDisplay();
        // Load an ad
		advertView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// Get an instance of the info class
		Info info = Info.getInstance(getActivity());
		String advertHtml = "";
		
        DisplayMetrics dm = AccaBuddy.getContext().getResources().getDisplayMetrics();
     	int densityDpi = dm.densityDpi;
		
        // With no adverts an empty page is loaded. With more than two, the third one (index 2) is
        // shown. With one or two, the first is shown.
        if (info.getAdvertList().size() == 0)			// If there are no adverts
			advertHtml = "";								// Don't show anything
        else
        {
        	int offset = 0;
        	if (info.getAdvertList().size() > 2)		// Miss the first two if there are enough
        		offset = 2;
        	switch (densityDpi) {
        	// Only 120 dpi screens get the small HTML. Every other density, including high ones,
        	// gets the large HTML.
        	case DisplayMetrics.DENSITY_LOW:		// For 120 use small
        		advertHtml = info.getAdvertList().get(offset).getSmallAdvertHTML();
        		break;
        	default: 
        		advertHtml = info.getAdvertList().get(offset).getLargeAdvertHTML();
        		break;
        	}
        }
		advertView.loadData(advertHtml, "text/html", null);
	}
	
	// Refresh the list of picks being displayed
	public void updatePickListDisplay() {
		if (acca == null) {
			// Get the data passed to this detail fragment
			acca = getArguments().getParcelable("acca");
		}
		if (acca != null) {
				// Start from an empty list of picks
	        	ArrayList<PickDetails> values = new ArrayList<PickDetails>();
	        	// Each call replaces the adapter with a new one, so delPick always acts on the
	        	// most recently built adapter.
	        	pickAdapter = new PickDisplayAdapter(activity, acca, values);
	        setListAdapter(pickAdapter);
			pickAdapter.notifyDataSetChanged();
		}
	}
		
	public void updateSummaryDisplay() {
		Resources res = AccaBuddy.getContext().getResources();
		
		// All optional boxes are hidden first, so a box shown for an earlier state does not stay
		// visible when its condition no longer holds.
		binkBox.setVisibility(View.GONE);
		n1Box.setVisibility(View.GONE);
		n2Box.setVisibility(View.GONE);

		if (acca != null) {
			// Update the acca's picklist
			acca.updateAccaData();

			// Calculate summary information
			int matchesCorrect = acca.getMatchesCorrect();
			// getMatchesCorrect is read after updateAccaData, which refreshes the Acca's data
			// first.
			matchesCorrectText.setText(String.valueOf(matchesCorrect));
			matchesCorrectBox.setBackgroundColor(res.getColor(R.color.DONE));
			
			// Bink It
			if (acca.isBinkItPossible()) {
				int binkGoalsReq = acca.getBinkGoalsReq();
				binkGoalsText.setText(String.valueOf(binkGoalsReq));
				// Colour by goals still needed: more than 1 is IDLE, exactly 1 is PENDING, 0 or
				// fewer is DONE.
				if (binkGoalsReq > 1)
					binkBox.setBackgroundColor(res.getColor(R.color.IDLE));
				else if (binkGoalsReq == 1)
					binkBox.setBackgroundColor(res.getColor(R.color.PENDING));
				else
					binkBox.setBackgroundColor(res.getColor(R.color.DONE));
				binkBox.setVisibility(View.VISIBLE);
			}

			// N1 Fold
			if (acca.getN1Value() > 1)			// No point showing for accas of value 1 (singles)
			{
				String value;
				if (acca.isN1FoldPossible()) {
					int n1GoalsReq = acca.getN1GoalsReq();
					n1GoalsText.setText(String.valueOf(n1GoalsReq));
					value = getString(R.string.title_n1fold) 
									+ " " + String.valueOf(acca.getN1Value()) + getString(R.string.goals);
					n1LabelText.setText(value);
					if (n1GoalsReq > 1)
						n1Box.setBackgroundColor(res.getColor(R.color.IDLE));
					else if (n1GoalsReq == 1)
						n1Box.setBackgroundColor(res.getColor(R.color.PENDING));
					else
						n1Box.setBackgroundColor(res.getColor(R.color.DONE));
					n1Box.setVisibility(View.VISIBLE);
				}
			}
			
			// N2 Fold
			if (acca.getN2Value() > 1)			// No point showing for accas of value 1 (singles)
			{
				String value;
				if (acca.isN2FoldPossible()) {
					int n2GoalsReq = acca.getN2GoalsReq();
					n2GoalsText.setText(String.valueOf(n2GoalsReq));
					value = getString(R.string.title_n1fold) 
									+ " " + String.valueOf(acca.getN2Value()) + getString(R.string.goals);
					n2LabelText.setText(value);
					if (n2GoalsReq > 1)
						n2Box.setBackgroundColor(res.getColor(R.color.IDLE));
					else if (n2GoalsReq == 1)
						n2Box.setBackgroundColor(res.getColor(R.color.PENDING));
					else
						n2Box.setBackgroundColor(res.getColor(R.color.DONE));
					n2Box.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * This must run after the view exists, because getListView throws before onCreateView has
	 * returned.
	 */
	public void setActivateOnItemClick(boolean activateOnItemClick) {
		// When setting CHOICE_MODE_SINGLE, ListView will automatically
		// give items the 'activated' state when touched.
		getListView().setChoiceMode(
				activateOnItemClick ? ListView.CHOICE_MODE_SINGLE
						: ListView.CHOICE_MODE_NONE);
	}

	public Acca getAcca() {
		return acca;
	}
	
	/**
	 * Deleting a pick rebuilds the whole display, including reloading the advert.
	 */
	public void delPick(int position) {
		// Delete the pick
		pickAdapter.deletePick(position);
		// Update the detail view
		updateDetailDisplay();
	}
	
}
