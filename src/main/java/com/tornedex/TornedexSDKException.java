/*
 * Checked SDK exception carrying a numeric id, SDK_CONTENT_EXCEPTION or AR_ITEM_EXCEPTION, beside
 * its message so callers can tell failure kinds apart.
 */
package com.tornedex;

public class TornedexSDKException extends Exception {

	private static final long serialVersionUID = -6010478528561939827L;
	
	public static final int SDK_CONTENT_EXCEPTION = 0;
	public static final int AR_ITEM_EXCEPTION = 1;

	private int mExceptionId;
	
	public TornedexSDKException(int id, String string) {
		super(string);
		mExceptionId = id;
	}
	
	public int getExceptionId()
	{
		return mExceptionId;
	}

}
