package com.tornedex;

import android.hardware.Camera;

/**
 * Camera configuration.
 */
class ConfCamera {

	/**
	 * Focus modes tried in this order when the device has autofocus.
	 */
	static final String[] autoFocusModes = {
		Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE,
		Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO,
		Camera.Parameters.FOCUS_MODE_AUTO,
		Camera.Parameters.FOCUS_MODE_MACRO };
}
