package com.tornedex;

import org.json.JSONObject;

/**
 * Receives the outcome of CRSConnect requests.
 */
public interface CRSConnectHandler {

	/**
	 * Called on CRSConnect's worker thread, for any HTTP status whose body is a JSON object.
	 */
	void requestCompletedResponse(int requestCode, int responseStatusCode, JSONObject responseBody);

	void requestFailedResponse(int requestCode, Exception e);
}
