package com.talrinia.magicfotopro.models;

import com.tornedex.TornedexCloudRecognitionItem;
import com.tornedex.TornedexCloudRecognitionItemFactory;
import com.tornedex.TornedexSDKException;

import org.json.JSONObject;

/**
 * A recognition-only item builds a plain item and an AR item an Emotion; any other type returns
 * null instead of throwing.
 */
public class MyItemFactory extends TornedexCloudRecognitionItemFactory {

	@Override
	public TornedexCloudRecognitionItem itemFromJSONObject(JSONObject jo) throws TornedexSDKException{
		
		TornedexCloudRecognitionItem ret = null;
		int type = TornedexCloudRecognitionItem.getItemTypeFromJSONObject(jo);
		switch (type) {
			case TornedexCloudRecognitionItem.ITEM_TYPE_RECOGNITION_ONLY:{
				ret = new TornedexCloudRecognitionItem(jo);
				break;
			}
			case TornedexCloudRecognitionItem.ITEM_TYPE_AR: {
				ret = new Emotion(jo);
                break;
            }
    	}
    	return ret;
	}
	
  
}
