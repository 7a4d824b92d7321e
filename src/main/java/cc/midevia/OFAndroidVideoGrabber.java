package cc.midevia;

/**
 * Camera grabber: runs the camera on its OFAndroidCameraThread and hands each preview frame to
 * the native library.
 */
public class OFAndroidVideoGrabber implements OFAndroidCameraThread.CameraEventHandler {

	/**
	 * Null until initGrabber runs. Every other method uses it, so initGrabber must come first.
	 */
	private OFAndroidCameraThread mCameraThread;
	private int mWidth, mHeight;

	/**
	 * newFrame gets the size reported in onPreviewStarted, not these arguments.
	 */
	public void initGrabber(int width, int height) {
		mCameraThread = new OFAndroidCameraThread(this);
		mCameraThread.start();
		mCameraThread.startCapturing(width, height, 0);
	}

	public OFAndroidCameraThread getCameraThread() {
		return mCameraThread;
	}

	public void takePicture(OFAndroidCameraThread.CameraPictureCallback callback) {
		mCameraThread.takePicture(callback);
	}

	/**
	 * Stops the preview; restartPreview starts it again.
	 */
	public void freezePreview() {
		mCameraThread.stopCapturing();
	}

	public void restartPreview() {
		mCameraThread.restartCapture();
	}

	/**
	 * Releases the camera and ends its thread.
	 */
	public void close() {
		mCameraThread.stopCapturing();
		mCameraThread.quitSafely();
	}

	@Override
	public void onPreviewStarted(int imageSize, int width, int height) {
		// Frames that arrive before this call go to newFrame with width and height 0.
		mWidth = width;
		mHeight = height;
	}

	@Override
	public void onPreviewFrame(byte[] image) {
		newFrame(image, mWidth, mHeight);
	}

	private native void newFrame(byte[] nv21Data, int width, int height);
}
