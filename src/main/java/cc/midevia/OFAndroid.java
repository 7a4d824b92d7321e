package cc.midevia;

import android.app.Activity;
import android.content.Context;

/**
 * Bridge between the activity and the native library: lifecycle and touch events.
 */
public class OFAndroid {

	/**
	 * Holds the application context, not the activity, so this static field never keeps a
	 * destroyed activity alive. Each new OFAndroid replaces it.
	 */
	private static Context sContext;

	public OFAndroid(Activity activity) {
		sContext = activity.getApplicationContext();
	}

	/**
	 * Null until the first OFAndroid has been constructed.
	 */
	public static Context getContext() {
		return sContext;
	}

	public static native void onPause();
	public static native void onResume();

	/**
	 * Touch position in the camera view, in pixels.
	 */
	public static native void onTouchDown(int id, float x, float y);
	/**
	 * id is the pointer id, and x and y are as for onTouchDown.
	 */
	public static native void onTouchMoved(int id, float x, float y);
	public static native void onTouchUp(int id, float x, float y);
}
