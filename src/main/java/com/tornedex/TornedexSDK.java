/*
 * Static entry point that loads the native libraries, creates the camera, cloud recognition,
 * tracking and content-renderer singletons, and registers each with the native layer. init must
 * run before getCloudRecognition(), getTracking() or getCamera() return anything but null;
 * getCloudRecognition(Activity) is the only accessor that builds its object on demand. The private
 * methods forward pause, resume and trial expiry to the singletons and turn the requested
 * orientation into a small code.
 */
package com.tornedex;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Handler;
import android.widget.FrameLayout;

public class TornedexSDK {
	
	static TornedexActivity		mActivity;
	static Context				mContext;
	static ImplTornedexCameraOF	mCameraOF ;
	static FrameLayout 			mCameraView;
	
	static ImplTornedexCloudRecognition	mCloudRecognition;
	static ImplTornedexTracking			mTracking;
	static ContentRenderer				mContentRenderer;
	static OnTrackingExpired        	onTrackingExpiredHandler = null;
	
	/**
	 * Runs once when the class is first used; the native methods declared below can only be bound
	 * after these libraries are loaded.
	 */
	static
	{
		System.loadLibrary("track");
		System.loadLibrary("TornedexSDK");
		
	}

	/**
	 * Initializes the SDK.
	 * 
	 * @param context An Android context for the Activity.
	 * @param activity A TornedexActivity for the current Activity.
	 */
	public static void init(Context context, TornedexActivity activity) {		
		
		mTracking = new ImplTornedexTracking();
		// init passes true here, while getCloudRecognition(Activity) passes false when it builds
		// the object without init.
		mCloudRecognition = new ImplTornedexCloudRecognition(new Handler(activity.getMainLooper()),true);
		mCameraOF  = new ImplTornedexCameraOF(context);
		mContentRenderer = new ContentRenderer();
		
		mActivity = activity;
		mContext = context;
		// The activity is the default expiry handler; setOnTrackingFreeTrialExpiredHandler can
		// replace it, and calling init again resets it to the activity.
		onTrackingExpiredHandler = mActivity;
		
		//Register handlers with the native layer
		registerCloudRecognition(mCloudRecognition);
		registerCamera(mCameraOF);
        registerTracking(mTracking);
		registerContentRenderer(mContentRenderer);
		
		CLog.e("model: " + Build.MANUFACTURER + " " + Build.MODEL);
		// Case-insensitive match on both manufacturer and model, so only that one device gets
		// focus-on-touch turned off.
		if(Build.MANUFACTURER.compareToIgnoreCase("Samsung") == 0 &&
			Build.MODEL.compareToIgnoreCase("Galaxy Nexus") == 0)
		{
			mCameraOF.setAutoFocusOnTouch(false);
			CLog.i("Disabling focus on touch for model Galaxy Nexus");

		}
		
	}
	
	/**
	 * Returns the TornedexCloudRecognition instance.
	 * 
	 * @return Singleton instance of TornedexCloudRecognition.
	 */
	public static TornedexCloudRecognition getCloudRecognition() {
		// Only logs when init has not run and still returns null; this overload never creates the
		// instance.
		if (mCloudRecognition == null)
		{
			CLog.e("Tornedex SDK","TornedexSDK.init() not called. Please, call init() before accessing the cloud recognition module. If you don't need to use the camera, use getCloudRecognition(Activity) instead");
		}
		
		
		return mCloudRecognition;
	}
	
	/**
     * Returns the TornedexCloudRecognition instance without this library creating a Camera
     *
     * @return Singleton instance of TornedexCloudRecognition.
     */
	public static TornedexCloudRecognition getCloudRecognition(Activity activity) {
		// Lazy creation on first call; once either this or init has created it, later calls return
		// that object and ignore the activity passed.
		if (mCloudRecognition == null)
		{
			mCloudRecognition = new ImplTornedexCloudRecognition(new Handler(activity.getMainLooper()), false);
		}
		
		return mCloudRecognition;
	}
	
	/**
	 * Returns the TornedexSDK tracking instance.
	 *
	 * @return Singleton instance for managing tracking.
	 */
	public static TornedexTracking getTracking(){
		return mTracking;
	}
	
	/**
	 * Returns the TornedexSDK camera instance.
	 * 
	 * @return Singleton instance of TornedexCamera.
	 */
	public static TornedexCamera getCamera() {
		return mCameraOF;
	}
	
	
	
	/**
	 * A null handler is allowed; expiry then still stops and clears tracking but notifies no one.
	 */
	public static void setOnTrackingFreeTrialExpiredHandler(OnTrackingExpired handler) {
	    onTrackingExpiredHandler = handler;
	 }
	
	
	
	private static void onTrackingFreeTrialExpired(){
		
		// The flag makes this run once: tracking is stopped and emptied, and the flag set, before
		// the callback is scheduled, so repeat calls do nothing.
		if(!ImplTornedexTracking.freeTrialExpired)
		{
			mTracking.stopTracking();
			mTracking.removeAllItems();
			mTracking.clearTrackingInternal();
			
			ImplTornedexTracking.freeTrialExpired = true;
			if(onTrackingExpiredHandler != null)
				mActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						onTrackingExpiredHandler.onTrackingFreeTrialExpired();
						
					}
				});
		
		}
		
	}
	
	private static void onAppPause() {

		CLog.i("TornedexSDK:: onAppPause");
		// Each singleton may be null, for example when only getCloudRecognition(Activity) was
		// used, so each is checked.
		if (mContentRenderer != null)
			mContentRenderer.onAppPause();
		if (mCloudRecognition != null)
			mCloudRecognition.onAppPause();
		if (mTracking != null)
			mTracking.onAppPause();
	}
	
	/**
	 * Only the renderer and cloud recognition get a resume call here; tracking is not resumed by
	 * this method.
	 */
	private static void onAppResume() {
		CLog.i("TornedexSDK:: onAppResume");
		if (mContentRenderer != null)
			mContentRenderer.onAppResume();
		if (mCloudRecognition != null)
			mCloudRecognition.onAppResume();
	}
	
	private static int getRequestedOrientation()
	{
		// Requires init, since mActivity is read directly.
		int orientation = mActivity.getRequestedOrientation();
		int retval = -1 ;

		// Maps portrait to 0, landscape to 1, reverse landscape to 2, reverse portrait to 3; any
		// other value, such as unspecified or sensor, leaves -1. Example: USER_LANDSCAPE falls
		// through to 1.
		switch (orientation) {
		case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
		case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
			retval = 1; // landscape
			break;
		case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
		case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
			retval = 0;
			break;
		case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
			retval = 2;
			break;
		case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
			retval = 3;
			break;
		}
		return retval;
	}

	
	/**
	 * Each call hands a live Java object to the native library; init calls all four after
	 * constructing the objects.
	 */
	private static native void registerCloudRecognition(Object recognition) ;
	private static native void registerCamera(Object camera);
	private static native void registerTracking(Object tracking);
	private static native void registerContentRenderer(Object contentRenderer);
}
