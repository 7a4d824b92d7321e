package com.tornedex;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import cc.midevia.OFAndroid;

/**
 * Base activity of the SDK screens: connects the activity lifecycle to the native library and
 * receives the tracking free trial expiry.
 */
public abstract class TornedexActivity extends Activity implements OnTrackingExpired {

	private OFAndroid mOFAndroid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before onPostCreate, so OFAndroid.getContext is already set when subclasses
		// build the screen.
		mOFAndroid = new OFAndroid(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Android calls onPostCreate after onStart. The subclass therefore builds its screen after
		// the activity has started.
		onPostCreate();
	}

	/**
	 * Builds the screen: sets the camera view and the content view, and initializes the SDK.
	 */
	public abstract void onPostCreate();

	/**
	 * The camera preview and the AR contents are shown in this view.
	 */
	public void setCameraView(TornedexCameraView cameraView) {
		// Static: each call replaces the view set by any earlier activity.
		TornedexSDK.mCameraView = cameraView;
	}

	public String getAppDataDirectory() {
		return getFilesDir().getAbsolutePath();
	}

	@Override
	protected void onResume() {
		super.onResume();
		OFAndroid.onResume();
	}

	@Override
	protected void onPause() {
		// Native pause runs before super.onPause, the reverse of onResume. The native side
		// therefore runs only between the two platform calls.
		OFAndroid.onPause();
		super.onPause();
	}

	@Override
	public void onTrackingFreeTrialExpired() {
		Toast.makeText(this, "Tracking free trial expired", Toast.LENGTH_LONG).show();
	}
}
