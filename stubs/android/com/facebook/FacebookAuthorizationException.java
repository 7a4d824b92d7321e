// Stand-in for the Facebook SDK: thrown when a login or permission request is refused.
package com.facebook;

public class FacebookAuthorizationException extends RuntimeException {

	public FacebookAuthorizationException(String message) {
		super(message);
	}
}
