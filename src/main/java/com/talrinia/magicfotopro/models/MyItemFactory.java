package com.talrinia.magicfotopro.models;

import com.tornedex.TornedexCloudRecognitionItem;
import com.tornedex.TornedexCloudRecognitionItemFactory;
import com.tornedex.TornedexSDKException;

import org.json.JSONObject;

/**
 * Type 0 builds a plain item and 1 an Emotion; any other type returns null instead of throwing.
 */
public class MyItemFactory extends TornedexCloudRecognitionItemFactory {

	@Override
	public TornedexCloudRecognitionItem itemFromJSONObject(JSONObject jo) throws TornedexSDKException{
		
		TornedexCloudRecognitionItem ret = null;
		int type = TornedexCloudRecognitionItem.getItemTypeFromJSONObject(jo);
		switch (type) {
			case 0:{
				ret = new TornedexCloudRecognitionItem(jo);
				break;
			}
			case 1: {
				ret = new Emotion(jo);
                break;
            }
    	}
    	return ret;
	}
	
  
}
