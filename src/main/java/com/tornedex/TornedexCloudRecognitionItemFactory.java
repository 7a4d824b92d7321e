/*
 * Builds a recognition item from one search-result JSON object, picking the AR subtype when the
 * object carries tracking data and the plain item otherwise.
 */
package com.tornedex;

import org.json.JSONObject;

public class TornedexCloudRecognitionItemFactory {
  

  private static final String TAG = "TornedexCloudRecognitionItemFactory";

  
  public TornedexCloudRecognitionItem itemFromJSONObject(JSONObject json ) throws TornedexSDKException
  {
	  TornedexCloudRecognitionItem item = null;
	  // The type is ITEM_TYPE_AR exactly when the JSON has a "tracking" key; every other object
	  // becomes a recognition-only item.
	  int type = TornedexCloudRecognitionItem.getItemTypeFromJSONObject(json);
	  
	  CLog.v(TAG, "Creating Cloud recognition item");
	  switch (type) {
	case TornedexCloudRecognitionItem.ITEM_TYPE_AR:
		item = new TornedexARItem(json);
		
		break;
	case TornedexCloudRecognitionItem.ITEM_TYPE_RECOGNITION_ONLY:
		item = new TornedexCloudRecognitionItem(json);
		break;
	default:
		CLog.e(TAG,"Unknown cloud recognition item type");
		break;
	}
	  
	  return item;
  }
  
  
  
}
