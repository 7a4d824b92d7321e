/*
 * Adapts the grabber's camera thread to TornedexCamera and produces still pictures for search.
 * Once setVideoGrabber supplies the grabber, the class sets JPEG quality, picture size and focus
 * mode and starts autofocus. takePicture marks the camera busy until onPictureTaken arrives. That
 * callback either reports non-JPEG data as an error, or scales the JPEG so its shorter edge is
 * UtilsImage.SEARCH_EDGE and passes it, wrapped in a TornedexImage, to the image handler. A native
 * flag records whether the preview is frozen: it is false after construction and restart, and true
 * after freezePreview.
 */
package com.tornedex;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;

import cc.midevia.OFAndroidCameraThread;
import cc.midevia.OFAndroidVideoGrabber;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

class ImplTornedexCameraOF extends TornedexCamera implements OFAndroidCameraThread.CameraPictureCallback {

	private String TAG = "TornedexCamera";

	private TornedexImageHandler mImageHandler;
	private UtilsImage mTornedexImageUtil;
	private int mFrameWidth, mFrameHeight;
	private int mPreviewWidth, mPreviewHeight;

	private boolean mFocusOnTouch = true;

	/* Native methods */
	private native void setIsFrozen(boolean isFrozen);

	private ArrayList<OnNewFrameReceived> mNewFrameListeners = new ArrayList<OnNewFrameReceived>();

	private Context mContext;
	
	/**
	 * Set when a picture request is sent and cleared at the start of onPictureTaken, so at most
	 * one request is pending at a time.
	 */
	private boolean cameraBusy = false;
	private boolean mIsCameraInitialized = false;
	
	private int nFramesReceived = 0;

	private byte[] buffer;
	private int[] rgbaData;
	
	OFAndroidVideoGrabber ofVideoGrabber = null;
	
	private long initialTime;
	private float rate;
	private float mAverageFramerate;


	ImplTornedexCameraOF(Context context) {
		CLog.v(TAG, "Creating tornedex camera");
		mContext = context;
		setIsFrozen(false);
	}

	/**
	 * Must run before the preview, freeze and focus methods, which use ofVideoGrabber directly.
	 * The cast throws ClassCastException for any other object type.
	 */
	void setVideoGrabber(Object videoGrabberObject) {
		CLog.v(TAG, "VideoGrabber object set");
		ofVideoGrabber = (OFAndroidVideoGrabber) videoGrabberObject;
		setCameraParams();
		startFocusing();
	}
	
	@Override
	public void setImageHandler(TornedexImageHandler han) {
		mImageHandler = han;
	}

	@Override
	public boolean takePicture() {
		if (cameraBusy)
			return false;
		
		boolean status = false;
		
		// With no grabber set, false is returned and the camera is not marked busy.
		if ( ofVideoGrabber != null ) {
			
			cameraBusy = true;
			// Camera parameters are applied again before each shot so that the quality, size and
			// focus settings hold for this picture.
			setCameraParams();
			ofVideoGrabber.takePicture(this);
			status = true;
		}
		return status;
	}
	
	@Override
	public void freezePreview() {
		CLog.e(TAG, "freezePreview not yet implemented");
		ofVideoGrabber.freezePreview();
		setIsFrozen(true);
	}
	
	private void setCameraParams() {
		OFAndroidCameraThread camTh = ofVideoGrabber.getCameraThread();

		if ( camTh == null )
			CLog.e("Error getting camera");
		else {
			camTh.updateCameraParams(new OFAndroidCameraThread.CameraParamsTask() {
				@Override
				public void updateCameraParams(Camera.Parameters params) {
					params.setJpegQuality(UtilsImage.JPEG_QUALITY);
					// Pick a picture size of width 320, or the smallest one still wider than 320
					List<Camera.Size> picSizes = params.getSupportedPictureSizes();
					// The walk depends on list order. It keeps the last size wider than 320 and
					// stops at the first width of 320 or less. For widths 640, 480, 320 it picks
					// 320; for 640, 480, 240 it picks 480; if the first width is already below
					// 320, that first size stays.
					Camera.Size bestSize = picSizes.get(0);
					for (Camera.Size size : picSizes) {
						if (size.width == 320) {
							bestSize = size;
							break;
						}
						if (size.width < 320)
							break;
						bestSize = size;
					}
					params.setPictureSize(bestSize.width, bestSize.height);
					
					// Fixed focus is the fallback when the device has no autofocus or supports
					// none of the listed modes.
					params.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
					
					
					// Autofocus, depending on the device
					if (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {
						
						// Camera supports Auto Focus
						List<String> supportedFocusModes = params.getSupportedFocusModes();
						String currentFocusMode = null;
						// ConfCamera.autoFocusModes is read as a priority list, and the first mode
						// the camera supports wins.
						for (int index = 0; index < ConfCamera.autoFocusModes.length; index++) {
							if (supportedFocusModes.contains(ConfCamera.autoFocusModes[index])) {
								currentFocusMode = ConfCamera.autoFocusModes[index];
								break;
							}
						}
						
						if (currentFocusMode != null) {
							// Set the most appropriate mode from supported modes
							try {
								params.setFocusMode(currentFocusMode);
							} catch (Exception e) {
								CLog.e("Tornedex SDK", "Exception ocurred changing focus mode:" + e.getMessage());
								e.printStackTrace();
							}
						}
					}
					
					
				}
			});
		}
	}

	@Override
	public void restartCameraPreview() {
		// Order matters here: restart the preview, reapply parameters and focus, then tell the
		// native side the preview is no longer frozen.
		ofVideoGrabber.restartPreview();
		setCameraParams();
		startFocusing();
		setIsFrozen(false);
	}

	@Override
	public void onPictureTaken(byte[] data, int w, int h, int format) {
		// Cleared first, so takePicture works again even when this picture is rejected.
		cameraBusy = false;
		
		if (format != ImageFormat.JPEG) {
			CLog.e(TAG, "Camera picture format not supported");
			// mImageHandler must be set before a picture arrives, because both branches call it.
			mImageHandler.requestImageError("Camera picture format not supported");
		} else {
	    	TornedexImage iClient = new TornedexImage();
	    	
			int smallestEdge		= Math.min(w, h);
			int biggestEdge			= Math.max(w, h);
			
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			ByteArrayOutputStream baSat;
			// A picture whose shorter edge already equals SEARCH_EDGE keeps its JPEG bytes, with
			// only the EXIF data removed.
			if (smallestEdge == UtilsImage.SEARCH_EDGE) {
				baSat = UtilsImage.removeEXIFfromJpegByteArray(data);
			}
			else  {
				// Example: for a 640x480 picture the ratio is 1.333, so the height becomes
				// SEARCH_EDGE and the width becomes SEARCH_EDGE times 1.333, truncated to an int.
				float aspectRatio	= (float)biggestEdge / (float)smallestEdge;
				int scaledWidth, scaledHeight;
						
				// Scale so that the smallest edge is 240 pixels
				if (w==smallestEdge) {
					scaledWidth = UtilsImage.SEARCH_EDGE;
					scaledHeight = (int)(aspectRatio*UtilsImage.SEARCH_EDGE);
				} else {
					scaledHeight = UtilsImage.SEARCH_EDGE;
					scaledWidth = (int)(aspectRatio*UtilsImage.SEARCH_EDGE);
				}

				// Resize images here
				Bitmap resized = Bitmap.createScaledBitmap(bitmap, scaledWidth,scaledHeight,false);
				baSat = new ByteArrayOutputStream();
				resized.compress(Bitmap.CompressFormat.JPEG, UtilsImage.JPEG_QUALITY, baSat);
			}
			
			iClient.setByteArrayOutputStream(baSat);

	        mImageHandler.requestImageReceived(iClient); 
		}
	}
	
	
	// AutoFocus functions
	
	private void startFocusing() {
		if ( ofVideoGrabber.getCameraThread() != null )
			ofVideoGrabber.getCameraThread().setAutoFocus(true, 3000);
	}
	
	private void onTouchDown() {
		// Touch focus runs only when it is enabled and both the grabber and its camera thread
		// exist.
		if (mFocusOnTouch) {
			if ( ofVideoGrabber != null && ofVideoGrabber.getCameraThread() != null )
				ofVideoGrabber.getCameraThread().triggerFocus();
		}
	}

	@Override
	public void setAutoFocusOnTouch(boolean bfocusOnTouch) {
		mFocusOnTouch = bfocusOnTouch;
	}
}
