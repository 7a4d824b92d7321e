/*
 * Shows an image over a tracked target. It stores the image address, given either directly or
 * through the JSON image_url field, and creates a native image content. Drawing, updates,
 * attribute refreshes and touch events are forwarded to native calls on this object. Tracking
 * start and loss need no action, and finalize destroys the native content once.
 */
package com.tornedex;

import org.json.JSONObject;

public class TornedexTrackingContentImage extends TornedexTrackingContent {
	
	protected String mImageUri;

	public TornedexTrackingContentImage(String imageUrl) {
		mImageUri = imageUrl;
		mType = ContentType.CONTENT_TYPE_IMAGE;
		
		mNativeContentPtr = createNativeImageContent();
	}
	
	
	public TornedexTrackingContentImage(JSONObject contentJSON) throws TornedexSDKException {
		super(contentJSON);
		
		// optString returns an empty string when image_url is absent, so a missing field throws
		// before any native content is created.
		mImageUri = contentJSON.optString("image_url");
		if (mImageUri.isEmpty()) {
			throw new TornedexSDKException(TornedexSDKException.SDK_CONTENT_EXCEPTION,
					"Image content has no image_url field");
		}
		
		mNativeContentPtr = createNativeImageContent();
	}
	
	
	@Override
	protected void trackingStarted() {
		
	}
	
	
	@Override
	protected void trackingLost() {
		
	}


	@Override
	protected void drawWithResult(TrackingResult result, int glPrimitiveType) {
		drawNativeImageContentWithResult(result.mResultBytes, glPrimitiveType);
	}


	private native long		createNativeImageContent();
	private native void		destroyNativeImageContent();

	private native void		drawNativeImageContentWithResult(byte[] resultBytes, int glPrimitiveType);
	private native void		updateNativeImageContent();
	private native void		setNativeTouchEvent(int touchEvent);

	@Override
	protected void finalize() {
		// A zero pointer marks the native content as already destroyed, and resetting it here
		// prevents a second destroy.
		if (mNativeContentPtr != 0) {
			destroyNativeImageContent();
			mNativeContentPtr = 0;
		}
	}


	@Override
	public void update() {
		updateNativeImageContent();
	}

	@Override
	void setTouchEvent(int event){
		setNativeTouchEvent(event);
		// The native layer receives the event before the base class handles it.
		super.setTouchEvent(event);
	}

	@Override
	protected void contentLoadFinalized(boolean success) {
		// STATUS_READY marks the content drawable and STATUS_ERROR a failed load; ContentRenderer
		// draws only ready contents.
		mStatus = (success) ? ContentStatus.STATUS_READY : ContentStatus.STATUS_ERROR;
	}


	@Override
	protected void updateContentAttributes() {
		updateNativeContentImageAttribs();
	}
	
	private native void		updateNativeContentImageAttribs();
}
