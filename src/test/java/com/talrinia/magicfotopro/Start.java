package com.talrinia.magicfotopro;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import photoservice.PhotoService;

/**
 * The app's start on the Robolectric device: starts the photo service stand-in, launches
 * SplashActivity, follows the screens it opens, lets the first scan run and prints the screen
 * reached. Not part of the test run: mvn -B test -Dtest=Start [-Dtaps=id,id...] [-Dlog=true]
 * where each tap touches the view of that id and prints the screen then shown.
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
		for (String id : System.getProperty("taps", "").split(",")) {
			if (id.isEmpty())
				continue;
			screen = AppRun.tap(screen, id);
			AppRun.settle();
			System.out.println("after tapping " + id + ": " + AppRun.describe(screen));
		}
	}
}
