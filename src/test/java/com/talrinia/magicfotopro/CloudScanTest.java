/*
 * Drives the camera screen in cloud mode under Robolectric. Most tests store the Cloud and
 * Tracking preferences, launch the screen and feed it camera frames made from the photo service's
 * reference photos, then check what the recognition result leads to. With tracking on, a found
 * photo becomes one tracking item whose video plays only while its marker is in view. With
 * tracking off, a full-screen player is started with the photo's video address. Other tests cover
 * error toasts for a rejected token or an unreachable connect host, a null response handler, and
 * the parsing of a single result.
 */
package com.talrinia.magicfotopro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.util.SparseArray;
import android.view.View;

import com.talrinia.magicfotopro.models.Emotion;
import com.tornedex.TornedexARItem;
import com.tornedex.TornedexCloudRecognitionItem;
import com.tornedex.TornedexSDK;
import com.tornedex.TornedexTrackingContentVideo;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import photoservice.PhotoService;

/** The camera screen's cloud scan. */
@RunWith(RobolectricTestRunner.class)
public class CloudScanTest {

	/**
	 * A frame with no tracking marker in it; shown after a marker frame, it makes the tracked item
	 * count as lost.
	 */
	static final byte[] GREY = AppRun.frameShowing(null);

	/** Started in the test's environment (not @BeforeClass) so that its TLS is the device's. */
	@Before
	public void start() {
		PhotoService.start();
		AppRun.registerVideos();
	}

	/** The camera screen in cloud mode, after its first scan has started. */
	static Activity launchCloud(boolean tracking) {
		// commit writes the values before launch returns, so the screen reads cloud mode and the
		// tracking choice as it starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("MagicFotoPro", 0).edit()
				.putBoolean("Cloud", true).putBoolean("Tracking", tracking).commit();
		Activity main = AppRun.launch();
		// Advances the clock 2000 ms so that the screen has started its first scan before any
		// frame arrives.
		AppRun.idle(2000);
		return main;
	}

	static SparseArray<TornedexARItem> trackingItems() {
		// The tracking module's private items field; its size counts the items added from cloud
		// results.
		return ReflectionHelpers.getField(TornedexSDK.getTracking(), "items");
	}

	static TornedexTrackingContentVideo video() {
		// Callers first wait until one item exists; its first content is taken to be a video.
		return (TornedexTrackingContentVideo) trackingItems().valueAt(0).getContents().get(0);
	}

	static boolean playing(TornedexTrackingContentVideo video) {
		// Reaches through the content's private video player to its MediaPlayer; a null player, as
		// before the video first starts, counts as not playing.
		MediaPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(video, "mVideoPlayer"), "mMediaPlayer");
		return player != null && player.isPlaying();
	}

	@Test
	public void trackingOnAddsFoundPhotoOnceAndPlaysItsVideoOverIt() {
		View finder = launchCloud(true).findViewById(R.id.cameraEncuadre);
		// The photo without a marker is enough for the cloud search to add an item, but its video
		// stays still until a frame with the marker is shown.
		PhotoFrames.showUntil(PhotoFrames.photo("emo-001", null), () -> trackingItems().size() == 1);
		TornedexTrackingContentVideo video = video();
		assertFalse(playing(video));
		AppRun.frame(PhotoFrames.photo("emo-001", "MFP-CLOUD-PHOTO1"));
		// waitFor, because playback starts on other threads.
		AppRun.waitFor(() -> playing(video));

		// Lost: finding starts again; found again: not added a second time.
		AppRun.frame(GREY);
		assertFalse(playing(video));
		// The finder's animation clearing shows that the photo was found again; the item count
		// must still be 1.
		PhotoFrames.showUntil(PhotoFrames.photo("emo-001", null), () -> finder.getAnimation() == null);
		assertEquals(1, trackingItems().size());
	}

	@Test
	public void rotatedPhotoGetsRotatedWidenedVideo() {
		launchCloud(true);
		PhotoFrames.showUntil(PhotoFrames.photo("emo-003", null), () -> trackingItems().size() == 1);
		// The upper 2×2 block is a quarter turn in the picture's plane, with z left alone; the x
		// scale of 1.3 widens the video. Both arrays must match exactly, with tolerance 0.
		assertArrayEquals(new float[] { 0, 1, 0, 0, -1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 }, video().getRotationMatrix(), 0);
		assertArrayEquals(new float[] { 1.3f, 1, 1 }, video().getScale(), 0);
	}

	@Test
	public void trackingOffOpensFullScreenPlayer() {
		launchCloud(false);
		// Delivers SEARCHED frames with nothing to find first, so at least one search has run
		// before the photo is shown.
		PhotoFrames.show(GREY, PhotoFrames.SEARCHED);
		Intent player = playerFor("emo-001");
		assertEquals(FullScreenCloudVideoActivity.class.getName(), player.getComponent().getClassName());
		assertEquals("https://photo-api.example/videos/emo-001.mp4", player.getStringExtra("videoUrl"));
		// No toast means that neither search raised an error.
		assertNull(ShadowToast.getTextOfLatestToast());

		// A second launch gives a fresh screen; emo-003 is the rotated photo, so its player is the
		// API14 one with the rotation extra set.
		launchCloud(false);
		player = playerFor("emo-003");
		assertEquals(FullScreenVideoActivityAPI14.class.getName(), player.getComponent().getClassName());
		assertEquals("https://photo-api.example/videos/emo-003.mp4", player.getStringExtra("videoUrl"));
		assertTrue(player.getBooleanExtra("rotation", false));
	}

	static Intent playerFor(String photo) {
		// Keeps showing the photo until some activity start is queued, then takes that intent off
		// the queue.
		PhotoFrames.showUntil(PhotoFrames.photo(photo, null),
				() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void failedRequestShowsErrorCode() {
		launchCloud(true);
		// A collection token the service rejects; the screen must show error code 4 as a toast.
		TornedexSDK.getCloudRecognition().setCollectionToken("bad");
		PhotoFrames.showUntil(PhotoFrames.photo("emo-001", null), () -> "Error 4".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void connectFailureIsReportedWhileTheFinderIsOff() {
		AppRun.launch();
		// The SDK's connect URL is no host this machine knows.
		ReflectionHelpers.callInstanceMethod(TornedexSDK.getCloudRecognition(), "connect", ClassParameter.from(String.class, "token"));
		AppRun.waitFor(() -> "Error 14".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void failedFrameWithNoResponseHandlerDoesNotCrash() {
		launchCloud(true);
		// With no handler, a frame that cannot be turned into a picture must not throw; the test
		// passes if show returns.
		TornedexSDK.getCloudRecognition().setResponseHandler(null);
		// Frames too short for their size: turning them into a picture fails.
		PhotoFrames.show(new byte[16], PhotoFrames.SEARCHED);
	}

	@Test
	public void resultWithWholeNumberBoxAndNoProductData() throws Exception {
		// The box corners are whole numbers, not decimals, and the item carries no product fields.
		JSONObject result = new JSONObject("{\"item\": {\"uuid\": \"u1\", \"name\": \"photo\"}, \"score\": 90,"
				+ " \"image\": {\"uuid\": \"i1\", \"thumb_120\": \"t\"}, \"bbox\": [[0, 0], [10, 0], [10, 20], [0, 20]]}");
		double[][] box = new TornedexCloudRecognitionItem(result).getBBox();
		// The third corner holds the box's far x and y, 10 and 20, read back as doubles.
		assertEquals(10, box[2][0], 0);
		assertEquals(20, box[2][1], 0);
		// Two Emotions built from the same JSON must be equal and hash alike, even with the
		// product data absent.
		Emotion emotion = new Emotion(result), again = new Emotion(result);
		assertEquals(emotion, again);
		assertEquals(emotion.hashCode(), again.hashCode());
	}
}
