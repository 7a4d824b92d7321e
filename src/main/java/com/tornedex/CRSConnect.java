/*
 * Sends collection-token requests to the cloud image search as multipart HTTP POSTs. search
 * encodes the image as JPEG on the calling thread. search and connect then queue a Runnable on one
 * single-thread executor, so requests run in the order they were submitted. Each request parses
 * the JSON body and passes the status and body, or the exception thrown, to onPostExecuteSync,
 * which calls the handler on the worker thread. The Futures are kept so that clearPendingRequests,
 * called on pause, can cancel the requests that have not started.
 */
package com.tornedex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;

import com.tornedex.TornedexResponseHandler.RequestCodes;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Connection to the cloud image search (ConfCRSConnect). Requests run one at a time on a worker
 * thread; their outcome goes to the CRSConnectHandler from that thread.
 */
public class CRSConnect {

	/**
	 * Read when each search body is built, as "true" or "false", so a change applies only to
	 * searches that start afterwards.
	 */
	boolean crsRequestBBoxes = false;
	boolean crsEmbedCustom = false;
	/**
	 * Read when a request runs, not when it is queued.
	 */
	String searchUrl = ConfCRSConnect.SEARCH_URL;
	String connectUrl = ConfCRSConnect.CONNECT_URL;

	/**
	 * False while a search is waiting for its response.
	 */
	protected boolean hasReceivedPreviousResponse = true;
	/**
	 * May be null; onPostExecuteSync then drops every result.
	 */
	protected CRSConnectHandler mCrsConnectHandler;

	/**
	 * One worker thread, so a slow response delays every request queued behind it.
	 */
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	/**
	 * Guarded by this object's lock through the synchronized submit and clearPendingRequests.
	 */
	private final ArrayList<Future<?>> mPendingRequests = new ArrayList<Future<?>>();

	public void setCRSConnectHandler(CRSConnectHandler handler) {
		mCrsConnectHandler = handler;
	}

	/**
	 * @param image A TornedexImage, a Bitmap or an image File.
	 */
	void search(final String token, Object image) {
		final ByteArrayOutputStream picture;
		// Any type other than TornedexImage or Bitmap is cast to File, so another object throws
		// ClassCastException on the caller's thread before anything is queued.
		if (image instanceof TornedexImage)
			picture = ((TornedexImage) image).getByteArrayOutputStream();
		else if (image instanceof Bitmap)
			picture = UtilsImage.processPicture((Bitmap) image);
		else
			picture = UtilsImage.processPicture(BitmapFactory.decodeFile(((File) image).getPath()));

		submit(new Runnable() {
			public void run() {
				searchSync(token, picture);
			}
		});
	}

	void connect(final String token) {
		submit(new Runnable() {
			public void run() {
				// Exceptions while building or sending the POST are reported as a failure with the
				// connect code.
				try {
					HttpPost post = new HttpPost(connectUrl);
					MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
					entity.addPart(ConfCRSConnect.REQUEST_TOKEN_PARAM, new StringBody(token));
					post.setEntity(entity);
					execute(RequestCodes.REQUEST_CODE_CONNECT, post);
				} catch (Exception e) {
					onPostExecuteSync(RequestCodes.REQUEST_CODE_CONNECT, e);
				}
			}
		});
	}

	private synchronized void submit(Runnable request) {
		// Synchronized so that adding a request cannot interleave with the cancel loop and the
		// clear.
		mPendingRequests.add(mExecutor.submit(request));
	}

	/**
	 * Drops the requests that have not started yet.
	 */
	synchronized void clearPendingRequests() {
		// cancel(false) does not interrupt a running request, which still finishes and reports;
		// only queued ones are dropped.
		for (Future<?> request : mPendingRequests)
			request.cancel(false);
		// Also forgets Futures that have already completed.
		mPendingRequests.clear();
	}

	void onAppPause() {
		// Queued requests are dropped here, and onAppResume does not resend them.
		clearPendingRequests();
	}

	void onAppResume() {
	}

	/**
	 * Posts the picture to the search URL; runs on the worker thread.
	 */
	protected void searchSync(String collectionToken, ByteArrayOutputStream picture) {
		try {
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			entity.addPart(ConfCRSConnect.REQUEST_TOKEN_PARAM, new StringBody(collectionToken));
			entity.addPart(ConfCRSConnect.REQUEST_IMAGE_PARAM, new ByteArrayBody(picture.toByteArray(), "query.jpg"));
			entity.addPart(ConfCRSConnect.REQUEST_EMBED_TRACKING, new StringBody("true"));
			entity.addPart(ConfCRSConnect.REQUEST_BBOX_PARAM, new StringBody(String.valueOf(crsRequestBBoxes)));
			entity.addPart(ConfCRSConnect.REQUEST_EMBED_CUSTOM, new StringBody(String.valueOf(crsEmbedCustom)));
			HttpPost post = new HttpPost(searchUrl);
			post.setEntity(entity);
			// Set just before sending; onPostExecuteSync sets it back to true on a response or a
			// failure.
			hasReceivedPreviousResponse = false;
			execute(RequestCodes.REQUEST_CODE_SEARCH, post);
		} catch (Exception e) {
			onPostExecuteSync(RequestCodes.REQUEST_CODE_SEARCH, e);
		}
	}

	private void execute(int requestId, HttpPost post) throws Exception {
		// A new client for each request. Any status code reaches the handler as a Pair if the body
		// parses as JSON; a body that does not parse throws and is reported as a failure.
		HttpResponse response = new DefaultHttpClient().execute(post);
		JSONObject body = new JSONObject(EntityUtils.toString(response.getEntity()));
		onPostExecuteSync(requestId, new Pair<Integer, JSONObject>(response.getStatusLine().getStatusCode(), body));
	}

	/**
	 * @param result A Pair of status code and JSON body, an Exception, or a String warning.
	 */
	@SuppressWarnings("unchecked")
	protected void onPostExecuteSync(int requestId, Object result) {
		// A String is only logged; the flag and the handler are left untouched.
		if (result instanceof String) {
			CLog.e(ConfCRSConnect.TAG, (String) result);
			return;
		}
		// Cleared before the null-handler check, so it resets even when no handler is set.
		hasReceivedPreviousResponse = true;
		if (mCrsConnectHandler == null)
			return;
		// Anything that is not a Pair is cast to Exception; for example, status 404 with body {}
		// becomes requestCompletedResponse(code, 404, {}).
		if (result instanceof Pair) {
			Pair<Integer, JSONObject> response = (Pair<Integer, JSONObject>) result;
			mCrsConnectHandler.requestCompletedResponse(requestId, response.first, response.second);
		} else {
			mCrsConnectHandler.requestFailedResponse(requestId, (Exception) result);
		}
	}
}
