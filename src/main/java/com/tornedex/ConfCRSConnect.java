/*
 * Holds the constant strings used to talk to the CRS image search service. These are the endpoint
 * URLs built from one base address, the names of the request fields for uploads, and the JSON keys
 * used to read results, errors, items, images, tracking data, timestamps and scores.
 */
package com.tornedex;

/**
 * Configuration for the connection library with cloud image search in the Tornedex CRS API.
 */
public class ConfCRSConnect {
	
	// URL bases
	public static final String BASE_URL = "https://r.tornedex.com/v1/"; 
	/**
	 * Both endpoints are BASE_URL plus a path, so changing the base moves the connect and search
	 * calls together.
	 */
	public static final String CONNECT_URL = BASE_URL + "timestamp";
	public static final String SEARCH_URL = BASE_URL + "search";
	
	// IMAGE UPLOAD PARAMS
	public static final String REQUEST_IMAGE_PARAM = "image";
	public static final String REQUEST_EMBED_TRACKING = "embed_tracking"; 
	
	public static final String REQUEST_BBOX_PARAM = "bboxes";
	
	public static final String REQUEST_TOKEN_PARAM = "token";
	public static final String REQUEST_CUSTOM_PARAM = "custom";
	public static final String REQUEST_EMBED_CUSTOM = "embed_custom";
	
	public static final String TAG = "Tornedex SDK";
	
	// RESPONSE KEYS

	public static final String KEY_RESULTS 	= "results";
	public static final String KEY_ERROR 	= "error";
	
	// BBOX LIST KEYS
	public static final String KEY_BBOX 	= "bbox";
	
	// ERROR KEYS
	public final static String KEY_ERROR_MESSAGE = "message";
	public final static String KEY_ERROR_CODE = "code";
	
	// ITEM KEYS
	public final static String KEY_ITEM 		= "item";
	/**
	 * The same key string appears in several groups, such as "uuid" for items and images or
	 * "version" for contents and tracking. The constant's group, not its value, tells which one a
	 * caller means.
	 */
	public final static String KEY_ITEM_CUSTOM	= "custom";
	public final static String KEY_ITEM_NAME	= "name";
	public final static String KEY_ITEM_UUID	= "uuid";
	public final static String KEY_ITEM_URL 	= "url";
	public final static String KEY_ITEM_CONTENT = "content";
	
	public final static String KEY_ITEM_CONTENTS_FIELD = "contents";
	public final static String KEY_ITEM_CONTENT_VERSION = "version";
	
	// IMAGE KEYS
	public final static String KEY_IMAGE			= "image";
	public final static String KEY_IMAGE_UUID		= "uuid";
	public final static String KEY_IMAGE_THUMBNAIL 	= "thumb_120";
	
	// TRACKING KEYS
	public final static String KEY_TRACKING 		= "tracking";
	public final static String KEY_TRACKING_VERSION	= "version";
	public final static String KEY_TRACKING_DATA 	= "data";
	
	// TIMESTAMP KEYS
	public static final String KEY_TIMESTAMP 		= "timestamp";
	
	// SCORE KEYS
	public static final String KEY_SCORE			= "score";
}
