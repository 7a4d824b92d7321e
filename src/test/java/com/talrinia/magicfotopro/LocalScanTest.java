/*
 * Exercises the camera screen's local tracking. Each test registers the bundled videos, launches
 * MainActivity, lets 1800 ms of start-up run, then feeds frames that carry a tracking marker or
 * none. A found marker turns on the camera icon, stops the finder animation and plays that item's
 * video; losing the marker undoes all three. Further tests cover autoplay off, removing and
 * re-adding items, taps on tracked contents that start activities, the camera's picture capture,
 * and pause and resume reaching both the contents and cloud recognition. Items and players are
 * read from private fields by reflection.
 */
package com.talrinia.magicfotopro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.tornedex.TornedexARItem;
import com.tornedex.TornedexCamera;
import com.tornedex.TornedexSDK;
import com.tornedex.TornedexTrackingContent;
import com.tornedex.TornedexTrackingContentVideo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LocalScanTest {

	/**
	 * Markers put into frames; the tests pair BIKE with item2 and WEDDING with item5.
	 */
	private static final String BIKE = "MFP-TRACK-BIKE01", WEDDING = "MFP-TRACK-WEDD01";

	private MainActivity main;

	@Before
	public void startScanning() {
		AppRun.registerVideos();
		main = (MainActivity) AppRun.launch();
		// Advances 1800 ms so that start-up work, including the finder animation checked below,
		// has run.
		AppRun.idle(1800);
	}

	private TornedexARItem item(String field) {
		// Reads a TornedexARItem field of MainActivity by its name, such as item2.
		return ReflectionHelpers.getField(main, field);
	}

	private static MediaPlayer player(TornedexTrackingContent video) {
		return ReflectionHelpers.getField(ReflectionHelpers.getField(video, "mVideoPlayer"), "mMediaPlayer");
	}

	private int cameraIcon() {
		ImageView icon = main.findViewById(R.id.cameraButton);
		// The resource id the button's drawable was made from, which tells camera_button_camera
		// apart from its _on form.
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void seenPictureIsTrackedAndPlaysItsVideoUntilLost() {
		TornedexTrackingContent bikeVideo = item("item2").getContents().get(0);
		View frameSquare = main.findViewById(R.id.cameraEncuadre);
		assertNotNull(frameSquare.getAnimation());

		AppRun.frame(AppRun.frameShowing(BIKE));
		assertEquals(R.drawable.camera_button_camera_on, cameraIcon());
		assertNull(frameSquare.getAnimation());
		// Only the seen item's video plays; the first content of item stays still.
		assertTrue(player(bikeVideo).isPlaying());
		assertFalse(player(item("item").getContents().get(0)).isPlaying());

		// A frame with no marker loses tracking, and icon, animation and playback all go back.
		AppRun.frame(AppRun.frameShowing(null));
		assertEquals(R.drawable.camera_button_camera, cameraIcon());
		assertNotNull(frameSquare.getAnimation());
		assertFalse(player(bikeVideo).isPlaying());
	}

	@Test
	public void videoWithAutoplayOffStaysStillWhenTracked() {
		TornedexTrackingContentVideo bikeVideo = (TornedexTrackingContentVideo) item("item2").getContents().get(0);
		// mAutoPlay is set before the marker frame, so tracking still happens (icon on) but
		// playback does not start.
		bikeVideo.mAutoPlay = false;
		AppRun.frame(AppRun.frameShowing(BIKE));
		assertEquals(R.drawable.camera_button_camera_on, cameraIcon());
		assertFalse(player(bikeVideo).isPlaying());
	}

	@Test
	public void pictureWaitsForTheCameraAndLeavesItWorking() {
		// A camera screen built but not yet shown: its camera has no grabber.
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).create().postCreate(null);
		TornedexCamera camera = TornedexSDK.getCamera();
		assertFalse(camera.takePicture());
		screen.start().resume().visible();
		assertTrue(camera.takePicture());
		// Capture finishes on another thread; the test waits until cameraBusy clears.
		AppRun.waitFor(() -> !ReflectionHelpers.<Boolean>getField(camera, "cameraBusy"));

		// The picture stopped capture: a second one finds no capture, and the preview restarts.
		camera.takePicture();
		// Restarting the preview must bring capture back, so that AppRun.camera() finds a camera
		// again.
		camera.restartCameraPreview();
		assertNotNull(AppRun.camera());
	}

	@Test
	public void itemsRemovedAndAddedAgainAreStillTracked() {
		// After every item is removed and addItems runs again, item2 must still be tracked as on
		// first launch.
		TornedexSDK.getTracking().removeAllItems();
		main.addItems();
		// idle(0) runs the posted work, so the items are in place before the frame arrives.
		AppRun.idle(0);
		AppRun.frame(AppRun.frameShowing(BIKE));
		assertEquals(R.drawable.camera_button_camera_on, cameraIcon());
		assertTrue(player(item("item2").getContents().get(0)).isPlaying());
	}

	@Test
	public void tapOnTrackedVideoOpensItFullScreen() {
		AppRun.frame(AppRun.frameShowing(BIKE));
		View camera = main.findViewById(R.id.camera_preview);
		// The preview's centre falls on the video, which is drawn over the centred picture.
		AppRun.tap(camera, camera.getWidth() / 2f, camera.getHeight() / 2f);

		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(FullScreenLocalVideoActivity.class.getName(), started.getComponent().getClassName());
		// The local video path sits under the app data directory.
		assertEquals(main.getAppDataDirectory() + "/video_photokina_bike.mp4", started.getStringExtra("videoUrl"));
	}

	@Test
	public void tapOnShopButtonOpensTheShopPage() {
		AppRun.frame(AppRun.frameShowing(WEDDING));
		TornedexTrackingContent button = item("item5").getContents().get(1);
		// The test waits until the button content's mStatus field is 2 before it taps.
		AppRun.waitFor(() -> ReflectionHelpers.<Integer>getField(button, "mStatus") == 2);

		// The button is drawn 0.6 of the picture width (half the frame) below the picture's centre.
		View camera = main.findViewById(R.id.camera_preview);
		// In frame pixels the button's y is H/2 + 0.6 × W/2, with H and W the frame height and
		// width; the tap below scales this by the view height over H to get view pixels.
		float frameY = AppRun.FRAME_HEIGHT / 2f + 0.6f * AppRun.FRAME_WIDTH / 2f;
		AppRun.tap(camera, camera.getWidth() / 2f, frameY * camera.getHeight() / AppRun.FRAME_HEIGHT);

		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("http://www.shop.example/", started.getDataString());
	}

	@Test
	public void pauseAndResumeReachContentsAndRecognition() {
		AppRun.frame(AppRun.frameShowing(BIKE));
		MediaPlayer bikePlayer = player(item("item2").getContents().get(0));
		Object recognition = TornedexSDK.getCloudRecognition();

		// AppRun.controller is the launched screen's lifecycle controller. Pause must stop the
		// playing video and set cloud recognition's paused flag, and resume must undo both.
		AppRun.controller.pause();
		assertFalse(bikePlayer.isPlaying());
		assertTrue(ReflectionHelpers.<Boolean>getField(recognition, "mIsAppPaused"));

		AppRun.controller.resume();
		assertTrue(bikePlayer.isPlaying());
		assertFalse(ReflectionHelpers.<Boolean>getField(recognition, "mIsAppPaused"));
	}
}
