package com.tornedex;

/**
 * The TornedexCamera class gives access to the camera pictures.
 */
public abstract class TornedexCamera {

	/**
	 * @param handler Receives the pictures requested with takePicture.
	 */
	public abstract void setImageHandler(TornedexImageHandler handler);

	/**
	 * Requests a picture; it is delivered to the image handler.
	 * @return False if a picture is already being taken or the camera is not ready.
	 */
	public abstract boolean takePicture();

	/**
	 * Stops the preview until restartCameraPreview is called.
	 */
	public abstract void freezePreview();

	public abstract void restartCameraPreview();

	public abstract void setAutoFocusOnTouch(boolean focusOnTouch);
}
