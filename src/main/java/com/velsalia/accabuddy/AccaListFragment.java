package com.velsalia.accabuddy;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The host activity must implement AccaSelectedListener, or onAttach throws.
 */
public class AccaListFragment extends ListFragment {
    /**
     * The serialization (saved instance state) Bundle key representing the
     * activated item position.
     */
    private static final String STATE_ACTIVATED_POSITION = "activated_position";

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface AccaSelectedListener {
        /**
         * Callback for when an item has been selected.
         */
        public void onAccaSelected(int position, Acca acca);
    }

    /**
     * The fragment's current callback objects
     */
    AccaSelectedListener listener;

    /**
     * The current activated item position.
     */
    private int mActivatedPosition = ListView.INVALID_POSITION;

    private AccaAdapter adapter;

    /**
     * Runs before the view exists; refreshDisplay only builds and sets the adapter.
     */
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        
		Log.d(AccaBuddy.getTracePrefix(this), " >");
		
        refreshDisplay();
    } // onCreate

    /**
     * Each call installs a new AccaAdapter over a new empty list. addAcca and delAcca then act on
     * whichever adapter was set last.
     */
    public void refreshDisplay() {
		Log.d(AccaBuddy.getTracePrefix(this), " >");

        // Start the list with an empty set of accas.
         FragmentActivity a = this.getActivity();
     	 
    	List<Acca> accas = new ArrayList<Acca>();
    	 
    	 adapter = new AccaAdapter(a, accas);
         setListAdapter(adapter);

         // Notify the adapter that the displayed data is new
         adapter.notifyDataSetChanged();

         Log.d(AccaBuddy.getTracePrefix(this), "<");
 	} // refreshDisplay

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.acca_list_fragment,
			container, false);
	}
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restore the previously serialized activated item position.
        if (savedInstanceState != null
                && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            int newActivatedPos = savedInstanceState.getInt(STATE_ACTIVATED_POSITION);
            
            // INVALID_POSITION clears the check on the position held until now. Any other saved
            // position is checked again.
            if ( newActivatedPos == ListView.INVALID_POSITION ) {
            	getListView().setItemChecked(mActivatedPosition, false);
            } else {
            	getListView().setItemChecked(newActivatedPos, true);
            }
            mActivatedPosition = newActivatedPos;
        }
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        // Notify the active callbacks interface (the activity, if the
        // fragment is attached to one) that an item has been selected.
        Acca selValue = adapter.getAcca(position);
        // listener is assigned in onAttach, so clicks are forwarded only while the fragment is
        // attached.
        listener.onAccaSelected(position, selValue);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key is written only for a valid position, so onViewCreated restores nothing when no
        // item was activated.
        if (mActivatedPosition != ListView.INVALID_POSITION) {
            // Serialize and persist the activated item position.
            outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
        }
    }

    /**
     * Turns on activate-on-click mode. When this mode is on, list items will be
     * given the 'activated' state when touched.
     */
    public void setActivateOnItemClick(boolean activateOnItemClick) {
        // When setting CHOICE_MODE_SINGLE, ListView will automatically
        // give items the 'activated' state when touched.
        getListView().setChoiceMode(
                activateOnItemClick ? ListView.CHOICE_MODE_SINGLE
                        : ListView.CHOICE_MODE_NONE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        try {
            // Casting here makes a host without the interface fail at attach time, with a message
            // naming the activity, rather than at the first click.
            listener = (AccaSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement AccaSelectedListener");
        }
    }

    public Acca addAcca(String name) {
    	return adapter.addAcca(name);
    } // addAcca()
    
    public void delAcca(int pos) {
    	adapter.deleteAcca(pos);
    } // delAcca
    
} // AccaListFragment
