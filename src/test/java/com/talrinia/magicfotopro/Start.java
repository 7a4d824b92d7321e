package com.talrinia.magicfotopro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import photoservice.PhotoService;

/**
 * The app's start on the Robolectric device: starts the photo service stand-in, launches
 * SplashActivity, follows the screens it opens, lets the first scan run and prints the screen
 * reached. Not part of the test run: mvn -B test -Dtest=Start [-Dsteps=step,step...] [-Dlog=true]
 * where a step is tap:ID (touch the view of that id), show:PICTURE (the camera sees, for a dozen
 * frames, the picture with that tracking data, or the picture in that image file) or back; the
 * screen shown after each step is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		if (Boolean.getBoolean("log"))
			ShadowLog.stream = System.out;
		PhotoService.start();
		AppRun.registerVideos();
		Activity screen = AppRun.launch();
		AppRun.idle(2000);
		AppRun.settle();
		System.out.println(AppRun.describe(screen));
		for (String step : System.getProperty("steps", "").split(",")) {
			if (step.startsWith("tap:")) {
				screen = AppRun.tap(screen, step.substring(4));
			} else if (step.startsWith("show:")) {
				String picture = step.substring(5);
				byte[] frame = new File(picture).isFile() ? AppRun.frameOf(picture) : AppRun.frameShowing(picture);
				for (int i = 0; i < 12; i++)
					AppRun.frame(frame);
			} else if (step.equals("back")) {
				screen.onBackPressed();
				if (shadowOf(screen.getApplication()).peekNextStartedActivity() != null)
					screen = AppRun.follow();
			} else {
				continue;
			}
			AppRun.settle();
			if (shadowOf(screen.getApplication()).peekNextStartedActivity() != null)
				screen = AppRun.follow();
			System.out.println("after " + step + ": " + AppRun.describe(screen));
		}
	}
}
