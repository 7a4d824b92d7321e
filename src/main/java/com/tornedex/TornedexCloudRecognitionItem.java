package com.tornedex;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.Base64;

/**
* <p> This class represents the object received as a
* response to a visual search.
* </p>
*/
public class TornedexCloudRecognitionItem implements Parcelable{
	private JSONObject json;
	private String itemId; //uuid
	private String itemName;
	private String url; 
	private String custom; 
	private String imageId; 
	private String thumbnail120;
	private int score;
	/**
	 * Four corners, each as {x, y}; stays null when the response has no "bbox" or it fails to
	 * parse.
	 */
	double bbox[][];
	private boolean mIsARItem=false;

	private String trackingDataField;
	private byte[] trackingData;
	private String trackingVersion;
	private int contentVersion;
	private JSONArray contentsJSON;
		
	private static String TAG = "TornedexCloudRecognitionItem";
	
	
	public static final int ITEM_TYPE_RECOGNITION_ONLY = 0;
	public static final int ITEM_TYPE_AR = 1;
	
	/**
	 * Empty strings and score -1 mark an item that was never filled from JSON.
	 */
	TornedexCloudRecognitionItem()
	{
		itemId = "";
		itemName = "";
		url = "";
		custom = "";
		imageId = "";
		thumbnail120 = "";
		score = -1;
		trackingVersion = "";
	}
	
	/**
	 * A false result from createFromJson is dropped here, so a bad object still yields an instance
	 * with whatever fields were set before the failure.
	 */
	public TornedexCloudRecognitionItem(JSONObject json) {
		createFromJson(json);
	}
	
	@Deprecated
	public JSONArray getContentsJSON(){
		return contentsJSON;
	}

	int getContentVersion()
	{
		return contentVersion;
	}
	
	/**
	 * Gets raw embedded tracking data for this object.
	 *
	 * @return A byte array with the tracking data.
	 */
	public byte[] getTrackingData(){
		return trackingData;
	}
	
	public String getTrackingDataField()
	{
		return trackingDataField;
	}

	public boolean isAR(){
		return mIsARItem;
	}
	
	public JSONObject getJson(){
		return json;
	}
	
	/**
	 * Returns the id for this item.
	 * 
	 * @return Item Id.
	 */
	public String getItemId() {
		return itemId;
	}

	/**
	 * Returns the name for this item.
	 * 
	 * @return Item Name.
	 */
	public String getItemName() {
		return itemName;
	}

	/**
	 * Returns the item image id.
	 * 
	 * @return Image Id.
	 */
	public String getImageId() {
		return imageId;
	}

	/**
	 * Returns the item URL if available.
	 * 
	 * @return Item URL.
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * Returns the item 120x120 thumbnail URL.
	 * 
	 * @return The url of the thumbnail 
	 */
	public String getThumbnail() {
		return thumbnail120;
	}

	/**
	 * Returns the value of field "custom" in the item metadata if available.
	 * 
	 * @return Item "custom" property.
	 */
	public String getCustom() {
		return custom;
	}

	/**
	 * Returns the similarity score for the recognition result.
	 * 
	 * @return Recognition similarity score.
	 */
	public int getScore() {
		return score;
	}

	/**
	 * An array with four point bounding box
    */
	public double [][] getBBox(){
		return bbox;
	}
	
	String getTrackingVersion()
	{
		return trackingVersion;
	}
	
	/**
	 * The presence of a "tracking" key alone decides the type; its content is not checked here.
	 */
	public static int getItemTypeFromJSONObject(JSONObject json)
	{
		boolean arItem = json.has("tracking") ;

		return arItem? ITEM_TYPE_AR: ITEM_TYPE_RECOGNITION_ONLY;
	}
	
	/**
	 * Requires both "item" and "score"; returns false and logs otherwise. "item.uuid",
	 * "item.name", "image.uuid", "image.thumb_120" and "score" are mandatory, so a missing one
	 * aborts the rest of the parse.
	 */
	protected boolean createFromJson(JSONObject json)
	{
		boolean retVal = true;
		try {
			if(json.has("item")&&json.has("score") ){
				// Stored before any field is read, so a later failure still leaves this JSON as
				// what gets parcelled.
				this.json = json;
            	JSONObject item = json.getJSONObject("item");
            	itemId = item.getString("uuid");
            	itemName = item.getString("name");
            	
            	if(item.has("url"))
            		url = item.getString("url");
            	
            	if(item.has("custom"))
            		custom = item.getString("custom");
            	
            	// A key that is present but JSON null is treated the same as an absent one.
            	if( item.has("content")  && !item.isNull("content"))
            	{

            		JSONObject content = item.getJSONObject("content");
            			//content is a json array inside json object called content
            			contentVersion = content.getInt("version");
            			if (content.has("contents"))
            				contentsJSON = content.getJSONArray("contents");
            			
            	}
            	
            	
            	JSONObject image = json.getJSONObject("image");
            	imageId = image.getString("uuid");
            	thumbnail120 = image.getString("thumb_120");
                score = json.getInt("score");
                if (json.has("bbox")){

                    JSONArray boxRaw = json.getJSONArray("bbox");
                    if(boxRaw != null){
                        try {
                            Double[] x = new Double[4];
                            Double[] y = new Double[4];
                            // Reads exactly four points; fewer than four entries, or a coordinate
                            // that is not a number, throws JSONException and leaves bbox null.
                            for(int i=0;i<x.length || i<y.length;i++){
                                x[i] = boxRaw.getJSONArray(i).getDouble(0);
                                y[i] = boxRaw.getJSONArray(i).getDouble(1);
                            }
                            bbox = new double[4][2];
                            bbox[0][0] = x[0];
                            bbox[0][1] = y[0];
                            bbox[1][0] = x[1];
                            bbox[1][1] = y[1];
                            bbox[2][0] = x[2];
                            bbox[2][1] = y[2];
                            bbox[3][0] = x[3];
                            bbox[3][1] = y[3];
                        } catch (JSONException e) {
                            CLog.e("Tornedex SDK", "Invalid JSON-Encoded bounding box");
                            e.printStackTrace();
                        }
                    }

                }
            	
                // Marks the item as AR even if the tracking fields that follow fail to parse.
                if(json.has("tracking"))
                {
                	mIsARItem = true;
                	JSONObject tracking = json.getJSONObject("tracking");
                	trackingDataField = tracking.getString("data");
                	// A value ending in ".ass" is kept as a reference and trackingData stays null;
                	// any other value is Base64-decoded into trackingData.
                	if(trackingDataField.endsWith(".ass"))
                		CLog.d(TAG, "Tracking data is NOT embedded");
                	else
                	{
                		CLog.d(TAG, "Tracking data is embedded!");
         
            			trackingData = Base64.decode(trackingDataField);
                	}
            			
                	
                	if(tracking.has("version"))
                		this.trackingVersion = tracking.getString("version");
                	
                }
            	
			}else{
				CLog.e("Tornedex SDK","Invalid Tornedex-API-V1 JSON object.");
				retVal = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			CLog.e("Tornedex SDK","Returned data is not a valid JSON object: "+json.toString());
			retVal = false;
		}
		
       return retVal;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the raw JSON is written; createFromParcel parses it again and picks the subclass
		// from it.
		dest.writeString(json.toString());
	}
	
	public static final Parcelable.Creator<TornedexCloudRecognitionItem> CREATOR = new Creator<TornedexCloudRecognitionItem>() {
		
		@Override
		public TornedexCloudRecognitionItem[] newArray(int size) {
			return new TornedexCloudRecognitionItem[size];
		}
		
		@Override
		public TornedexCloudRecognitionItem createFromParcel(Parcel source) {
			
			TornedexCloudRecognitionItem item = null;
			
			try {
				// Any failure, including a null string, is caught below and makes this return
				// null.
				JSONObject json = new JSONObject(source.readString());
				int type = TornedexCloudRecognitionItem.getItemTypeFromJSONObject(json);
				
				switch (type) {
				case ITEM_TYPE_AR:
					item = new TornedexARItem(json);
					break;
				// No default branch: an unexpected type returns null.
				case ITEM_TYPE_RECOGNITION_ONLY:
					item = new TornedexCloudRecognitionItem(json);
					
				}
				
			} catch(Exception e) {
				e.printStackTrace();
				Log.e(TAG,"Error parsing Item");
			}
			
			return item;
		}
	};


}
