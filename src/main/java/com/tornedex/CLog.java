package com.tornedex;

import android.util.Log;

/**
 * SDK log wrapper; each level is written only when ConfCLog enables it.
 */
class CLog {

	/**
	 * Tag used by the overloads that take none.
	 */
	private static final String TAG = "Tornedex SDK";

	static void v(String tag, String msg) {
		if (ConfCLog.showVerboseLogs)
			Log.v(tag, msg);
	}

	static void d(String msg) {
		d(TAG, msg);
	}

	static void d(String tag, String msg) {
		if (ConfCLog.showDebugLogs)
			Log.d(tag, msg);
	}

	/**
	 * Unlike d and e, there is no overload with a tag, so these messages always use TAG.
	 */
	static void i(String msg) {
		if (ConfCLog.showInfoLogs)
			Log.i(TAG, msg);
	}

	static void e(String msg) {
		e(TAG, msg);
	}

	static void e(String tag, String msg) {
		if (ConfCLog.showErrorLogs)
			Log.e(tag, msg);
	}
}
