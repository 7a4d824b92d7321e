package com.tornedex;

import org.json.JSONObject;

/**
 * Error reported by the cloud recognition service: the "code" and "message" of its error object.
 */
public class TornedexCloudRecognitionError {

	private int mErrorCode;
	private String mErrorMessage;

	public TornedexCloudRecognitionError(JSONObject error) {
		// -1 when the error object has no numeric code. A missing message gives an empty string.
		mErrorCode = error.optInt(ConfCRSConnect.KEY_ERROR_CODE, -1);
		mErrorMessage = error.optString(ConfCRSConnect.KEY_ERROR_MESSAGE);
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}
}
