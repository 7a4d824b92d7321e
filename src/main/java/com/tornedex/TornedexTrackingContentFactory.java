package com.tornedex;

import android.os.Build;

import org.json.JSONObject;

public class TornedexTrackingContentFactory {
	private final static String TAG = "TornedexTrackingContentFactory";
	
	public int 	mContentsVersion = 1;
	
	public TornedexTrackingContentFactory() {	
	}
	
	/**
	 * Builds a tracking content from its JSON, dispatching on the numeric type, and stamps it with
	 * mContentsVersion; type 2 and unknown types always throw.
	 */
	public TornedexTrackingContent	contentFromJSONObject(JSONObject contentJson) throws TornedexSDKException {
		CLog.v(TAG, "Creating AR content");
		TornedexTrackingContent content;
		
		int type = TornedexTrackingContent.contentTypeFromJSON(contentJson);
		switch (type) {
		
		case 0: // image
			content = new TornedexTrackingContentImage(contentJson);
			break;
			
		case 1: // video
			// check for available API level
			if (Build.VERSION.SDK_INT < 14)
				throw new TornedexSDKException(0,
						"Video contents are not supported for Android devices earlier to Icecream Sandwitch version.");
			else
				content = new TornedexTrackingContentVideo(contentJson);
			break;
			
		case 2: // 3D model
			throw new TornedexSDKException(0, "3D model contents not supported yet");
		
		case 3: // image button
			content = new TornedexTrackingContentImageButton(contentJson);
			break;
			
		default:
			throw new TornedexSDKException(0, "Unknown content type");
		}
		
		// Every content leaving the factory carries this version, so changing mContentsVersion
		// affects all contents made afterwards.
		content.setContentVersion(mContentsVersion);
		
		return content;
	}
}
