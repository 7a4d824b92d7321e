package com.talrinia.magicfotopro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.SparseArray;
import android.widget.ImageView;

import com.tornedex.TornedexSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TrialTest {

	@Test
	public void trackingEndsForGoodWhenTheFreeTrialIsOver() {
		AppRun.registerVideos();
		MainActivity main = (MainActivity) AppRun.launch();
		AppRun.idle(1800);
		Object tracking = TornedexSDK.getTracking();
		AppRun.frame(AppRun.frameShowing("MFP-TRACK-BIKE01"));
		assertEquals(5, ReflectionHelpers.<SparseArray<?>>getStaticField(tracking.getClass(), "items").size());

		// Five minutes of tracking, frame after frame.
		for (int minute = 0; minute < 5; minute++) {
			AppRun.idle(60 * 1000);
			AppRun.frame(AppRun.frameShowing("MFP-TRACK-BIKE01"));
		}
		assertEquals("Tracking free trial expired", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ReflectionHelpers.<SparseArray<?>>getStaticField(tracking.getClass(), "items").size());
		assertFalse(ReflectionHelpers.<Boolean>getStaticField(tracking.getClass(), "mIsTracking"));
		assertEquals(R.drawable.camera_button_camera,
				shadowOf(((ImageView) main.findViewById(R.id.cameraButton)).getDrawable()).getCreatedFromResId());

		assertFalse(TornedexSDK.getTracking().startTracking());
		main.addItems();
		AppRun.frame(AppRun.frameShowing("MFP-TRACK-BIKE01"));
		assertFalse(ReflectionHelpers.<Boolean>getStaticField(tracking.getClass(), "mIsTracking"));
		assertTrue(ReflectionHelpers.<Boolean>getStaticField(tracking.getClass(), "freeTrialExpired"));
	}
}
