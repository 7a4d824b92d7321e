package com.tornedex;

import android.util.SparseArray;

import com.tornedex.TornedexTrackingContent.ContentStatus;
import com.tornedex.TornedexTrackingContent.ContentTouchEvent;

/**
 * Manages rendering of image and video contents onto the camera frame.
 */
class ContentRenderer {
	private final static String TAG = "ContentRenderer";
	/**
	 * Renderer touch codes; they differ from the ContentTouchEvent codes sent to contents.
	 */
	private final static int TOUCH_NONE 	= 0;
	private final static int TOUCH_UP 		= 1;
	private final static int TOUCH_DOWN 	= 2;
	private final static int TOUCH_MOVE 	= 3;
	
	private int lastContentID = 0;

	ContentRenderer() {
	}


	/**
	 * Drives each tracked content through loading: video ready without an ID gets an ID and native
	 * load, unloaded content (STATUS_NOT_READY) is loaded with a fresh ID, ready content is updated.
	 */
	private void updateTrackedContents() {
		for ( TornedexARItem ref : ImplTornedexTracking.trackedReferences ) {
			for (TornedexTrackingContent c : ref.getContents()) {
				if (c instanceof TornedexTrackingContentVideo && c.mContentID == 0 && c.getStatus() == ContentStatus.STATUS_READY) {
					// If the content is a video and it's ready, but no content ID has been issued, load it in the native layer.
					c.mContentID = generateContentID();
					c.loadContentNative(c.mContentID);
				}
				else if ( c.getStatus() == ContentStatus.STATUS_NOT_READY ) {
					// Content not loaded yet: load it now with a new content ID.
					c.load(generateContentID());
				}
				else if ( c.getStatus() == ContentStatus.STATUS_READY ) {
					// Content ready. Update attributes
					c.update();
				}
			}
		}
	}

	/**
	 * Find the content that was touched and relay touch status to it
	 * 
	 * @param touchEvent
	 * @param contentID id of the content that was touched
	 */
	private void testReferences(int touchEvent, int contentID) {
		// Repeated move events over the same content are ignored
		if (contentID != lastContentID || touchEvent != TOUCH_MOVE) {
			for ( TornedexARItem ref : ImplTornedexTracking.trackedReferences ) {
				for (TornedexTrackingContent c : ref.getContents()) {
					if ( c.getStatus() != ContentStatus.STATUS_READY )
						continue;
					if ( contentID == c.mContentID ) { // Touch on a content
						if ( touchEvent == TOUCH_DOWN ) {
							c.setTouchEvent(ContentTouchEvent.TOUCH_DOWN);
						} else if ( touchEvent == TOUCH_UP ) {
							c.setTouchEvent(ContentTouchEvent.TOUCH_UP);
						} else if ( touchEvent == TOUCH_MOVE ) {
							c.setTouchEvent(ContentTouchEvent.TOUCH_IN);
						}
					}
					else if ( lastContentID == c.mContentID ){ // Touch on something else
						if (touchEvent == TOUCH_MOVE || touchEvent == TOUCH_UP) {
							c.setTouchEvent(ContentTouchEvent.TOUCH_OUT);
						}
					}
				}
			}
			// Remembered so that a repeated move over the same content is skipped and the previous
			// content can be told the touch left it.
			lastContentID = contentID;
		}
	}

	/**
	 * Draw the tracking results in here
	 */
	private void drawTrackingResults(int glPrimitive) {
		for ( TornedexARItem ref : ImplTornedexTracking.trackedReferences ) {
			for (TornedexTrackingContent c : ref.getContents()) {
				if ( c.getStatus() == ContentStatus.STATUS_READY ) {
					c.drawWithResult(ref.mResult, glPrimitive);
				}
			}
		}
	}

	/**
	 * Resume all contents when the application returns to foreground
	 */
	void onAppResume() {
		// Resume and pause go to every item in ImplTornedexTracking.items, not only tracked ones.
		SparseArray<TornedexARItem> items = ImplTornedexTracking.items;
		for (int i=0; i<items.size(); i++) {
			TornedexARItem item = items.get(items.keyAt(i));
			for (TornedexTrackingContent c : item.getContents()) {
				c.onAppResume();
			}
		}
	}

	/**
	 * Pause all contents when the application goes to background
	 */
	void onAppPause() {
		SparseArray<TornedexARItem> items = ImplTornedexTracking.items;
		for (int i=0; i<items.size(); i++) {
			TornedexARItem item = items.get(items.keyAt(i));
			for (TornedexTrackingContent c : item.getContents()) {
				c.onAppPause();
			}
		}
	}

	// Native calls
	private native int generateContentID();

}
