// Stand-in for the Facebook SDK: a login session; the app only uses its StatusCallback.
package com.facebook;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}
}
