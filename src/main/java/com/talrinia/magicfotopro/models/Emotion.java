/*
 * Models an AR item whose display fields are read from a nested product_data object in the item
 * JSON. The tracking SDK's start and lost callbacks are relayed to at most one listener as true or
 * false. Identity rests on the emotion id alone: equals and hashCode both use it, so two items
 * with the same id count as one in sets and maps.
 */
package com.talrinia.magicfotopro.models;

import android.content.Context;
import android.text.TextUtils;

import com.tornedex.TornedexARItem;
import com.tornedex.TornedexSDKException;

import org.json.JSONException;
import org.json.JSONObject;

public class Emotion extends TornedexARItem{

	private String mEmotionId;
	private String mName;
	private String mImageUrl;
	private String mVideoUrl;
	private String mImageGroupId;
	private String mCreateAt;
	private String mExpirationDate;

    /**
     * Null until registerListener is called; only one listener is kept, and a later registration
     * replaces the earlier one.
     */
    private Listener mListener = null;

    private boolean rotate;
    private Context context;
    
    public interface Listener {
        void onStateChange(final boolean isBeingTracked);
    }


	public Emotion(JSONObject obj) throws TornedexSDKException {
		super(obj);
        // A JSONException is only logged and does not stop construction; for example, product_data
        // that is not an object leaves every string field null and rotate false.
        try {
            // With no product_data every string field stays null.
            if(!obj.isNull("product_data")) {
                JSONObject product_data = obj.getJSONObject("product_data");
                // isNull is true both for a missing key and for an explicit JSON null, so each of
                // these fields becomes an empty string in either case, e.g. {"name":null} gives
                // mName "".
                mEmotionId = product_data.isNull("eMotionId") ? "" : product_data.getString("eMotionId");
                mName = product_data.isNull("name") ? "" : product_data.getString("name");
                mImageUrl = product_data.isNull("image") ? "" : product_data.getString("image");
                mVideoUrl = product_data.isNull("video") ? "" : product_data.getString("video");
                mImageGroupId = product_data.isNull("imageGroupId") ? "" : product_data.getString("imageGroupId");
                mCreateAt = product_data.isNull("createdAt") ? "" : product_data.getString("createdAt");
                mExpirationDate = product_data.isNull("expirationDate") ? "" : product_data.getString("expirationDate");
                // A missing or null rotation means false; this is the last field read, so a
                // failure here leaves all the string fields already set.
                rotate = product_data.isNull("rotation") ? false : product_data.getBoolean("rotation");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void registerListener(Listener l) {
		mListener = l;
	}

    public void setContext(Context c){
        context = c;
    }

	@Override
	public void trackingStarted() {
		super.trackingStarted();
        // The null check lets tracking events that arrive before registerListener reach only the
        // superclass.
        if(mListener != null)
		    mListener.onStateChange(true);
	}

	@Override
    public void trackingLost() {
        super.trackingLost();
        if(mListener != null)
            mListener.onStateChange(false);
    }

	public String getmEmotionId() {
		return mEmotionId;
	}

	public void setmEmotionId(String mEmotionId) {
		this.mEmotionId = mEmotionId;
	}

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public String getmImageUrl() {
		return mImageUrl;
	}

	public void setmImageUrl(String mImageUrl) {
		this.mImageUrl = mImageUrl;
	}

	public String getmVideoUrl() {
		return mVideoUrl;
	}

	public void setmVideoUrl(String mVideoUrl) {
		this.mVideoUrl = mVideoUrl;
	}

	public String getmImageGroupId() {
		return mImageGroupId;
	}

	public void setmImageGroupId(String mImageGroupId) {
		this.mImageGroupId = mImageGroupId;
	}

	public String getmCreateAt() {
		return mCreateAt;
	}

	public void setmCreateAt(String mCreateAt) {
		this.mCreateAt = mCreateAt;
	}

	public String getmExpirationDate() {
		return mExpirationDate;
	}

	public void setmExpirationDate(String mExpirationDate) {
		this.mExpirationDate = mExpirationDate;
	}

    public boolean isRotate() {
        return rotate;
    }

    public void setRotate(boolean rotate) {
        this.rotate = rotate;
    }

    @Override
	public boolean equals(Object obj) {
		if(obj instanceof Emotion){
			Emotion emotion = (Emotion)obj;
			// TextUtils.equals treats two null ids as equal, so two items built without
			// product_data compare equal; instances of any subclass also match through instanceof.
			return TextUtils.equals(getmEmotionId(), emotion.getmEmotionId());
		}		
		return false;
	}

    @Override
    public int hashCode() {
        // A null id hashes to 0, which keeps hashCode consistent with equals treating two null ids
        // as equal.
        return getmEmotionId() == null ? 0 : getmEmotionId().hashCode();
    }
}
