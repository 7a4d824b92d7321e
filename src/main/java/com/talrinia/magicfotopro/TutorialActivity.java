package com.talrinia.magicfotopro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;

import com.talrinia.magicfotopro.fragments.TutorialPageFragment;
import com.flurry.android.FlurryAgent;

/**
 * Activity which displays the tutorial pages in a ViewPager
 *
 */
public class TutorialActivity extends FragmentActivity {

	/**
	 * getCount returns this, so the pager asks TutorialPageFragment for positions 0 to 4.
	 */
	private static final int NUM_PAGES = 5;

	private ViewPager mPager;

	/**
	 * True when started from PhotoAdminActivity; back then returns there instead of to MainActivity.
	 */
	private boolean fromAdmin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, or Android throws when the window feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);	// Remove title bar
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);

		// Defaults to false, so every caller except PhotoAdminActivity returns to MainActivity on
		// back.
		fromAdmin = getIntent().getBooleanExtra("fromAdmin", false);

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new TutorialPagerAdapter(getSupportFragmentManager()));
	}

	/**
	 * Starts a new instance of the target screen instead of going back through the back stack,
	 * then finishes the tutorial so it is not left behind it.
	 */
	@Override
	public void onBackPressed() {
		// Goes back to the screen the tutorial was opened from.
		Intent intent = new Intent(this, fromAdmin ? PhotoAdminActivity.class : MainActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onStart() {
		// Sessions start in onStart and end in onStop, so each visible period of the screen is one
		// session.
		super.onStart();
		//Start Flurry's instrumentation
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		//Stop Flurry's instrumentation
		FlurryAgent.onEndSession(this);
	}

	/**
	 * One TutorialPageFragment per page.
	 */
	private class TutorialPagerAdapter extends FragmentStatePagerAdapter {

		public TutorialPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentStatePagerAdapter destroys pages that leave the pager's window and calls
			// getItem again when they come back. create must therefore build a fresh fragment on
			// every call.
			return TutorialPageFragment.create(position);
		}

		@Override
		public int getCount() {
			return NUM_PAGES;
		}
	}
}
