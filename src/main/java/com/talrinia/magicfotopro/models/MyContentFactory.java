/*
 * Turns content JSON from the tracking SDK into content objects, keyed on the content type the SDK
 * reads from the JSON. Images use the SDK class directly, and image buttons get the context-aware
 * subclass. Videos branch on StatusManager's cloud-recognition flag: in cloud mode the JSON is
 * tagged for scale-fill and played as delivered. Otherwise the scale array is changed, and a tap
 * opens the video URL full screen. Both video branches edit the passed JSONObject in place before
 * constructing from it.
 */
package com.talrinia.magicfotopro.models;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tornedex.TornedexSDKException;
import com.tornedex.TornedexTouchEventInterface;
import com.tornedex.TornedexTrackingContent;
import com.tornedex.TornedexTrackingContentFactory;
import com.tornedex.TornedexTrackingContentImage;
import com.tornedex.TornedexTrackingContentVideo;
import com.talrinia.magicfotopro.FullScreenLocalVideoActivity;
import com.talrinia.magicfotopro.utils.StatusManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyContentFactory extends TornedexTrackingContentFactory{

	/**
	 * Used to build StatusManager, handed to buttons, and used to start the full-screen activity;
	 * it must stay usable for as long as a video click listener can fire.
	 */
	Context mContext;
    
	public MyContentFactory(Context context) {
		super();
		mContext = context;
	}
    
	@Override
	public TornedexTrackingContent contentFromJSONObject(JSONObject jo) throws TornedexSDKException {
		// An image, a button or a video; any other type aborts with an exception.
		int type = TornedexTrackingContent.contentTypeFromJSON(jo);
		TornedexTrackingContent ret;
        switch (type) {
            case TornedexTrackingContent.ContentType.CONTENT_TYPE_IMAGE:
                ret = new TornedexTrackingContentImage(jo);
                break;
            case TornedexTrackingContent.ContentType.CONTENT_TYPE_IMAGE_BUTTON:
                ret = new myTornedexTrackingContentImageButton(jo, mContext);	//Contexto necesario para el botón del email
                break;
            case TornedexTrackingContent.ContentType.CONTENT_TYPE_VIDEO:
            	StatusManager sm  = new StatusManager(mContext);
		    	//si se usa cloud, mostrar el vídeo del servidor
		    	if (sm.isCloudRecog()) {
		    		try {	//Para que tenga escalado
		    		    // Written before the constructor call so the content is built with this
		    		    // mode.
		    		    jo.put("wrap_mode", "scale_fill");
		    		} catch (JSONException e) {
		    		    e.printStackTrace();
		    		}
		    		ret = new TornedexTrackingContentVideo(jo);
					try {
						// The value is discarded; this only logs when the key is missing.
						jo.getString("video_url");
					} catch (JSONException e) {
						e.printStackTrace();
					}
		    	} else {
		    		//Cambio el escalado
		    		// Throws NullPointerException if "scale" is absent, because optJSONArray
		    		// returns null.
		    		JSONArray scale = jo.optJSONArray("scale");
		    		try {
						// Replaces the second scale component with 0.5625; an array shorter than
						// two elements is padded up to index 1.
						scale.put(1, 0.5625);
						jo.put("scale", scale);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					Log.d ("Info json video", ""+ jo.toString());
		    		ret = new TornedexTrackingContentVideo(jo);
					// Se guarda la url del vídeo
					String urlAux = null;
					try {
						// If the key is missing, url stays null and a tap starts the activity with
						// a null videoUrl extra.
						urlAux = jo.getString("video_url");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// A final copy is needed because the anonymous listener can capture only
					// effectively final locals, and urlAux is assigned twice.
					final String url = urlAux;
					TornedexTrackingContentVideo vid;
					vid = (TornedexTrackingContentVideo) ret;

					// Al clickar el vídeo se lanza la actividad de pantalla completa
				    vid.setContentClickListener(new TornedexTouchEventInterface.OnContentClickListener() {
				    	public void onClick(TornedexTrackingContent content) {
							Intent viewMediaIntent = new Intent(mContext, FullScreenLocalVideoActivity.class);
							viewMediaIntent.putExtra("videoUrl",url);
							// The context is not necessarily an activity, and starting an activity
							// from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
							viewMediaIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(viewMediaIntent);
			    		}
			    	});

					Log.d ("Info video", "HyperlinkUrl: "+ vid.mHyperlinkUrl);
					Log.d ("Info video", "Id: "+ vid.mId);
				    Log.d ("Info video", "All: "+ vid.toString());
		    	}
				    
                break;
            default:
                // Unlike returning null, this makes the caller handle an unsupported content type.
                throw new TornedexSDKException(TornedexSDKException.SDK_CONTENT_EXCEPTION, "Unknown content type");
        }
		return ret;
	}
    
}
