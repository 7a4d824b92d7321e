package com.talrinia.magicfotopro.models;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.tornedex.TornedexARItem;
import com.tornedex.TornedexSDKException;
import com.talrinia.magicfotopro.FullScreenLocalVideoActivity;
import com.talrinia.magicfotopro.MainActivity;
import com.talrinia.magicfotopro.utils.StatusManager;

import org.json.JSONObject;

//Clase AR para la aplicación
public class MyARItem extends TornedexARItem {
    private Listener mListener = null;      //Interfaz con el método onStateChange() para indicar el estado
	Context appContext;						//Contexto donde se lanza el vídeo
	MainActivity appActivity;				//La clase MainActivity de nuestra aplicación
	boolean isBeingTracked;					//Si estamos trackeando la imagen
	
	/**
	 * The activity must be a MainActivity or the cast throws ClassCastException.
	 */
	public MyARItem(JSONObject obj, Context applicationContext,Activity activity) throws TornedexSDKException {
		super(obj);
		appContext = applicationContext; 
		appActivity = (MainActivity) activity;
		isBeingTracked = false;
	}
    public void registerListener(Listener l) {		//Método que deja escuchar los cambios de estado
        mListener = l;
    }

    
    @Override
    public void trackingStarted() {
        super.trackingStarted();
        Log.d("Tracking","Started");
        isBeingTracked = true;
        
        //lanzar el vídeo si no estamos en tracking ni en cloud
		StatusManager sm  = new StatusManager(appContext);
		boolean isTracking = sm.isTracking();				
		// Before API 14 the cloud setting is ignored here, so only the tracking flag blocks the
		// local video.
		if (!isTracking && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && sm.isCloudRecog())) {
			
			// Vídeo local en función del item reconocido
			String videoUrl;
			// Name checks are ordered and case-sensitive; any other name plays the third video.
			if ((getItemName().contains("AETATIBUS MUNDI"))){
				videoUrl = "recognition_video_2.mp4";
			}else if((getItemName().contains("Papiro Erotico"))) {
				videoUrl = "recognition_video_1.mp4";
			}else {
				videoUrl = "recognition_video_3.mp4";
			}

			Intent viewMediaIntent = new Intent(appContext, FullScreenLocalVideoActivity.class);
			viewMediaIntent.putExtra("videoUrl",videoUrl);
			// Needed because the start comes from a context that may not be an activity.
			viewMediaIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			appContext.startActivity(viewMediaIntent);
		}
		
        if(mListener != null)
            mListener.onStateChange(isBeingTracked);
    }
    @Override
	public void trackingLost() {
        super.trackingLost();
        Log.d("Tracking","Lost");
        isBeingTracked = false;
        if(mListener != null)
            mListener.onStateChange(isBeingTracked);
    }
    //Método que informa del estado del tracking
    public boolean getTrackingStatus (){
    	return this.isBeingTracked;
    }
    //Interfaz al que se accede con un nuevo estado (isBeingTracked = nuevo estado)
    public interface Listener {
        void onStateChange(final boolean isBeingTracked);
    }
}
