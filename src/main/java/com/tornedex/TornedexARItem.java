package com.tornedex;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A recognition item that can be tracked: it carries tracking data and the AR contents shown over
 * the tracked picture.
 */
public class TornedexARItem extends TornedexCloudRecognitionItem {

	private static TornedexTrackingContentFactory sContentFactory = new TornedexTrackingContentFactory();

	private ArrayList<TornedexTrackingContent> mContents = new ArrayList<TornedexTrackingContent>();

	/**
	 * Set by the tracking module: reference id, last frame result and tracked state.
	 */
	int mReferenceId = -1;
	TrackingResult mResult;
	boolean mIsTracked = false;

	/**
	 * Builds the contents listed in the item JSON with the current content factory.
	 *
	 * @throws TornedexSDKException if a content cannot be built.
	 */
	public TornedexARItem(JSONObject json) throws TornedexSDKException {
		super(json);
		JSONArray contents = getContentsJSON();
		// An item without a contents array is built with no contents.
		if (contents == null)
			return;
		// The version is stored on the shared factory, so it holds the version of the item built
		// most recently.
		sContentFactory.mContentsVersion = getContentVersion();
		for (int i = 0; i < contents.length(); i++) {
			JSONObject content = contents.optJSONObject(i);
			// A non-object entry, for example at index 2, aborts the whole item with "Invalid
			// content 2".
			if (content == null)
				throw new TornedexSDKException(TornedexSDKException.AR_ITEM_EXCEPTION, "Invalid content " + i);
			mContents.add(sContentFactory.contentFromJSONObject(content));
		}
	}

	/**
	 * Sets the factory that builds the contents of the items created from now on.
	 */
	public static void setContentFactory(TornedexTrackingContentFactory factory) {
		sContentFactory = factory;
	}

	/**
	 * Returns the live list, not a copy. clearContents empties it.
	 */
	public ArrayList<TornedexTrackingContent> getContents() {
		return mContents;
	}

	/**
	 * Releases and removes all contents of this item.
	 */
	public void clearContents() {
		// Each content's resources are released before the list drops it.
		for (TornedexTrackingContent content : mContents)
			content.clearContentResources();
		mContents.clear();
	}

	public void trackingStarted() {
		for (TornedexTrackingContent content : mContents)
			content.trackingStarted();
	}

	public void trackingLost() {
		for (TornedexTrackingContent content : mContents)
			content.trackingLost();
	}
}
