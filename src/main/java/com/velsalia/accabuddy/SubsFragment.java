package com.velsalia.accabuddy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velsalia.accabuddy.util.IabHelper;
import com.velsalia.accabuddy.util.IabResult;

import unnamed.SetupFinishedListener2;
import unnamed.InventoryFinishedListener;
import unnamed.SubscribeClickListener;
import unnamed.RestoreClickListener;
import unnamed.PurchaseFinishedListener2;

/**
 * Shows the subscriber level with subscribe and restore buttons. It owns the in-app billing
 * helper, whose setup starts in onCreate and reports back through SetupFinishedListener2.
 */
public class SubsFragment extends Fragment {

	private TextView levelText;
	private Button subscribeButton;
	private Button restoreButton;

	boolean setupDone = false;
	private IabHelper billingHelper = null;
	private Thread workerThread = null;

	/**
	 * Static accessor that gives the listener classes the private helper. It returns null before
	 * onCreate has run.
	 */
	public static IabHelper getBillingHelper(SubsFragment frag) {
		return frag.billingHelper;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Create helper object for in-app billing
		this.billingHelper = new IabHelper(this.getActivity(),
				"");
		// Start setup and supply call back for when setup is complete
		this.billingHelper
				.startSetup(new SetupFinishedListener2(SubsFragment.this));
	}

	/**
	 * refreshDisplay must come after levelText is assigned here, since it writes to that view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate requested layout
		View rootView = inflater.inflate(R.layout.fragment_subs, container,
				false);

		// Fill complex objects
		this.levelText = (TextView) rootView.findViewById(R.id.subs_level_text);

		this.subscribeButton = (Button) rootView
				.findViewById(R.id.subs_button_purchase);
		this.subscribeButton.setOnClickListener(this.subscribeClickListener);

		this.restoreButton = (Button) rootView
				.findViewById(R.id.subs_button_restore);
		this.restoreButton.setOnClickListener(this.restoreClickListener);

		// Refresh Display with current information
		refreshDisplay();

		return rootView;
	}

	/**
	 * These listeners are field initialisers, so they exist before onCreate and before the buttons
	 * they are attached to in onCreateView.
	 */
	public IabHelper.QueryInventoryFinishedListener inventoryListener = new InventoryFinishedListener(
			this);

	View.OnClickListener subscribeClickListener = new SubscribeClickListener(
			this);

	View.OnClickListener restoreClickListener = new RestoreClickListener(this);

	public void handleIabSetupResult(IabResult result) {
		// As in the subscription check: without billing the subscription state is unavailable
		setupDone = result.isSuccess();
		if (!setupDone) {
			Info.getInstance(this.getActivity()).setSubsStateAvailable(false);
		}
	}

	/**
	 * Keeps the level a purchase or restore has set, and shows it.
	 */
	public void workComplete() {
		Info.getInstance(this.getActivity()).saveInfo(this.getActivity());
		refreshDisplay();
	}

	public IabHelper.OnIabPurchaseFinishedListener purchaseListener = new PurchaseFinishedListener2(this);

	/**
	 * Requires onCreateView to have run, because levelText is assigned there. The level's toString
	 * gives its localised name.
	 */
	public void refreshDisplay() {
		// Get information on the current app state
		Info info = Info.getInstance(this.getActivity());
		// Display subscriber level
		this.levelText.setText(info.getSubsLevel().toString());
	}
}
