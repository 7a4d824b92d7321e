/*
 * Sends camera frames and one-off image searches to a cloud recognition connection and passes its
 * replies to an application response handler on the main thread. While the finder is active,
 * receiveNewFrame throttles frames with a counter, reads pixels through a native call, converts
 * them to an image and sends a search with the collection token. searchWithImage and connect send
 * single requests directly. CRSConnect calls back into requestCompletedResponse or
 * requestFailedResponse. These use mIsAppPaused, mIsFinding and mSingleSearch to decide whether a
 * reply is still wanted, build result items through the item factory, and post either the items or
 * a TornedexCloudRecognitionError to the handler.
 */
package com.tornedex;

import android.graphics.Bitmap;
import android.os.Handler;

import com.tornedex.TornedexResponseHandler.RequestCodes;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ImplTornedexCloudRecognition extends TornedexCloudRecognition implements CRSConnectHandler {

    /**
     * The current responseHandler for TornedexService responses
     */
    private TornedexResponseHandler mResponseHandler;
       
    /**
     * Every callback to mResponseHandler is posted through this handler, so the application
     * receives it on that handler's thread rather than on whichever thread CRSConnect calls back
     * on.
     */
    private Handler mMainHandler;

    /**
     * Token sent with every finder-driven search; single searches pass their own token instead.
     */
    private String mCollectionToken = "";

    /**
     * Turns each JSON result into an item. Only the constructor (when usesTornedexCamera is true)
     * or setItemsFactory sets it. If it is null, the NullPointerException raised while parsing a
     * successful search is caught and reported as a request failure.
     */
    private TornedexCloudRecognitionItemFactory mItemsFactory;

    /**
     * mIsFinding gates frame processing and finder replies. mSingleSearch marks an outstanding
     * one-off search so its reply is delivered even with the finder off. mIsAppPaused makes
     * completed replies be dropped.
     */
    private boolean mIsFinding = false;
    private boolean mSingleSearch = false;
    private boolean mIsAppPaused;

    private TornedexImage mTornedexImage;

    /**
     * Pixel buffer and bitmap reused across processed frames; the buffer is allocated once, sized
     * from the first processed frame's fW*fH.
     */
    private int[] frameARGB;
    private Bitmap bmp;

    /**
     * Frames seen while finding; a frame is processed when this count is a multiple of
     * averageFrameRate/finderFramerate.
     */
    private int frameCounter = 0;
    private float finderFramerate = 2.0f;

    int mFrameListenerIndex = -1;
    
	// The connection used to retrieve content
	private CRSConnect mCRSConnect;

    /**
     * Registering this object as the connection's handler routes every reply through
     * requestCompletedResponse and requestFailedResponse.
     */
    ImplTornedexCloudRecognition (Handler mainHandler, boolean usesTornedexCamera) {

        mTornedexImage = new TornedexImage();
        mCRSConnect = new CRSConnect();
        mCRSConnect.setCRSConnectHandler(this);

        this.mMainHandler = mainHandler;
        if (usesTornedexCamera) {
            this.mItemsFactory = new TornedexCloudRecognitionItemFactory();
        }
        mIsAppPaused = false;
        mSingleSearch = false;

    }

    /**
     * Replaces the connection and rebinds its handler. Values set earlier through the setters
     * below were written to the old connection, so call this before them.
     */
    public void setCRSConnect(CRSConnect crsConnect) {
        this.mCRSConnect = crsConnect;
        this.mCRSConnect.setCRSConnectHandler(this);
    }

    public void setRequestBBoxes(boolean value) {
        this.mCRSConnect.crsRequestBBoxes = value;
    }

    public void setEmbedCustom(boolean value) {
        this.mCRSConnect.crsEmbedCustom = value;
    }

    public void setCollectionToken(String token) {
        this.mCollectionToken = token;
    }

    public void setSearchUrl(String url) {
        this.mCRSConnect.searchUrl = url;
    }

    public void setConnectUrl(String url) {
        this.mCRSConnect.connectUrl = url;
    }

    public void setItemsFactory(TornedexCloudRecognitionItemFactory factory) {
        this.mItemsFactory = factory;
    }

    public void startFinding() {
        if (mIsFinding) {
            CLog.e("Tornedex SDK","startFinding() called, but finder was already activated");
        }
        else {
            mIsFinding = true;
        }
    }
    
    /**
     * Clearing pending requests drops queued finder searches. Replies that still arrive are
     * ignored once mIsFinding is false, unless a single search is outstanding.
     */
    public void stopFinding() {
        if (!mIsFinding) {
            CLog.e("Tornedex SDK","stopFinding() called, but finder was not activated");
        }
        else {
            mIsFinding = false;
            mCRSConnect.clearPendingRequests();
        }
    }

    public void searchWithImage(String token, TornedexImage image) {
        search(token, image);
    }

    public void searchWithImage(String token, File image) {
        search(token, image);
    }

    public void searchWithImage(String token, Bitmap image) {
        search(token, image);
    }


    /**
     * mSingleSearch is raised before the request so the reply passes the delivery check in
     * requestCompletedResponse even while the finder is stopped. All three overloads share this
     * path because CRSConnect.search takes an Object.
     */
    private void search(String token, Object image) {
        mSingleSearch = true;
        mCRSConnect.search(token, image);
    }

	public void connect(String token) {
		mCRSConnect.connect(token);
	}

    /**
     * Sets the handler for the TornedexService responses.
     * The search(Tornedex|Bitmap) and connect() methods will invoke the relevant method in the responseHandler passed (see {@link TornedexResponseHandler})
     *
     * @param handler the handler for the response to search / connect requests to Tornedex Platform.
     */
    public void setResponseHandler(TornedexResponseHandler handler) {
        mResponseHandler = handler;
    }

    /**
     * Sets the number of requests to Tornedex Platform per second done while the finder is activated.
     * @param fps the number of calls per second wanted. It cannot be higher than 2.0. By default, the number of calls per second is 2.0
     * @return <i>boolean</i> that indicates whether everything went fine. In case of error, it returns false.
     */
    public boolean setFinderFramerate(float fps) {
        boolean ok = false;
        if (fps <= 2.0f) {
            finderFramerate = fps;
            ok = true;
        }
        return ok;
    }

    /**
     * Advances the same counter receiveNewFrame uses, which shifts which frames fall on the
     * processing interval.
     */
    public void incrementFrameCounter() {
        frameCounter++;
    }

    public void receiveNewFrame(int fW, int fH, float averageFrameRate) {

        boolean processFrame = false;

        // Frames are ignored while the finder is off or the rate is unknown, and the counter does
        // not advance for them.
        if (mIsFinding && averageFrameRate > 0) {
            frameCounter++;
            // Example: at 30 fps with finderFramerate 2.0, 30/2.0 = 15, so every 15th frame is
            // sent, about two searches a second. At 2.5 fps the quotient truncates to 1 and every
            // frame is sent. Below 2 fps no frame is sent.
            if (averageFrameRate >= 2) {
                if (frameCounter%((int)(averageFrameRate/finderFramerate)) == 0) {
                    processFrame = true;
                }
            }

            if (processFrame) {
                try {
                    // Setup the image to be processed in Tornedex Platform
                    if (frameARGB == null) {
                        frameARGB = new int[fW*fH];
                    }
                    // The native call fills the buffer with the current frame's pixels. The bitmap
                    // is then turned by UtilsImage.processPicture into the byte stream stored in
                    // the reused TornedexImage before searching.
                    getARGBFrame(frameARGB);
                    bmp = Bitmap.createBitmap(frameARGB, fW, fH, Bitmap.Config.ARGB_8888);
                    mTornedexImage.setByteArrayOutputStream(UtilsImage.processPicture(bmp));

                    mCRSConnect.search(mCollectionToken, mTornedexImage);
                    CLog.d("Tornedex SDK","Search request done");
                }
                catch(Exception e) {
                    CLog.e("Tornedex SDK","Unable to process the frame");
                    // A frame failure is reported as a search, so it reaches the same callback
                    // path as search responses.
                    propagateRequestFailure(RequestCodes.REQUEST_CODE_SEARCH, e);
                    e.printStackTrace();
                }
                catch(OutOfMemoryError e) {
                    CLog.e("Tornedex SDK","ERROR: Could not decode the image because there's no enough free memory");
                    // The cast selects the TornedexCloudRecognitionError overload, since a bare
                    // null would match both.
                    propagateRequestFailure(RequestCodes.REQUEST_CODE_SEARCH, (TornedexCloudRecognitionError) null);
                }
            }
        }

    }

    private native void getARGBFrame(int[] frameARGB);
    
    /*=============================================================================
	 * CRSConnectHandler Implementation
	 =============================================================================*/

	@Override
	public void requestCompletedResponse(final int requestCode, int responseStatusCode, JSONObject responseBody) {

        // Replies arriving while paused are discarded without notifying the handler, and a pending
        // single search is forgotten.
        if (mIsAppPaused) {
            mSingleSearch = false;
        }
        else {
            // Any code other than a connect is treated as a search response.
            if (requestCode == RequestCodes.REQUEST_CODE_CONNECT) {
                // A connect reply is dropped entirely when no handler is set.
                if (mResponseHandler != null) {
                    if (200 == responseStatusCode) {
                        mMainHandler.post(new Runnable() {
                            public void run() {
                                mResponseHandler.connectCompleted();
                            }
                        });
                    } else {

                        // If the body has no "error" object, the JSONException is logged and the
                        // whole body is used to build the error.
                        try {
                            responseBody = responseBody.getJSONObject("error");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        final TornedexCloudRecognitionError responseError = new TornedexCloudRecognitionError(responseBody);

                        propagateRequestFailure(requestCode,responseError);
                    }
                }
            } else {
                // Search replies are delivered only while the finder runs or a single search is
                // outstanding; late finder replies after stopFinding end here.
                if (mResponseHandler != null && (mIsFinding || mSingleSearch)) {
                    CLog.d("Tornedex SDK","RequestCompletedResponse");
                    if (responseStatusCode == 200) {

                        try {

                            final JSONArray results = responseBody.getJSONArray("results");

                            final ArrayList<TornedexCloudRecognitionItem> items = new ArrayList<TornedexCloudRecognitionItem>();

                            // Items are built in result order. An empty results array still posts
                            // searchCompleted with an empty list.
                            for (int resultIndex = 0; resultIndex < results.length(); resultIndex++) {
                                final JSONObject oneResult = results.getJSONObject(resultIndex);

                                final TornedexCloudRecognitionItem item = mItemsFactory.itemFromJSONObject(oneResult);
                                items.add(item);
                            }

                            mMainHandler.post(new Runnable() {
                                public void run() {
                                    mResponseHandler.searchCompleted(items);
                                }
                            });

                        } catch (final Exception e) {
                            e.printStackTrace();
                            propagateRequestFailure(requestCode, e);
                        }
                    } else {

                        // Stays null when the body has no "error" object, and the handler then
                        // receives a null error.
                        TornedexCloudRecognitionError error = null;

                        try {
                            error = new TornedexCloudRecognitionError(responseBody.getJSONObject("error"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        propagateRequestFailure(requestCode, error);

                    }
                }
                // Cleared for every search reply not dropped by pause, whether or not it was
                // delivered.
                mSingleSearch = false;
            }
        }
	}

	@Override
	public void requestFailedResponse(int requestCode, Exception e) {
        // A connect failure is always reported and leaves a pending single search as it is.
        if (mResponseHandler != null && (requestCode == RequestCodes.REQUEST_CODE_CONNECT || mIsFinding || mSingleSearch)) {
            CLog.d("Tornedex SDK","RequestFailedResponse");
            propagateRequestFailure(requestCode, e);
        }
        // Any search failure ends the pending single search, even one that was not reported.
        if (requestCode != RequestCodes.REQUEST_CODE_CONNECT)
            mSingleSearch = false;
    }


    /**
     * Wraps an exception into an error JSON with code 14 and the exception's message, then
     * delivers it through the posting overload.
     */
    private void propagateRequestFailure(final int requestCode, Exception e) {
        JSONObject jsonError = new JSONObject();
        try {
            jsonError.put("code", 14);
            jsonError.put("message", e.getMessage());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        final TornedexCloudRecognitionError error = new TornedexCloudRecognitionError(jsonError);
        propagateRequestFailure(requestCode,error);
    }

    private void propagateRequestFailure(final int requestCode, final TornedexCloudRecognitionError e) {
        mMainHandler.post(new Runnable() {
            public void run() {
                // mResponseHandler is read when the runnable runs, not when it is posted.
                if (mResponseHandler != null)
                    mResponseHandler.requestFailedResponse(requestCode, e);
            }
        });
    }

    /**
     * Pause and resume are forwarded to the connection. While paused, completed replies are
     * discarded by requestCompletedResponse.
     */
    void onAppPause() {
        mIsAppPaused = true;
        mCRSConnect.onAppPause();
    }

    void onAppResume() {
        mIsAppPaused = false;
        mCRSConnect.onAppResume();
    }
    
}
