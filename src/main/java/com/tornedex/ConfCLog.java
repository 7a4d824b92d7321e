package com.tornedex;

/**
 * Log configuration class
 */
class ConfCLog {

	/**
	 * Debug and verbose logs are off by default.
	 */
	public static boolean showDebugLogs = false;
	public static boolean showVerboseLogs = false;

	/* Warnings, errors and WTF logs are on by default */
	public static boolean showWarningLogs = true;
	public static boolean showInfoLogs = true;
	public static boolean showErrorLogs = true;
	public static boolean showWTFLogs = true;
}
