package com.velsalia.accabuddy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class AdvertFragment extends Fragment {

	WebView webView;
	
	public AdvertFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_advert, container, false);
		
		webView = (WebView) view.findViewById(R.id.webView);
		
		return view;
	}
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
	    // Runs here and again in onResume so that changes to the advert list appear when the
	    // screen returns.
	    refreshDisplay();
    } 
        
    @Override
    public void onResume() {
        super.onResume();
	    refreshDisplay();
    }
        
    public void refreshDisplay() {
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		
		//Get the device screen density, like 120dpi etc.
		DisplayMetrics metrics=getActivity().getApplicationContext().getResources().getDisplayMetrics();
		
		Info info = Info.getInstance(getActivity());
		String htmlData = "";
		
		//Set display settings by screen density of device
		if (info.getAdvertList().size() == 0) {
			//No advert available - show an empty page
		} else {
			switch (metrics.densityDpi){
			  case DisplayMetrics.DENSITY_LOW: //low density (small screen, 120dpi)
				  // Always shows the first advert, using the small HTML only at exactly 120 dpi.
				  htmlData = info.getAdvertList().get(0).getSmallAdvertHTML();
			    break;
			  default: //higher densities
				  htmlData = info.getAdvertList().get(0).getLargeAdvertHTML();
			}
		}
		// With no adverts an empty string is loaded, which leaves a blank page.
		webView.loadData(htmlData,  "text/html", null);
	}
}
