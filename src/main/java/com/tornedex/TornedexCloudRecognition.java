package com.tornedex;

/**
 * The TornedexCloudRecognition class searches camera frames or images in a cloud collection.
 */
public abstract class TornedexCloudRecognition {

	public abstract boolean setFinderFramerate(float fps);

	public abstract void setCRSConnect(CRSConnect crsConnect);

	public abstract void setItemsFactory(TornedexCloudRecognitionItemFactory factory);

	public abstract void setResponseHandler(TornedexResponseHandler handler);

	public abstract void setCollectionToken(String token);

	/**
	 * Starts sending camera frames to the search at the finder frame rate.
	 */
	public abstract void startFinding();

	/**
	 * Stops sending frames until startFinding is called again.
	 */
	public abstract void stopFinding();

	public abstract void searchWithImage(String token, TornedexImage image);
}
