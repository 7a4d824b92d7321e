package com.tornedex;

/**
 * The TornedexTracking class is used to access to AR functions such as tracking items.
 */
public abstract class TornedexTracking {

	/**
	 * Start tracking.
	 * @return True if tracking was started, false otherwise (internal error).
	 */
	public abstract boolean startTracking();

	/**
	 * Stop tracking if in progress.
	 * @return True if tracking was stopped (or was not running), false otherwise (internal error).
	 */
	public abstract boolean stopTracking();

	/**
	 * @param item Adds a new AR item into the tracking core. Items can be added
	 *        both before or after tracking is started, but there must
	 *        be no two items with the same id or results will be undefined.
	 */
	public abstract void addItem(TornedexARItem item);

	/**
	 * Removes a previously added item from the tracking core.
	 * @param item Item to be removed.
	 */
	public abstract void removeItem(TornedexARItem item);

	/**
	 * Removes all items added to the tracking core.
	 */
	public abstract void removeAllItems();
}
