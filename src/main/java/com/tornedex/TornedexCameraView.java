/*
 * Owns the camera grabber for as long as the view is attached: attaching creates an
 * OFAndroidVideoGrabber at 640x480, starts it and registers it with the SDK camera, and detaching
 * closes it. Touches go to the native library with the pointer id and the view coordinates.
 */
package com.tornedex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import cc.midevia.OFAndroid;
import cc.midevia.OFAndroidVideoGrabber;

/**
 * Shows the camera preview with the AR contents; the camera runs while the view is attached and
 * touches go to the contents.
 */
public class TornedexCameraView extends FrameLayout {

	/**
	 * Requested size only; the grabber takes frame dimensions from onPreviewStarted.
	 */
	private static final int PREVIEW_WIDTH = 640;
	private static final int PREVIEW_HEIGHT = 480;

	private OFAndroidVideoGrabber mGrabber;

	public TornedexCameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mGrabber = new OFAndroidVideoGrabber();
		// The camera thread is started before the grabber is handed to the SDK camera.
		mGrabber.initGrabber(PREVIEW_WIDTH, PREVIEW_HEIGHT);
		TornedexSDK.mCameraOF.setVideoGrabber(mGrabber);
	}

	@Override
	protected void onDetachedFromWindow() {
		// A new grabber is created on every attach, and this one is closed on detach.
		mGrabber.close();
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// For ACTION_MOVE the action index is 0; pointer down and up and ACTION_CANCEL make no
		// call, but true still keeps the gesture coming.
		int id = event.getPointerId(event.getActionIndex());
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			OFAndroid.onTouchDown(id, event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			OFAndroid.onTouchMoved(id, event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
			OFAndroid.onTouchUp(id, event.getX(), event.getY());
			break;
		}
		return true;
	}
}
