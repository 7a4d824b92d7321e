/*
 * Drives the three full-screen video players on a bundled video. Each player is built with the
 * video's path as its videoUrl extra, and open then hands surfaces to its views so playback can
 * start. Tapping the video toggles playback and the play/pause icon, and pausing the activity
 * stops playback. After resume, a tap and 1500 ms of idle time end on MainActivity with the player
 * finishing. A video narrower than the screen is scaled down on x, and its MediaPlayer is released
 * on destroy.
 */
package com.talrinia.magicfotopro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.Display;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** The full-screen players. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	/**
	 * The activity under test, set by create and read by the helpers below.
	 */
	private Activity player;

	@Before
	public void setUp() {
		AppRun.registerVideos();
	}

	/** Opens the player on a bundled video and lets it start once its surface is there. */
	private ActivityController<? extends Activity> open(Class<? extends Activity> type) {
		ActivityController<? extends Activity> controller = create(type);
		// Surfaces are handed over only after setup, and playback can start once they exist.
		AppRun.handSurfaces(player.getWindow().getDecorView());
		return controller;
	}

	/** The player on a bundled video, before its surface is there. */
	private ActivityController<? extends Activity> create(Class<? extends Activity> type) {
		String video = RuntimeEnvironment.getApplication().getFilesDir() + "/video_photokina_bike.mp4";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("videoUrl", video);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		player = controller.get();
		return controller;
	}

	private boolean playing() {
		// Each of the three player classes keeps its MediaPlayer in a field named mMediaPlayer.
		return ReflectionHelpers.<MediaPlayer>getField(player, "mMediaPlayer").isPlaying();
	}

	private int icon() {
		return shadowOf(((ImageView) player.findViewById(R.id.imagePlayPauseApi14)).getDrawable()).getCreatedFromResId();
	}

	private void tapVideo() {
		player.findViewById(R.id.surface).performClick();
		// idle(0) runs the work the click posted before the state is read.
		AppRun.idle(0);
	}

	private void assertBackToMain() {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class, AppRun.activityClass(next));
		assertTrue(player.isFinishing());
	}

	@Test
	public void playsTogglesPausesAndReturnsToMain() {
		for (Class<? extends Activity> type : new Class[] { FullScreenVideoActivityAPI14.class,
				FullScreenCloudVideoActivity.class, FullScreenLocalVideoActivity.class }) {
			ActivityController<? extends Activity> controller = open(type);
			assertTrue(type.getSimpleName(), playing());
			tapVideo();
			assertFalse(playing());
			assertEquals(R.drawable.camera_play_button, icon());
			tapVideo();
			assertTrue(playing());
			assertEquals(R.drawable.camera_pause_button, icon());

			// Pausing the activity stops playback and shows the play icon.
			controller.pause();
			assertFalse(playing());
			assertEquals(R.drawable.camera_play_button, icon());
			controller.resume();
			tapVideo();
			AppRun.idle(1500);
			assertBackToMain();
		}
		// The back press on the API14 player also leads to MainActivity.
		open(FullScreenVideoActivityAPI14.class);
		player.onBackPressed();
		assertBackToMain();
	}

	@Test
	public void videoNarrowerThanTheScreenIsNarrowedAndReleasedAtTheEnd() {
		ActivityController<? extends Activity> controller = create(FullScreenVideoActivityAPI14.class);
		MediaPlayer mediaPlayer = ReflectionHelpers.getField(player, "mMediaPlayer");
		// The video size is set on the shadow before the surfaces are handed over, so layout reads
		// 240 × 480.
		ReflectionHelpers.setField(shadowOf(mediaPlayer), "videoWidth", 240);
		ReflectionHelpers.setField(shadowOf(mediaPlayer), "videoHeight", 480);
		AppRun.handSurfaces(player.getWindow().getDecorView());
		Display display = player.getWindowManager().getDefaultDisplay();
		// The video's aspect ratio is 240/480 = 0.5, so scaleX is 0.5 × display height / display
		// width; on an 800-high, 480-wide display that is 0.5 × 800 / 480 ≈ 0.833.
		assertEquals(0.5f * display.getHeight() / display.getWidth(), player.findViewById(R.id.surface).getScaleX(), 0.001f);

		player.onBackPressed();
		controller.pause().stop().destroy();
		// Destroying the player releases its MediaPlayer, which leaves the shadow in the END
		// state.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mediaPlayer).getState());
	}
}
