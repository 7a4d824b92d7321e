package com.talrinia.magicfotopro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornedex.TornedexSDK;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import cc.midevia.OFAndroidVideoGrabber;

/**
 * Runs the app as the device would: starts activities as they are asked for and feeds camera
 * frames to the camera screen.
 */
class AppRun {

	/**
	 * Same size as the preview TornedexCameraView requests. An NV21 frame of it is 640 × 480 × 3 /
	 * 2 = 460800 bytes.
	 */
	static final int FRAME_WIDTH = 640, FRAME_HEIGHT = 480;

	/**
	 * The controller of the activity brought to the front last.
	 */
	static ActivityController<? extends Activity> controller;
	static final String[] LOCAL_VIDEOS = { "video_photokina_bike.mp4", "video_photokina_birthday.mp4",
			"video_photokina_family.mp4", "video_photokina_wedding.mp4", "ing_final.mp4" };

	/**
	 * Makes the device's decoder know the bundled videos in the app data directory, as long as the
	 * bundled clips (1.2 s), and the photo service's videos.
	 */
	static void registerVideos() {
		String dir = RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath();
		for (String video : LOCAL_VIDEOS)
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(dir + "/" + video), new MediaInfo(1200, 0));
		// Photo service videos 1 to 3, each 1000 ms long.
		for (int photo = 1; photo <= 3; photo++)
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://photo-api.example/videos/emo-00" + photo + ".mp4"),
					new MediaInfo(1000, 0));
	}

	/**
	 * Launches SplashActivity and follows it to the screen it opens.
	 */
	static Activity launch() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		return follow();
	}

	/**
	 * Waits for the next activity the app starts and brings it to the front.
	 */
	static Activity follow() {
		Intent[] next = new Intent[1];
		// The one-slot array lets the lambda keep the intent it found. getNextStartedActivity
		// consumes the intent, so each started activity is followed once.
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		// setup runs create, start, post-create, resume and makes the window visible, as the
		// device would.
		controller = Robolectric.buildActivity(activityClass(next[0]), next[0]).setup();
		idle(0);
		handSurfaces(controller.get().getWindow().getDecorView());
		return controller.get();
	}

	/**
	 * Does what the device's window does once a screen is drawn: hands each TextureView on it that
	 * has none yet a surface, and tells its listener.
	 */
	static void handSurfaces(View view) {
		// Skips TextureViews that already have a surface, so each listener is told only once.
		if (view instanceof TextureView && !((TextureView) view).isAvailable()) {
			SurfaceTexture surface = new SurfaceTexture(0);
			((TextureView) view).setSurfaceTexture(surface);
			if (((TextureView) view).getSurfaceTextureListener() != null)
				((TextureView) view).getSurfaceTextureListener().onSurfaceTextureAvailable(surface, view.getWidth(), view.getHeight());
			// Runs the work the listener posted before the next view is visited.
			idle(0);
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				handSurfaces(((ViewGroup) view).getChildAt(i));
	}

	@SuppressWarnings("unchecked")
	static Class<? extends Activity> activityClass(Intent intent) {
		try {
			// Only explicit intents: an intent without a component throws NullPointerException
			// here.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	static void idle(long millis) {
		// Runs the main looper while advancing its fake clock by millis. idle(0) runs only the
		// tasks already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Lets a second of real time pass with the main looper running, so that work on other
	 * threads (network, loading) comes back.
	 */
	static void settle() {
		// 20 rounds of 50 ms idle and 50 ms sleep: 1 s of looper time and about 1 s of real time.
		for (int i = 0; i < 20; i++) {
			idle(50);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Runs the main looper until the condition holds, for up to 20 s of real time.
	 */
	static void waitFor(BooleanSupplier condition) {
		// The deadline is in real time, because other threads need real time to finish.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not reached");
			// Runs the tasks already due without moving the fake clock. The sleep lets other
			// threads progress.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Taps the view with that id name, as a finger would, and follows the screen it opens.
	 */
	static Activity tap(Activity screen, String idName) {
		View view = screen.findViewById(screen.getResources().getIdentifier(idName, "id", screen.getPackageName()));
		// Taps the centre. A view that has not been laid out has size 0, so the tap lands at (0,
		// 0).
		tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
		// peek leaves the intent in place for follow to take.
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null ? follow() : screen;
	}

	static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// UP comes 50 ms after DOWN. The 100 ms idle runs the click that View posts to the looper.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle(100);
	}

	/**
	 * The camera opened by the current camera screen.
	 */
	static Camera camera() {
		Object cameraOF = TornedexSDK.getCamera();
		// The grabber and its camera are set up later, on other threads, so each is waited for in
		// turn.
		waitFor(() -> ReflectionHelpers.getField(cameraOF, "ofVideoGrabber") != null);
		OFAndroidVideoGrabber grabber = ReflectionHelpers.getField(cameraOF, "ofVideoGrabber");
		waitFor(() -> ReflectionHelpers.getField(grabber.getCameraThread(), "mCamera") != null);
		return ReflectionHelpers.getField(grabber.getCameraThread(), "mCamera");
	}

	/**
	 * Delivers one preview frame, 100 ms after the previous one.
	 */
	static void frame(byte[] nv21) {
		// Frames arrive 100 ms apart on the looper's clock, 10 per second.
		idle(100);
		shadowOf(camera()).invokePreviewCallback(nv21);
		idle(0);
	}

	/**
	 * A grey NV21 frame showing the picture whose tracking data is the marker, at its centre.
	 */
	static byte[] frameShowing(String marker) {
		// The Y plane of 307200 bytes comes first, then 153600 bytes of interleaved V and U.
		byte[] frame = new byte[FRAME_WIDTH * FRAME_HEIGHT * 3 / 2];
		// 128 is mid grey in Y and neutral in V and U.
		Arrays.fill(frame, (byte) 128);
		if (marker != null) {
			byte[] data = marker.getBytes();
			// Centres the marker bytes in the middle luma row: 240 × 640 + 320 = 153920, minus
			// half their length.
			System.arraycopy(data, 0, frame, FRAME_HEIGHT / 2 * FRAME_WIDTH + FRAME_WIDTH / 2 - data.length / 2, data.length);
		}
		return frame;
	}

	/**
	 * An NV21 frame of the camera looking at the picture in that image file, filling the frame.
	 */
	static byte[] frameOf(String imageFile) {
		byte[] image;
		try {
			image = Files.readAllBytes(Paths.get(imageFile));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		Bitmap picture = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(image, 0, image.length), FRAME_WIDTH, FRAME_HEIGHT, true);
		int[] argb = new int[FRAME_WIDTH * FRAME_HEIGHT];
		picture.getPixels(argb, 0, FRAME_WIDTH, 0, 0, FRAME_WIDTH, FRAME_HEIGHT);
		byte[] nv21 = new byte[argb.length * 3 / 2];
		for (int row = 0; row < FRAME_HEIGHT; row++) {
			for (int col = 0; col < FRAME_WIDTH; col++) {
				// BT.601 full-range conversion from RGB to Y, V and U.
				int p = argb[row * FRAME_WIDTH + col], r = p >> 16 & 0xff, g = p >> 8 & 0xff, b = p & 0xff;
				nv21[row * FRAME_WIDTH + col] = (byte) Math.round(0.299 * r + 0.587 * g + 0.114 * b);
				if (row % 2 == 0 && col % 2 == 0) {
					// Each 2×2 block shares one V,U pair. A chroma row has 640 bytes, so row 2,
					// col 4 gives 307200 + 640 + 4.
					int uv = argb.length + row / 2 * FRAME_WIDTH + col;
					nv21[uv] = (byte) Math.round(128 + 0.5 * r - 0.419 * g - 0.081 * b);
					nv21[uv + 1] = (byte) Math.round(128 - 0.169 * r - 0.331 * g + 0.5 * b);
				}
			}
		}
		return nv21;
	}

	/**
	 * The activity, and the ids and texts of its visible views.
	 */
	static String describe(Activity activity) {
		StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
		if (ShadowToast.getLatestToast() != null)
			out.append("  toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		describe(activity.getWindow().getDecorView(), out, "  ");
		return out.toString();
	}

	private static void describe(View view, StringBuilder out, String indent) {
		// Hidden views and everything under them are left out.
		if (!view.isShown())
			return;
		// 0x7f is the package id of the app's own resources. Framework and generated ids are left
		// out.
		if (view.getId() != View.NO_ID && (view.getId() >>> 24) == 0x7f) {
			out.append(indent).append(view.getResources().getResourceEntryName(view.getId()))
					.append(" (").append(view.getClass().getSimpleName()).append(')');
			if (view instanceof TextView)
				out.append(" \"").append(((TextView) view).getText()).append('"');
			// getCreatedFromResId is positive only for drawables loaded from a resource.
			if (view instanceof ImageView && ((ImageView) view).getDrawable() != null
					&& shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() > 0)
				out.append(" [").append(view.getResources().getResourceEntryName(
						shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId())).append(']');
			out.append('\n');
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				describe(((ViewGroup) view).getChildAt(i), out, indent);
	}
}
