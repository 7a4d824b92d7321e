package com.talrinia.magicfotopro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tutorial pages, and leaving the tutorial. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

	private static final int[] TEXTS = { R.string.tutorial_text1, R.string.tutorial_text2, R.string.tutorial_text3,
			R.string.tutorial_text4, R.string.tutorial_text5 };
	private static final int[] STEPS = { R.id.textStep1, R.id.textStep2, R.id.textStep3 };

	@Before
	public void setUp() {
		AppRun.registerVideos();
	}

	private static Class<?> leave(Activity tutorial) {
		tutorial.onBackPressed();
		assertTrue(tutorial.isFinishing());
		return AppRun.activityClass(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void pagesThroughFivePagesAndReturnsToCamera() {
		Activity tutorial = AppRun.tap(AppRun.launch(), "button_totutorial");
		ViewPager pager = tutorial.findViewById(R.id.pager);
		assertEquals(5, pager.getAdapter().getCount());
		Typeface font = Typeface.createFromAsset(tutorial.getAssets(), "fonts/customfont.ttf");
		for (int page = 0; page < 5; page++) {
			pager.setCurrentItem(page);
			AppRun.idle(1000);
			assertEquals(page, pager.getCurrentItem());
			ArrayList<View> shown = new ArrayList<>();
			pager.findViewsWithText(shown, tutorial.getString(TEXTS[page]), View.FIND_VIEWS_WITH_TEXT);
			assertEquals(1, shown.size());
			if (page < 3) {
				Typeface step = ((TextView) tutorial.findViewById(STEPS[page])).getTypeface();
				assertEquals(font, step);
			}
		}
		assertEquals(MainActivity.class, leave(tutorial));
	}

	@Test
	public void fromAdminReturnsToAdmin() {
		Activity admin = AppRun.tap(AppRun.launch(), "button_tomenuscreen");
		Activity tutorial = AppRun.tap(admin, "button_totutorial_fromadmin");
		assertTrue(tutorial instanceof TutorialActivity);
		assertTrue(tutorial.getIntent().getBooleanExtra("fromAdmin", false));
		assertTrue(admin.isFinishing());
		assertEquals(PhotoAdminActivity.class, leave(tutorial));
	}
}
