/*
 * Plain data holder for one item read from a flat JSON object. At construction, both timestamps
 * are rewritten from a 14-digit year-to-second form into dd/MM/yyyy HH:mm. getLeftDays relies on
 * that rewrite: it parses both stored dates back with the second pattern and reports the whole
 * days between them as a string.
 */
package com.talrinia.magicfotopro.models;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class MagicFoto {

	private String mEmotionId;
	private String mName;
	private String mImageUrl;
	private String mVideoUrl;
	private String mImageGroupId;
	private String mCreateAt;
	private String mExpirationDate;

	/**
	 * 86,400,000 milliseconds; the product fits in an int before it is widened to long.
	 */
	final long DAY_IN_MILLIS = 24 * 60 * 60 * 1000;

	public MagicFoto (){} 
		
	/**
	 * Any exception is caught and logged. Fields assigned before the failure keep their values,
	 * and later ones stay null.
	 */
	public MagicFoto (JSONObject json){
		try {
			mEmotionId = json.isNull("eMotionId") ? "" : json.getString("eMotionId");
			mName = json.isNull("name") ? "" : json.getString("name");
			mImageUrl = json.isNull("image") ? "" : json.getString("image"); 
			mVideoUrl = json.isNull("video") ? "" : json.getString("video");
			mImageGroupId = json.isNull("imageGroupId") ? "" : json.getString("imageGroupId");
			mCreateAt = json.isNull("createdAt") ? "" : formatDate(json.getString("createdAt"));
			mExpirationDate = json.isNull("expirationDate") ? "" : formatDate(json.getString("expirationDate"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Parses the compact yyyyMMddHHmmss form and reprints it as day/month/year hour:minute,
	 * dropping the seconds. On a ParseException the input string is returned unchanged, so later
	 * parsing in getLeftDays may fail on it.
	 */
	private String formatDate(String date){

		String d = date;
		
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
			Date dateFormated = sdf.parse(date); 
			
			SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
			d = sdf2.format(dateFormated);
			
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return d;
	}
	
	/**
	 * Returns "0" when either stored date fails to parse, including the empty string set for a
	 * missing key. A later expiration than creation gives a positive count, and an earlier one
	 * gives a negative count.
	 */
	public String getLeftDays(){
		
		String days = "0";
		
		try {

			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
			Date date1 = sdf.parse(getmCreateAt());
			
			sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
			Date date2 = sdf.parse(getmExpirationDate());
			
			long diff = date2.getTime() - date1.getTime(); //result in millis
			
			// Integer division truncates toward zero, so a 36-hour gap gives 36/24 = 1 and a
			// 23-hour gap gives 0.
			int leftDays = (int) (diff / DAY_IN_MILLIS);
			
			days = leftDays + "";
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return days;
		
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
		
}
