/*
 * Shows a list of MatchOutcome values titled with the fixture text and reports the tapped outcome
 * to the target fragment. newInstance stores the title in the arguments, onAttach reads it back,
 * and onCreateView filters the outcomes by subscriber level before binding them through
 * AccaPickAdapter. The caller must set an AccaPickFragment as the target fragment, because the
 * click handler casts to that class.
 */
package com.velsalia.accabuddy;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class AccaPickOutcomeDialog extends DialogFragment {

    /**
     * The title goes in the arguments, not the constructor, so it survives when the system
     * recreates the fragment.
     */
    public static AccaPickOutcomeDialog newInstance(String title) {
    	AccaPickOutcomeDialog frag = new AccaPickOutcomeDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        frag.setArguments(args);
        return frag;
    }

    ListView listView;
    public AccaPickAdapter adapter;
	Activity activity;
	String title;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		// Read here so it is ready before onCreateView sets the dialog title.
		this.title = getArguments().getString("title"); 
	}	
    
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return super.onCreateDialog(savedInstanceState);
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
        View v = inflater.inflate(R.layout.dialog_fragment_acca_pick_outcome, container, false);

        getDialog().setTitle(title);
        
        listView = (ListView)v.findViewById(R.id.lstData);
        
        // Keeps outcomes whose minimum level is NO_SUBS, and those needing SUBS_STANDARD only when
        // the user's level equals SUBS_STANDARD; outcomes with any other minimum level are left
        // out. The list keeps enum declaration order.
        MatchOutcome[] ruleSet = MatchOutcome.values();
		List<MatchOutcome> rules = new ArrayList<MatchOutcome>();
		for (MatchOutcome rule : ruleSet) {
			Info info = Info.getInstance(getActivity());
			if (rule.getMinSubsLevel() == SubscriberLevel.NO_SUBS) {
			    rules.add(rule);
			}
			else if (rule.getMinSubsLevel() == SubscriberLevel.SUBS_STANDARD) {
				if (info.getSubsLevel() == SubscriberLevel.SUBS_STANDARD) {
					rules.add(rule);
				}				
			}
		}
    	
        adapter = new AccaPickAdapter(activity, rules);
        
        listView.setAdapter(adapter);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parentAdapter, View view, int position, long id) {                              
              	// The fragment receives the outcome first, and the dialog is dismissed afterwards.
              	MatchOutcome selectedMatchOutcome = adapter.getItem(position);
              	((AccaPickFragment)getTargetFragment()).onOutcomeSelected(selectedMatchOutcome);
              	dismiss();
              }
        });
        
        return v;
	}
}
