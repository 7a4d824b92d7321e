/*
 * Keeps the registry of AR items under tracking, keyed by the reference id the native tracker
 * returns from addReference, and turns per-frame tracking results into trackingStarted and
 * trackingLost callbacks. Results for a frame are gathered with resetFrameResults and
 * addFrameResult. updateTrackedItems then attaches each result to its item and moves items into or
 * out of trackedReferences. items, trackedReferences and mIsTracking are static, so every instance
 * shares them, and each constructor call replaces both collections.
 */
package com.tornedex;

import android.util.Log;

import java.util.ArrayList;

import util.CSparseArray;

class ImplTornedexTracking extends TornedexTracking {

    private String TAG = "TornedexTracking";

    static boolean mIsTracking = false;
    static boolean freeTrialExpired = false;

    static CSparseArray<TornedexARItem> items;
    static ArrayList<TornedexARItem> trackedReferences;
    ArrayList<TrackingResult> frameResults;

    int[] foundIds;

    ImplTornedexTracking () {

        items = new CSparseArray<TornedexARItem>();
        trackedReferences = new ArrayList<TornedexARItem>();
        frameResults = new ArrayList<TrackingResult>();

    }
    
    public boolean startTracking() {

    	// An expired trial blocks the start without calling native code or changing mIsTracking.
    	if (freeTrialExpired) {
    		Log.e(TAG, "Free trial expired");
    		return false;
    	}
    	else {
            mIsTracking = startTrackingInternal();
        }

        return mIsTracking;
    }

    native boolean startTrackingInternal();

    public boolean stopTracking() {

    	// mIsTracking stays true if the native stop reports failure; the return value is true only
    	// when stopping succeeded.
    	mIsTracking = !stopTrackingInternal();
    	clearTrackedReferences();

    	return !mIsTracking;

    }

    native boolean stopTrackingInternal();
    native void clearTrackingInternal();

    public void addItem(TornedexARItem item) {

    	// Two duplicate checks run: first the same object already stored, then any stored item
    	// whose ID matches. String.matches treats itemID as a regular expression over the whole
    	// stored ID.
    	if (items.indexOfValue(item) < 0) {

            String itemID = item.getItemId();

            for (int i=0;i<items.size();i++) {

                TornedexARItem addedItem = items.valueAt(i);
                String addedItemID = addedItem.getItemId();

                if (addedItemID.matches(itemID)) {
                    Log.e(TAG, "Item " + item.getItemName() + " with ID " + itemID + " Already added!");
                    return;
                }
            }

    		byte[] trackingData = item.getTrackingData();
    		int referenceId = this.addReference(trackingData, trackingData.length);
    		
    		// A negative id from native code means the reference was not added, so the item is
    		// left unregistered.
    		if (referenceId < 0) {
    			Log.e(TAG, "Error adding AR item for tracking");
    			return;
    		}
    		
    		item.mReferenceId = referenceId;
    		items.put(referenceId, item);
            Log.d(TAG, "ADDED ref with id: " + referenceId);
    	}
    	else {
    		Log.e(TAG, "Item '" + item + "' already added!");
    	}
    }
    
    native int addReference(byte[] trackingData, int trackingDataSize);
    native void removeReference(int referenceId);
    
    public void removeItem(final TornedexARItem item) {
    	
    	// Lookup uses the id stored on the item when it was added; an id with no stored item is
    	// only logged.
    	int referenceId = item.mReferenceId;
    	TornedexARItem foundItem = items.get(referenceId);
    	
    	if (foundItem != null) {
    		this.removeReference(foundItem.mReferenceId);
    		items.remove(foundItem.mReferenceId);
    		foundItem.clearContents();
    	}
    	else {
    		Log.e(TAG, "Item '" + item + "' not found.");
    	}
    }

    public void clearTrackedReferences() {
        ArrayList<TornedexARItem> refsToRemove = new ArrayList<TornedexARItem>();

        for (TornedexARItem item : trackedReferences) {
            // Only items with no current result are dropped and get trackingLost; items still
            // holding a result stay tracked. Removal happens in a second loop because removing
            // inside the for-each would throw ConcurrentModificationException.
            if (item.mResult == null) {
                item.mIsTracked = false;
                item.trackingLost();
                refsToRemove.add(item);
            }
        }
        for (TornedexARItem item : refsToRemove) {
            trackedReferences.remove(item);
        }
    }

    public void updateTrackedItems() {

    	if (mIsTracking) {

	    	// Every tracked item's result is cleared first. After the results pass, any item still
	    	// null was not seen this frame and is reported lost.
	    	for (TornedexARItem item : trackedReferences) {
				item.mResult = null;
			}
	    	
	    	for (TrackingResult result : frameResults) {
	    		TornedexARItem item = items.get(result.id);
	    		
	    		// An unknown id stops the whole update, leaving this frame's results partly
	    		// assigned and skipping the loss pass.
	    		if (item == null) {
	    			Log.e(TAG, "Internal error looking for ARItem");
	    			return;
	    		}
	    		
	    		item.mResult = result;
	    		
	    		// Items already tracked only get their result replaced; trackingStarted fires
	    		// once, on the first frame an item appears.
	    		if (!trackedReferences.contains(item)) {
	    			item.mIsTracked = true;
					item.trackingStarted();
	    			trackedReferences.add(item);
	    		}
	    	}
	
			ArrayList<TornedexARItem> refsToRemove = new ArrayList<TornedexARItem>();
	
			for (TornedexARItem item : trackedReferences) {
				if (item.mResult == null) {
					item.mIsTracked = false;
					item.trackingLost();
					refsToRemove.add(item);
				}	
			}
			for (TornedexARItem item : refsToRemove) {
				trackedReferences.remove(item);
			}

    	}
    }

    public void resetFrameResults() {
        frameResults.clear();
    }

    public void addFrameResult(int referenceId, byte[] result) {
        frameResults.add(new TrackingResult(referenceId, result));
    }

    public void removeAllItems() {
    	
    	// Iterates a clone because removeItem deletes entries from items. Each item gets
    	// trackingLost before its reference is removed.
    	CSparseArray<TornedexARItem> trackingItemsArray = items.cloneArray(); 
    	
    	int nsize = trackingItemsArray.size();
    	
    	for (int i=0; i<nsize; i++) {

            TornedexARItem item = trackingItemsArray.valueAt(i);

			item.trackingLost();
    		removeItem(item);
		}
    }

    private void onAppStop() {
    	stopTracking();
    	removeAllItems();
    }

    /**
     * On pause, items without a current result are dropped from tracking and collected frame
     * results are discarded.
     */
    void onAppPause() {
        clearTrackedReferences();
        resetFrameResults();
    }

}
