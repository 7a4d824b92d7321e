/*
 * Checks the app's start. The splash screen shows its image and leads to the camera screen with a
 * visible preview. The first launch copies every bundled video from the assets into the files
 * directory byte for byte, and a later launch does not copy them again.
 */
package com.talrinia.magicfotopro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talrinia.magicfotopro.utils.StatusManager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void splashShowsItsLayoutAndOpensTheCameraScreen() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The content frame's first child is the splash layout, and that layout's first child is
		// the image.
		ViewGroup splashLayout = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(R.drawable.splash, shadowOf(((ImageView) splashLayout.getChildAt(0)).getDrawable()).getCreatedFromResId());
		Activity main = AppRun.follow();
		assertTrue(main instanceof MainActivity);
		assertTrue(main.findViewById(R.id.camera_preview).isShown());
	}

	@Test
	public void bundledVideosAreCopiedOnceOnFirstRun() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		AppRun.launch();
		StatusManager status = new StatusManager(app);
		// Copying is not finished when launch returns, so the test waits for StatusManager's saved
		// flag.
		AppRun.waitFor(status::areVideoSaved);
		for (String video : AppRun.LOCAL_VIDEOS) {
			try (InputStream asset = app.getAssets().open(video)) {
				assertArrayEquals(video, asset.readAllBytes(), Files.readAllBytes(new File(app.getFilesDir(), video).toPath()));
			}
		}

		// With the saved flag already set, a second launch must not copy again, so the deleted
		// file stays missing.
		File copied = new File(app.getFilesDir(), "ing_final.mp4");
		assertTrue(copied.delete());
		AppRun.launch();
		AppRun.settle();
		assertFalse(copied.exists());
	}
}
