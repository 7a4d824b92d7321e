/*
 * An image button over a tracked target, drawn from a normal image and a pressed image held by a
 * native button content. The JSON constructor requires both image addresses and attaches a click
 * listener that opens the content's hyperlink in a viewer activity. Touch events go to the native
 * side first, then to the base class. finalize releases the native content once.
 */
package com.tornedex;

import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

public class TornedexTrackingContentImageButton extends TornedexTrackingContent {
	
	protected String mButtonUri;
	protected String mButtonPressedUri;

	/**
	 * Unlike the JSON constructor, this one does not check for empty addresses and attaches no
	 * click listener.
	 */
	public TornedexTrackingContentImageButton(String buttonUri, String buttonPressedUrl) {
		mButtonUri = buttonUri;
		mButtonPressedUri = buttonPressedUrl;
		mType = ContentType.CONTENT_TYPE_IMAGE_BUTTON;
		
		mNativeContentPtr = createNativeButtonContent();
	}
	
	@Override
	protected void trackingStarted() {
		
	}
	
	@Override
	protected void trackingLost() {
		
	}

	@Override
	protected void drawWithResult(TrackingResult result, int glPrimitiveType) {
		drawNativeButtonContentWithResult(result.mResultBytes, glPrimitiveType);
		
	}
	
	public TornedexTrackingContentImageButton(JSONObject contentJSON) throws TornedexSDKException {
		super(contentJSON);

		mButtonUri = contentJSON.optString("button_url");
		mButtonPressedUri = contentJSON.optString("button_pressed_url");
		// optString returns an empty string for an absent key, so the constructor throws if either
		// address is missing, before the native content is created.
		if (mButtonUri.isEmpty() || mButtonPressedUri.isEmpty()) {
			throw new TornedexSDKException(TornedexSDKException.SDK_CONTENT_EXCEPTION,
					"Missing button_url or button_pressed_url on Button content");
		}
		
		mNativeContentPtr = createNativeButtonContent();

		// Attach a click adapter to launch the url
		setContentClickListener(new TornedexTouchEventInterface.OnContentClickListener() {
			@Override
			public void onClick(TornedexTrackingContent content) {
				// An empty hyperlink makes the click do nothing.
				if (!content.mHyperlinkUrl.isEmpty()) {
					Uri url;
					if (content.mHyperlinkUrl.startsWith("http://") || content.mHyperlinkUrl.startsWith("https://"))
						url = Uri.parse(content.mHyperlinkUrl);
					else 
						url = Uri.parse("http://" + content.mHyperlinkUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW, url);
					// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from
					// TornedexSDK.mContext, which may be a non-activity context.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					TornedexSDK.mContext.startActivity(intent);
				}
			}
		});
	}

	private native long		createNativeButtonContent();
	private native void		destroyNativeButtonContent();

	private native void		drawNativeButtonContentWithResult(byte[] resultBytes, int glPrimitiveType);

	@Override
	protected void finalize() {
		// Zero marks the native button as already destroyed, so it is never destroyed twice.
		if (mNativeContentPtr != 0) {
			destroyNativeButtonContent();
			mNativeContentPtr = 0;
		}
	}

	@Override
	void setTouchEvent(int event){
		setNativeTouchEvent(event);
		super.setTouchEvent(event);
	}
	
	private native void		updateNativeImageButtonContent();
	private native void		setNativeTouchEvent(int touchEvent);

	@Override
	protected void contentLoadFinalized(boolean success) {
		mStatus = (success) ? ContentStatus.STATUS_READY : ContentStatus.STATUS_ERROR;
	}


	@Override
	protected void updateContentAttributes() {
		updateNativeContentImageButtonAttribs();
	}
	
	private native	void	updateNativeContentImageButtonAttribs();
	
	@Override
	public void update() {
		updateNativeImageButtonContent();
	}
}
