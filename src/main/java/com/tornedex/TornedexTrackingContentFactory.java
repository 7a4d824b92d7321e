/*
 * Builds the TornedexTrackingContent subclass that matches the numeric type read from a content's
 * JSON.
 */
package com.tornedex;

import android.os.Build;

import org.json.JSONObject;

public class TornedexTrackingContentFactory {
	private final static String TAG = "TornedexTrackingContentFactory";
	
	/**
	 * This value is copied into each content that contentFromJSONObject builds, so changing it
	 * affects only contents built afterwards.
	 */
	public int 	mContentsVersion = 1;
	
	public TornedexTrackingContentFactory() {	
	}
	
	/**
	 * Builds a tracking content from its JSON, dispatching on the numeric type, and stamps it with
	 * mContentsVersion; 3D models and unknown types always throw.
	 */
	public TornedexTrackingContent	contentFromJSONObject(JSONObject contentJson) throws TornedexSDKException {
		CLog.v(TAG, "Creating AR content");
		TornedexTrackingContent content;
		
		int type = TornedexTrackingContent.contentTypeFromJSON(contentJson);
		switch (type) {
		
		case TornedexTrackingContent.ContentType.CONTENT_TYPE_IMAGE:
			content = new TornedexTrackingContentImage(contentJson);
			break;
			
		// On devices below Ice Cream Sandwich, a video type throws instead of building a content.
		case TornedexTrackingContent.ContentType.CONTENT_TYPE_VIDEO:
			// check for available API level
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				throw new TornedexSDKException(TornedexSDKException.SDK_CONTENT_EXCEPTION,
						"Video contents are not supported for Android devices earlier to Icecream Sandwitch version.");
			else
				content = new TornedexTrackingContentVideo(contentJson);
			break;
			
		case TornedexTrackingContent.ContentType.CONTENT_TYPE_3DMODEL:
			throw new TornedexSDKException(TornedexSDKException.SDK_CONTENT_EXCEPTION, "3D model contents not supported yet");
		
		case TornedexTrackingContent.ContentType.CONTENT_TYPE_IMAGE_BUTTON:
			content = new TornedexTrackingContentImageButton(contentJson);
			break;
			
		default:
			throw new TornedexSDKException(TornedexSDKException.SDK_CONTENT_EXCEPTION, "Unknown content type");
		}
		
		// Only the image, video and button cases reach this line; every other branch has already
		// thrown.
		content.setContentVersion(mContentsVersion);
		
		return content;
	}
}
