package com.talrinia.magicfotopro.utils;

/**
 * The callback interface to return the result of the asynchronous task 
 * (responses or error) according to the search request
 * 
 */
public interface TaskCallback {

	public void done();
	
	/**
	 * Reports a failed task with a code and message, in place of done().
	 */
	public void doneWithError(int error_code, String message);

}
