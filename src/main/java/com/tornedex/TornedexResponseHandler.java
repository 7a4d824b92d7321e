package com.tornedex;

import java.util.ArrayList;

public interface TornedexResponseHandler {

	/**
	 * Values passed as the requestCode of requestFailedResponse.
	 */
	final class RequestCodes {
		public final static int REQUEST_CODE_CONNECT = 0;
		public final static int REQUEST_CODE_SEARCH = 1;
	}
	
	/**
	 * Item result event handler.
	 * 
	 * @param items Array of recognized items.
	 */
	void searchCompleted(ArrayList<TornedexCloudRecognitionItem> items);

	/**
	 * Connection event handler.
	 */
	void connectCompleted();

	/**
	 * Error event handler.
	 * 
	 * @param requestCode Indicates the type of request that failed. Values
	 * 					  can be REQUEST_CODE_CONNECT or REQUEST_CODE_SEARCH
	 * @param err Provides additional information about the error.
	 */
	void requestFailedResponse(int requestCode, TornedexCloudRecognitionError err);
}
