package com.tornedex;

import android.annotation.SuppressLint;
import android.opengl.Matrix;
import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

/**
 * AR content abstraction class. Derived class for handling actual content render
 * and reaction to touch and other events.
 */
public abstract class TornedexTrackingContent {
    
    protected static final String TAG = "TornedexTrackingContent";

    /**
     * Handle for the native content; 0 means none is set.
     */
    protected long mNativeContentPtr = 0;

    /**
     * No-op default listeners mean setTouchEvent can call them without null checks, unless a
     * setter is given null.
     */
    protected TornedexTouchEventInterface.OnTouchEventListener mTouchEventListener =
            new TornedexTouchEventInterface.OnTouchEventListener() {
                public void onTouchUp(TornedexTrackingContent content) {}
                public void onTouchOut(TornedexTrackingContent content) {}
                public void onTouchIn(TornedexTrackingContent content) {}
                public void onTouchDown(TornedexTrackingContent content) {}
                
            };
    protected TornedexTouchEventInterface.OnContentClickListener mClickListener =
            new TornedexTouchEventInterface.OnContentClickListener() {
                public void onClick(TornedexTrackingContent content) {}
            };


    /**
     * Loads native content off the UI thread. It always returns null, and onPostExecute does
     * nothing, so completion is not reported from here.
     */
    protected class LoadContentInBackground extends AsyncTask<TornedexTrackingContent, Void, Boolean> {
        private TornedexTrackingContent mTornedexContent;

        @Override
        protected Boolean doInBackground(TornedexTrackingContent... content) {

            mTornedexContent = content[0];
            try {
                //load content data in the native layer
                mTornedexContent.loadContentNative(mTornedexContent.mContentID);

            }catch(Exception e)
            {
                CLog.e("Could not load content: "+ e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Boolean ok)
        {

        }

    }

    private LoadContentInBackground mContentLoad;

    public class ContentType {
        public static final int CONTENT_TYPE_IMAGE 	= 0;
        public static final int CONTENT_TYPE_VIDEO	= 1;
        public static final int CONTENT_TYPE_3DMODEL= 2;
        public static final int CONTENT_TYPE_IMAGE_BUTTON = 3;
    }

    public class ContentStatus{
        public static final int STATUS_NOT_READY   = 0;
        public static final int STATUS_LOADING	   = 1;
        public static final int STATUS_READY		= 2;
        public static final int STATUS_ERROR		= 3;
    }

    public class ContentTypeName {
        public static final String CONTENT_IMAGE                = "image";
        public static final String CONTENT_VIDEO                = "video";
        public static final String CONTENT_IMAGE_BUTTON         = "image_button";
    }

    public class ContentWrapMode {
        public static final String WRAP_KEY_SCALE_FILL          = "scale_fill";
        public static final String WRAP_KEY_ASPECT_FIT          = "aspect_fit";
        public static final String WRAP_KEY_ASPECT_FILL         = "aspect_fill";

        public static final int WRAP_MODE_NONE                  = 0;
        public static final int WRAP_MODE_SCALE_FILL            = 1;
        public static final int WRAP_MODE_ASPECT_FIT            = 2;
        public static final int WRAP_MODE_ASPECT_FILL           = 3;
        public static final int WRAP_MODE_REF_WIDTH             = 4;
        public static final int WRAP_MODE_REF_WIDTH_FIXED       = 5;

    }

    public class ContentTouchEvent {
        public static final int TOUCH_UP = 0;
        public static final int TOUCH_DOWN = 1;
        public static final int TOUCH_IN = 2;
        public static final int TOUCH_OUT = 3;
    }

    /**
     * The id and hyperlink are empty, not null, when absent from the JSON, because they are read
     * with optString.
     */
    public String mId; /*!< Resource identifier. */
    public String mHyperlinkUrl;
    public int mType; /*!< Content type. */
    protected int mWrapMode; /*!< Content scale wrap mode. */
    protected int mStatus;
    protected int mContentID;

    protected float mRotationMatrix[];

    protected float mScale[]; /*!< width, height, depth */

    protected float mTranslation[]; /*!< x, y, z */
    protected float mAlpha; /*!< Object alpha */
	protected boolean isAppInBg;

    /**
     * Abstract AR content.
     */
    public TornedexTrackingContent() {
        mWrapMode = ContentWrapMode.WRAP_MODE_NONE;
        mStatus = ContentStatus.STATUS_NOT_READY;
        mRotationMatrix = new float[16];
        Matrix.setIdentityM(mRotationMatrix, 0);
        mScale = new float[] {
                1.0f,
                1.0f,
                1.0f};
        mTranslation = new float[] {
                0.0f,
                0.0f,
                0.0f};
        mAlpha = 1.0f;
    	isAppInBg = false;
    }

    /**
     * AR content.
     *
     * @param jsonContent JSON description of AR content.
     * @throws TornedexSDKException if could not parse content element.
     */
    public TornedexTrackingContent(JSONObject jsonContent) throws TornedexSDKException {

        try {
            mId         = jsonContent.optString("id");
            mType       = contentTypeFromJSON(jsonContent);
            mHyperlinkUrl  = jsonContent.optString("hyperlink_url");

            mTranslation    = UtilsTrackingContent.translationFromJSON(jsonContent);
            float pry[]     = UtilsTrackingContent.rotationEulerFromJSON(jsonContent);
            mRotationMatrix = UtilsTrackingContent.rotationMatrixFromJSON(jsonContent);

            // An explicit rotation matrix takes precedence; Euler angles are used only when no
            // matrix is given.
            if (mRotationMatrix == null)
                mRotationMatrix = UtilsTrackingContent.rotationMatrixFromRotationEuler(pry);

            mScale         = UtilsTrackingContent.scaleFromJSON(jsonContent);
            mWrapMode      = UtilsTrackingContent.wrapModeFromJSON(jsonContent);
            mAlpha         = (float)jsonContent.optDouble("alpha", 1.0f);

        }catch (TornedexSDKException e)
        {
            throw e;
        }
        catch (Exception e) {
            CLog.e(TAG, "Error parsing content from JSON object");
            e.printStackTrace();
            throw new TornedexSDKException(TornedexSDKException.SDK_CONTENT_EXCEPTION,
                    "Error parsing content from JSON object: " + e);
        }
        finally
        {
	    // Runs on every path, including the rethrow, so status always starts at NOT_READY.
	    mStatus = ContentStatus.STATUS_NOT_READY;
	    isAppInBg = false;
        }
    }


    /**
     * Return content type.
     *
     * @param jsonContent JSON description of AR content.
     * @return Return content type.
     * @throws TornedexSDKException if could not parse content element.
     */
    public static int contentTypeFromJSON(JSONObject jsonContent) throws TornedexSDKException {

        int retType;
        // A missing type becomes "" and is rejected like any other unknown name; "3d model" has no
        // mapping here.
        String requestedType = jsonContent.optString("type", "");

        if (requestedType.equals(ContentTypeName.CONTENT_IMAGE))
            retType = ContentType.CONTENT_TYPE_IMAGE;
        else if (requestedType.equals(ContentTypeName.CONTENT_VIDEO))
            retType = ContentType.CONTENT_TYPE_VIDEO;
        else if (requestedType.equals(ContentTypeName.CONTENT_IMAGE_BUTTON))
            retType = ContentType.CONTENT_TYPE_IMAGE_BUTTON;
        else
            throw new TornedexSDKException(TornedexSDKException.SDK_CONTENT_EXCEPTION,
                    "Content type '" + requestedType + "' not supported in this version");

        return retType;
    }

    /**
     * Return content type.
     *
     * @return Content type.
     */
    public int getContentType() { return mType; }

    /**
     * Set content position on the camera view.
     *
     * @param posXYZ Coords in Tracked Region coordinate system.
     */
    public void setTranslation(float[] posXYZ) {
        // The array is stored by reference, so later changes by the caller affect the content
        // without updateContentAttributes running.
        mTranslation = posXYZ;
        updateContentAttributes();
    }
    /**
     * Get content position on the camera view.
     *
     * @return Content position on the camera view. Coords in Tracked
     *         Region coordinate system.
     */
    public float[] getTranslation() {
        return mTranslation;
    }
    /**
     * Set content rotation on the camera view.
     *
     * @param rotationMatrix Rotation matrix.
     */
    public void setRotationMatrix(float[] rotationMatrix) {
        mRotationMatrix = rotationMatrix;
        updateContentAttributes();
    }
    /**
     * Get content rotation on the camera view.
     *
     * @return Content rotation on the camera view.
     */
    public float[] getRotationMatrix() {
        return mRotationMatrix;
    }
    /**
     * Set content scale on the camera view.
     *
     * @param whd Content size in Tracked Region coordinate system.
     */
    public void setScale(float[] whd) {
        mScale = whd;
        updateContentAttributes();
    }
    /**
     * Get content scale on the camera view.
     *
     * @return Content size in Tracked Region coordinate system.
     */
    public float[] getScale() {
        return mScale;
    }
    /**
     * Set content scaling wrap mode on the camera view.
     *
     * @param wrapMode Content scaling wrap mode.
     */
    public void setWrapMode(int wrapMode) {
        mWrapMode = wrapMode;
        updateContentAttributes();
    }

    /**
     * Get content scaling wrap mode on the camera view.
     *
     * @return Content scaling wrap mode.
     */
    public int getWrapMode() {
        return mWrapMode;
    }

    /**
     * Set content alpha on the camera view.
     *
     * @param alpha Content alpha on the camera view.
     */
    public void setAlpha(float alpha) {
        mAlpha = alpha;
        updateContentAttributes();
    }

    /**
     * Get content alpha on the camera view.
     *
     * @return Content alpha on the camera view.
     */
    public float getAlpha() {
        return mAlpha;
    }

    /**
     * Two branches post the load to the UI thread because AsyncTask must start there on those API
     * levels. Up to GINGERBREAD_MR1, execute() runs tasks in parallel; newer levels need the
     * thread-pool executor to keep them from running one at a time.
     */
    @SuppressLint("NewApi")
    void load(int contentId)
    {
        mStatus = ContentStatus.STATUS_LOADING;
        mContentID = contentId;

        final TornedexTrackingContent contentRef = this;

        if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.GINGERBREAD_MR1)
        {
            TornedexSDK.mActivity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {

                            mContentLoad = new LoadContentInBackground();
                            mContentLoad.execute(contentRef);

                        }
                    });

        }
        else if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
        {
            TornedexSDK.mActivity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {

                            mContentLoad = new LoadContentInBackground();
                            mContentLoad.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,contentRef);
                        }
                    });
        }
        else
        {
            mContentLoad = new LoadContentInBackground();
            mContentLoad.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,this);
        }




    }

    void clearContentResources()
    {

    }

    /**
     * Only while loading: asks the subclass and the load task to cancel. Subclasses that override
     * this must call super.
     */
    @Override
    protected void finalize()
    {
        if (mStatus == ContentStatus.STATUS_LOADING)
        {
            cancelContentLoad();
            mContentLoad.cancel(true);
            try
            {
                mContentLoad.get();
            }
            catch( InterruptedException e)
            {
                CLog.e("Interrupted while waiting for load cancellation: " + e.getStackTrace());
            }
            catch( ExecutionException e)
            {
                CLog.d("Exception captured during content load cancellation" + e.getStackTrace());
            }
            catch( CancellationException e)
            {
                CLog.d("Content load cancelled");
            }
        }

        //reminder to call super.finalize() from derived classes!
    }

    abstract protected void contentLoadFinalized(boolean success);
    protected void cancelContentLoad(){}; //not abstract

    abstract protected void trackingStarted();
    abstract protected void trackingLost();
    abstract protected void updateContentAttributes();
    protected abstract void drawWithResult(TrackingResult trackingResult, int glPrimitiveType) ;

    public void update(){};

    /**
     * Get content status.
     */
    protected int getStatus(){
        return mStatus;
    }


    /**
     * Set content click listener.
     *
     * @param contentClickListener Listener for a click on AR content.
     */
    public void setContentClickListener(TornedexTouchEventInterface.OnContentClickListener contentClickListener) {
        mClickListener = contentClickListener;
    }

    /**
     * Set content touch event listener.
     *
     * @param contentTouchEventListener Listener for touch event on AR content.
     */
    public void setContentTouchEventListener(TornedexTouchEventInterface.OnTouchEventListener contentTouchEventListener) {
        mTouchEventListener = contentTouchEventListener;
    }

    /**
     * TOUCH_UP reports both touch-up and a click, in that order.
     */
    void setTouchEvent(int event) {
        switch (event) {
            case ContentTouchEvent.TOUCH_UP:
                mTouchEventListener.onTouchUp(this);
                mClickListener.onClick(this);
                break;

            case ContentTouchEvent.TOUCH_DOWN:
                mTouchEventListener.onTouchDown(this);
                break;

            case ContentTouchEvent.TOUCH_IN:
                mTouchEventListener.onTouchIn(this);
                break;

            case ContentTouchEvent.TOUCH_OUT:
                mTouchEventListener.onTouchOut(this);
                break;
        }
    }

    /**
     * Versions 1 and 2 select the reference-width wrap modes; any other version keeps the current
     * mode, but attributes are still updated.
     */
    void setContentVersion(int version)
    {
        switch (version)
        {
            case 1:
                mWrapMode = ContentWrapMode.WRAP_MODE_REF_WIDTH;
                break;
            case 2:
                mWrapMode = ContentWrapMode.WRAP_MODE_REF_WIDTH_FIXED;
                break;
        }
        updateContentAttributes();
    }

	native void loadContentNative(int contentId);
	private native void cancelContentLoadNative();
	native void onAppResumeNative();

	/**
	 * Only resume calls into native; pause just sets the flag.
	 */
	public void onAppResume(){
		isAppInBg = false;
		onAppResumeNative();
	}
	public void onAppPause(){
		isAppInBg = true;
	}
}
