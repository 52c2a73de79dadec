/*
 * Shows a list of MatchOutcome values as rows, each inflated from apk_pick_tap with the outcome's
 * toString in its apkPick text view. The list is kept by reference, so count and contents follow
 * the caller's list at the time of each call.
 */
package com.velsalia.accabuddy;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.List;

public class AccaPickAdapter extends BaseAdapter implements ListAdapter {

	private Activity activity;
	private List<MatchOutcome> outcomes;

	@Override
	 public boolean areAllItemsEnabled() {
	  return super.areAllItemsEnabled();
	 }
	
	public AccaPickAdapter(Activity activity, List<MatchOutcome> outcomes) {
		super();
		
		this.activity = activity;
		this.outcomes = outcomes;

	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
    	View view = activity.getLayoutInflater().inflate(R.layout.apk_pick_tap, null);

    	TextView txtView = (TextView) view.findViewById(R.id.apkPick);
        // position must lie in 0 to getCount() minus 1, or List.get throws
        // IndexOutOfBoundsException.
        MatchOutcome mo = outcomes.get(position);
        txtView.setText(mo.toString());
        
        return view;
    } // getView

	@Override
	public int getCount() {
		return outcomes.size();
	}

	@Override
	public MatchOutcome getItem(int position) {
		return outcomes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an item's id changes if the list is reordered.
		return position;
	}
 
}
