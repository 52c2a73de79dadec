package com.velsalia.accabuddy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

/**
 * Lets the user name a new acca and shows an advert in a WebView.
 */
public class AddAccaFragment extends Fragment {
	
	private EditText editText; 
	
	private Button secondaryButton;
	private Button primaryButton;
	private WebView webView;
	
	public AddAccaFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_add_acca, container, false);
		
		editText = (EditText) view.findViewById(R.id.txtAccaName);
		
		primaryButton = (Button)view.findViewById(R.id.btnClear);
		primaryButton.setOnClickListener(primaryClickListener);
		
		secondaryButton = (Button)view.findViewById(R.id.btnOk);
		secondaryButton.setOnClickListener(secondaryClickListener);
		
		webView = (WebView) view.findViewById(R.id.webView);

		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		
		//Get the device screen density, like 120dpi etc.
		DisplayMetrics metrics=AccaBuddy.getContext().getResources().getDisplayMetrics();
		
		Info info = Info.getInstance(getActivity());
		String htmlData = "";
		
		//Set display settings by screen density of device
		if (info.getAdvertList().size() == 0) {
			//No advert available - show an empty page
		} else {
			// With one advert the first one is used. With two or more, the second is always used,
			// and any after that are never shown.
			int advertPos = 0;
			if (info.getAdvertList().size() > 1) {
				advertPos = 1;	//use the second advert when there is more than one
			}
			// Only exactly 120 dpi gets the small HTML; every other density, including lower ones,
			// gets the large HTML.
			switch (metrics.densityDpi){
			  case DisplayMetrics.DENSITY_LOW: //low density (small screen, 120dpi)
				  htmlData = info.getAdvertList().get(advertPos).getSmallAdvertHTML();
			    break;
			  default: //higher densities
				  htmlData = info.getAdvertList().get(advertPos).getLargeAdvertHTML();
			}
		}
		// An empty advert list loads an empty string, so the WebView shows a blank page.
		webView.loadData(htmlData,  "text/html", null);
		
		return view;
	}	
	
	View.OnClickListener primaryClickListener = new View.OnClickListener()  {
		public void onClick(View v) {
			// Clears only the name field.
			editText.setText("");
		}
	};
	
	View.OnClickListener secondaryClickListener = new View.OnClickListener()  {
		public void onClick(View v) {
			// Hands the name back to AccaListActivity, which saves the acca
			getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("AccaName", editText.getText().toString()));
			getActivity().finish();
		}
	};
}
