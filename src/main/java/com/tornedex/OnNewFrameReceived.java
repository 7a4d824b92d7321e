package com.tornedex;

/**
 * Interface for handling new frames in camera.
 */
interface OnNewFrameReceived {

	/**
	 * Method to be called when the surface is created and the frame size is known.
     *
     * @param fW frame width, in pixels. Frame size can vary from the preview size, due to the camera capabilities.
     * @param fH frame height, in pixels. Frame size can vary from the preview size, due to the camera capabilities.
     * @param sW preview width, in pixels. Preview size is the size of the camera HW preview area.
     * @param sH preview height, in pixels. Preview size is the size of the camera HW preview area.
     */
	abstract public void onPreviewInitialized(int fW, int fH, int sW, int sH);
	/**
	 * Method to be called when a new frame is being received, containing the new frame, frames per second, etc.
	 *
	 * @param fps frames per second of the camera while streaming the new frame.
	 */
	abstract public void receiveNewFrame(byte[] nv21Data, int processedData[], int width, int height, float fps);

}
