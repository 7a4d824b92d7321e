/*
 * Shows one page of a multi-page tutorial. create stores the page index in the fragment's
 * arguments. onCreate reads it back into mPageNumber, and onCreateView uses it to pick one of five
 * layouts. On the first three pages, a font loaded from the app's assets is applied to the step
 * label. The fragment must be built through create, because onCreate reads the arguments bundle
 * directly.
 */
package com.talrinia.magicfotopro.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrinia.magicfotopro.R;

public class TutorialPageFragment extends Fragment {
    
	/**
	 * Key under which the page index is kept in the arguments bundle; create writes it and
	 * onCreate reads it.
	 */
	public static final String ARG_PAGE = "page";

	private int mPageNumber;

	private Typeface font;

	
	/**
	 * Passes the index through arguments rather than a constructor parameter, so the value
	 * survives when the framework re-creates the fragment with the no-argument constructor.
	 */
	public static Fragment create(int pageNumber) {
		
		Fragment fragment = new TutorialPageFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, pageNumber);
		fragment.setArguments(args);
		
		return fragment;
	}

	
	/**
	 * Public no-argument constructor that the framework needs to re-instantiate the fragment; the
	 * page index arrives only through the arguments.
	 */
	public TutorialPageFragment() { }
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		mPageNumber = getArguments().getInt(ARG_PAGE);
		
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Set font
		font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/customfont.ttf");
		
		// Inflate the appropriate layout resource depending on the page number
		ViewGroup rootView;
		
		// Indices 0 to 2 get a step label with the custom font, and 3 gets the fourth layout
		// unstyled. Every other value, including negatives and 4 or more, falls through to the
		// fifth layout; for example, page 7 shows fragment_tutorial_page5.
		if(mPageNumber == 0){

			rootView = (ViewGroup) inflater.inflate(R.layout.fragment_tutorial_page1, container, false);

			TextView stepLabel = (TextView) rootView.findViewById(R.id.textStep1);
			stepLabel.setTypeface(font);

			
		}else if(mPageNumber == 1){
			
			rootView = (ViewGroup) inflater.inflate(R.layout.fragment_tutorial_page2, container, false);
			
			TextView stepLabel = (TextView) rootView.findViewById(R.id.textStep2);
			stepLabel.setTypeface(font);

			
		}else if(mPageNumber == 2){
			
			rootView = (ViewGroup) inflater.inflate(R.layout.fragment_tutorial_page3, container, false);
			
			TextView stepLabel = (TextView) rootView.findViewById(R.id.textStep3);
			stepLabel.setTypeface(font);

			
		}else if(mPageNumber == 3){
			
			rootView = (ViewGroup) inflater.inflate(R.layout.fragment_tutorial_page4, container, false);
			
			
		}else{
			
			rootView = (ViewGroup) inflater.inflate(R.layout.fragment_tutorial_page5, container, false);	
			
		}

		return rootView;
	}

	
	public int getPageNumber() {
		return mPageNumber;
	}
	
}
