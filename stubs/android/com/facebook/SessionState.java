// Stand-in for the Facebook SDK: the states a Session can be in.
package com.facebook;

public enum SessionState {
	CREATED,
	OPENED,
	CLOSED
}
