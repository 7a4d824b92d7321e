// Stand-in for the Facebook SDK: reported when the user cancels a Facebook dialog.
package com.facebook;

public class FacebookOperationCanceledException extends RuntimeException {

	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
