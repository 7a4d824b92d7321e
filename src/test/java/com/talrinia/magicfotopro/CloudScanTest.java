package com.talrinia.magicfotopro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.util.SparseArray;
import android.view.View;

import com.tornedex.TornedexARItem;
import com.tornedex.TornedexSDK;
import com.tornedex.TornedexTrackingContentVideo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import photoservice.PhotoService;

/** Job 6: the camera screen's cloud scan. */
@RunWith(RobolectricTestRunner.class)
public class CloudScanTest {

	static final byte[] GREY = AppRun.frameShowing(null);

	/** Started in the test's environment (not @BeforeClass) so that its TLS is the device's. */
	@Before
	public void start() {
		PhotoService.start();
		AppRun.registerVideos();
	}

	/** The camera screen in cloud mode, after its first scan has started. */
	static Activity launchCloud(boolean tracking) {
		RuntimeEnvironment.getApplication().getSharedPreferences("MagicFotoPro", 0).edit()
				.putBoolean("Cloud", true).putBoolean("Tracking", tracking).commit();
		Activity main = AppRun.launch();
		AppRun.idle(2000);
		return main;
	}

	static SparseArray<TornedexARItem> trackingItems() {
		return ReflectionHelpers.getField(TornedexSDK.getTracking(), "items");
	}

	static TornedexTrackingContentVideo video() {
		return (TornedexTrackingContentVideo) trackingItems().valueAt(0).getContents().get(0);
	}

	static boolean playing(TornedexTrackingContentVideo video) {
		MediaPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(video, "mVideoPlayer"), "mMediaPlayer");
		return player != null && player.isPlaying();
	}

	@Test
	public void trackingOnAddsFoundPhotoOnceAndPlaysItsVideoOverIt() {
		View finder = launchCloud(true).findViewById(R.id.cameraEncuadre);
		PhotoFrames.showUntil(PhotoFrames.photo("emo-001", null), () -> trackingItems().size() == 1);
		TornedexTrackingContentVideo video = video();
		assertFalse(playing(video));
		AppRun.frame(PhotoFrames.photo("emo-001", "MFP-CLOUD-PHOTO1"));
		AppRun.waitFor(() -> playing(video));

		// Lost: finding starts again; found again: not added a second time.
		AppRun.frame(GREY);
		assertFalse(playing(video));
		PhotoFrames.showUntil(PhotoFrames.photo("emo-001", null), () -> finder.getAnimation() == null);
		assertEquals(1, trackingItems().size());
	}

	@Test
	public void rotatedPhotoGetsRotatedWidenedVideo() {
		launchCloud(true);
		PhotoFrames.showUntil(PhotoFrames.photo("emo-003", null), () -> trackingItems().size() == 1);
		assertArrayEquals(new float[] { 0, 1, 0, 0, -1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 }, video().getRotationMatrix(), 0);
		assertArrayEquals(new float[] { 1.3f, 1, 1 }, video().getScale(), 0);
	}

	@Test
	public void trackingOffOpensFullScreenPlayer() {
		launchCloud(false);
		PhotoFrames.show(GREY, PhotoFrames.SEARCHED);
		Intent player = playerFor("emo-001");
		assertEquals(FullScreenCloudVideoActivity.class.getName(), player.getComponent().getClassName());
		assertEquals("https://photo-api.example/videos/emo-001.mp4", player.getStringExtra("videoUrl"));
		assertNull(ShadowToast.getTextOfLatestToast());

		launchCloud(false);
		player = playerFor("emo-003");
		assertEquals(FullScreenVideoActivityAPI14.class.getName(), player.getComponent().getClassName());
		assertEquals("https://photo-api.example/videos/emo-003.mp4", player.getStringExtra("videoUrl"));
		assertTrue(player.getBooleanExtra("rotation", false));
	}

	static Intent playerFor(String photo) {
		PhotoFrames.showUntil(PhotoFrames.photo(photo, null),
				() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void failedRequestShowsErrorCode() {
		launchCloud(true);
		TornedexSDK.getCloudRecognition().setCollectionToken("bad");
		PhotoFrames.showUntil(PhotoFrames.photo("emo-001", null), () -> "Error 4".equals(ShadowToast.getTextOfLatestToast()));
	}
}
