/*
 * Keeps app-wide on/off flags in one SharedPreferences file and returns a default for each key
 * that was never written. The first-time, splash and video-saved setters write through a new
 * editor on each call. The tracking and cloud setters reuse the one editor made in the
 * constructor, and every write is committed synchronously.
 */
package com.talrinia.magicfotopro.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * Status flags
 * 
 */
public class StatusManager {

	Context _context;
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	
	/**
	 * 0 is the value of Context.MODE_PRIVATE.
	 */
	int PRIVATE_MODE = 0;
	
	public static final String PREF_NAME = "MagicFotoPro";
	
	private static final String KEY_LOCAL_SAVED = "VideoSaved";
	private static final String KEY_TRACK = "Tracking";
	private static final String KEY_CLOUD = "Cloud";
	private static final String KEY_SPLASH = "displaySplash";
	private static final String KEY_FIRST_TIME = "firstTime";

	/**
	 * constructor of the object 
	 * @param context
	 */
	@SuppressLint("CommitPrefEdits")
	public StatusManager(Context context){
		_context = context;
		pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		// Kept for reuse by the tracking and cloud setters only.
		editor = pref.edit();
	}
	
	public boolean isFirstTime(){
		// Defaults to true, so a fresh install reports first time until setFirstTime(false) is
		// called.
		return pref.getBoolean(KEY_FIRST_TIME, true);
	}
	public void setFirstTime(boolean state){
		pref.edit().putBoolean(KEY_FIRST_TIME, state).commit();
	}
	public boolean displaySplash(){
		return pref.getBoolean(KEY_SPLASH, true);
	}
	public void setDisplay(boolean state){
		pref.edit().putBoolean(KEY_SPLASH, state).commit();
	}
	
	public SharedPreferences getPrefs(){
		return pref;
	}

	public boolean areVideoSaved(){
		return pref.getBoolean(KEY_LOCAL_SAVED, false);
	}
	public void setVideosSaved(){
		pref.edit().putBoolean(KEY_LOCAL_SAVED, true).commit();
	}
	public void setVidesUnSaved(){
		pref.edit().putBoolean(KEY_LOCAL_SAVED, false).commit();
	}

	/**
	 * enable tracking
	 */
	public void trackingEnable(){
		editor.putBoolean(KEY_TRACK, true);
		editor.commit();
	}

	/**
	 * disable tracking
	 */
	public void trackingDisable(){
		editor.putBoolean(KEY_TRACK, false);
		editor.commit();
	}
	/**
	 * check if tracking enabled or not
	 */
	public boolean isTracking (){
	 	boolean res = false;
	 	// With nothing stored, tracking defaults to on from API 14 and off below; a stored value
	 	// overrides this on any version.
	 	if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH){
	 		res = true;
	 	}
		return pref.getBoolean(KEY_TRACK, res);
	}
	/**
	 * enable cloud recognition
	 */
	public void cloudRecogEnable(){
		editor.putBoolean(KEY_CLOUD, true);
		editor.commit();
	}
	/**
	 * disable cloud recognition
	 */
	public void cloudRecogDisable(){
		editor.putBoolean(KEY_CLOUD, false);
		editor.commit();
	}
	/**
	 * check if cloud recognition enabled or not
	 */
	public boolean isCloudRecog(){
		// Cloud recognition stays off until cloudRecogEnable is called.
		return pref.getBoolean(KEY_CLOUD, false);
	}
	
}
