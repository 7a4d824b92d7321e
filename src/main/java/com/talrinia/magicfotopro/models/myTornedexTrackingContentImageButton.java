package com.talrinia.magicfotopro.models;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.tornedex.TornedexSDKException;
import com.tornedex.TornedexTouchEventInterface;
import com.tornedex.TornedexTrackingContent;
import com.tornedex.TornedexTrackingContentImageButton;

import org.json.JSONObject;

/**
 * Image button whose click opens the shop page if its URI contains "biblio_web", otherwise an
 * email to the contact address.
 */
public class myTornedexTrackingContentImageButton extends TornedexTrackingContentImageButton {

    Context appContext;
    
    //Constructor
	public myTornedexTrackingContentImageButton(JSONObject jo, Context context) throws TornedexSDKException {
		
        super(jo);
        // The context is kept for the click handlers, which start activities from outside an
        // activity task.
        appContext = context;
        
        //Información del botón
        Log.d ("Info button", "" + jo);
        Log.d ("URL del bot\u2014:", "" + mButtonUri);
        
        //manejador de eventos en función de qué URL se use
        //si la URL contiene biblio_web, llama a esta función, para lanzar la web
        if (mButtonUri.contains("biblio_web")){
        	setContentClickListener(
                    new TornedexTouchEventInterface.OnContentClickListener() {
                        @Override
                        public void onClick(TornedexTrackingContent content) {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse("http://www.shop.example/"));
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                appContext.startActivity(i);
                        }
                }
            );
        // si no, se usará la del mailto
		}else{
			//lanza un Intent que nos lleva al email
			setContentClickListener(
				 new TornedexTouchEventInterface.OnContentClickListener() {
					 @Override
					 public void onClick(TornedexTrackingContent content) {
						Intent i = new Intent(Intent.ACTION_SENDTO);
						// setData() below clears this type, so the intent carries only the mailto
						// URI.
						i.setType("text/plain");
						i.putExtra(Intent.EXTRA_SUBJECT, "");
						i.putExtra(Intent.EXTRA_TEXT, "");
						i.setData(Uri.parse("mailto:contact@shop.example"));
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        appContext.startActivity(i);
                    }
				 }
			 );
		}

	}
	
}
