package com.tornedex;

/**
 * Interface for handling Free Trial expiry events.
 */
public interface OnTrackingExpired {

	/**
	 * Called when the free trial has expired.
	 */
	public abstract void onTrackingFreeTrialExpired();

}
