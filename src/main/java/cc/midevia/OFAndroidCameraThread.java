/*
 * Runs an Android camera on its own looper thread: every public method posts a Runnable to
 * mHandler, so all Camera calls happen on this thread. start() must run before any other method,
 * since it creates mHandler. startCaptureInternal opens the camera, sets up an NV21 preview, fps
 * and a single reusable callback buffer, then hands each frame to the CameraEventHandler.
 * Afterwards it replays the last parameter task and periodic autofocus task. stopCapturing and
 * startCapturing share a wait/notify handshake on mIsStopping, so a start is not queued until a
 * pending stop has finished.
 */
package cc.midevia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.OrientationEventListener;

import java.io.IOException;
import java.util.List;

public class OFAndroidCameraThread extends HandlerThread  implements Camera.PreviewCallback{

	/**
	 * onPreviewStarted reports the real buffer size and preview size. The array given to
	 * onPreviewFrame goes back to the camera as soon as the call returns, so the handler must
	 * finish with it or copy it first.
	 */
	public static interface CameraEventHandler {
		public void onPreviewFrame(byte[] image);
		public void onPreviewStarted(int imageSize, int width, int height);
	}

	private CameraEventHandler mEventsHandler;

	public interface CameraPictureCallback {
		public void onPictureTaken(byte[] data, int w, int h, int format);
	}

	public interface CameraParamsTask{
		public void updateCameraParams(Camera.Parameters params);
	}

	OFAndroidCameraThread(CameraEventHandler eventshandler){
		super("OFAndroidCameraThread");
		mEventsHandler = eventshandler;
		mCapturing = false;
	}


	/**
	 * mHandler is built only after super.start(), because getLooper() needs the thread running;
	 * calling any posting method before this throws on the null handler.
	 */
	@Override
	public void start() {
		super.start();
		setPriority(Thread.MAX_PRIORITY);
		mHandler = new Handler(getLooper());
	}

	/**
	 * Blocks the caller while a stop is still queued; if interrupted, it logs and posts the start
	 * anyway.
	 */
	public void startCapturing(final int width,final int height,final int textureId){
		try {
			synchronized(this){
				while(mIsStopping){
					this.wait();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mHandler.post(new Runnable(){
			@Override
			public void run() {
				startCaptureInternal(width,height,textureId);
			}
		});
	}

	public void stopCapturing(){
		// Set on the caller's thread before posting, so a startCapturing call right after this
		// sees it and waits for the stop Runnable to clear it and notify.
		mIsStopping = true;
		mHandler.post(new Runnable(){
			@Override
			public void run() {
				stopCaptureInternal();
				synchronized(OFAndroidCameraThread.this){
					mIsStopping = false;
					OFAndroidCameraThread.this.notify();
				}
			}
		});
	}

	/**
	 * Reuses the stored size and texture id, so it only works after a successful start.
	 */
	public void restartCapture(){
		mHandler.post(new Runnable(){
			@Override
			public void run() {
				stopCaptureInternal();
				startCaptureInternal(mLastWidth, mLastHeight, mTexID);
			}
		});
	}

	public void setTexture(final int texId){
		mHandler.post(new Runnable(){
			@Override
			public void run() {
				setTextureInternal(texId);
			}
		});
	}


	public void takePicture(final CameraPictureCallback callback){
		mHandler.post(new Runnable(){
			@Override
			public void run() {
				takePictureInternal(callback);
			}
		});
	}

	public void setAutoFocus(final boolean autofocus, final int focusPeriodMS){
		mHandler.post(new Runnable(){
			@Override
			public void run() {
				setAutofocusInternal(autofocus, focusPeriodMS);
			}
		});
	}

	public void triggerFocus() {
		mHandler.post(new Runnable(){
			@Override
			public void run() {
				triggerFocusInternal();
			}
		});
	}

	public void updateCameraParams(final CameraParamsTask task){
		// If capture is not running, the posted call only logs an error, but the stored task is
		// still applied on the next start.
		mUserPresetParamsTask = task;	// presetting params (relevant if camera not initialized yet)
		mHandler.post(new Runnable(){
			@Override
			public void run() {
				updateCameraParamsInternal(task);
			}
		});
	}



	/**
	 * Package-private and null until start() runs.
	 */
	Handler mHandler = null;



	//----------------------------------
	// details done on the background thread:
	//----------------------------------
	private int mLastWidth = 0, mLastHeight = 0;


	/**
	 * Runs only on the camera thread; a second call while capturing returns at once, so stop
	 * first.
	 */
	@SuppressLint("NewApi") private void startCaptureInternal(int width, int height, int textureId){

		// prevent possible re-starting without proper stop
		if(mCapturing) return;


		Log.i("OFCameraThread", "camera.open()");
		mCamera = Camera.open();
		// mCapturing is false here, so only id 0 is accepted: the preview target is cleared and
		// any earlier SurfaceTexture is released.
		setTextureInternal(0);

		Camera.Parameters config = mCamera.getParameters();

		Log.i("OFCameraThread","Grabber supported sizes");
		for(Camera.Size s: config.getSupportedPreviewSizes()){
			Log.i("OFCameraThread",s.width+" "+s.height);
		}
		Log.i("OFCameraThread","Grabber supported formats");

		for(Integer s: config.getSupportedPreviewFormats()){
			Log.i("OFCameraThread",s.toString());
		}

		// The size is kept from the first call only; later width/height arguments are ignored, so
		// restarts always ask for the first size.
		if(mLastWidth == 0 && mLastHeight == 0){
			mLastWidth 	= width;
			mLastHeight = height;
		}

		Log.i("OFCameraThread","Grabber default format: "+config.getPreviewFormat());
		Log.i("OFCameraThread","Grabber default preview size: "+config.getPreviewSize().width+","+config.getPreviewSize().height);

		// NV21 is 12 bits per pixel, which drives the buffer size below.
		int format    = ImageFormat.NV21;

		config.setPreviewSize(mLastWidth, mLastHeight);
		config.setPreviewFormat(format);

		try {
			mCamera.setParameters(config);
		} catch (Exception e) {
			Log.e("OFCameraThread", "couldn init camera", e);
		}

		// Reads back what the driver applied, since it may choose another size without throwing.
		config = mCamera.getParameters();

		int cW = config.getPreviewSize().width;
		int cH = config.getPreviewSize().height;

		// check what size ended up being set:
		if(cW!=mLastWidth||cH!=mLastHeight){
			Log.w("OFCameraThread", "camera size different than asked for, resizing (this can slow the app)");
		}

		config = mCamera.getParameters();
		List<int[]> fpsRanges = config.getSupportedPreviewFpsRange();
		// The values are fps times 1000. Example: ranges [15000,15000] and [7500,30000] give
		// maxMin 15000 at index 0 and maxFPS 30000. It first tries a fixed 30000–30000 range, and
		// if that is rejected it falls back to [15000,15000].
		int maxMin = 0, maxMinIdx = 0, maxFPS = 0;
		for(int i=0; i<fpsRanges.size(); i++){
			Log.i("OFCameraThread", "fps range: " + fpsRanges.get(i)[0]+" - "+fpsRanges.get(i)[1]);
			if(maxMin < fpsRanges.get(i)[0]){
				maxMinIdx = i;
				maxMin = fpsRanges.get(i)[0];
			}
			if(maxFPS < fpsRanges.get(i)[1]){
				maxFPS = fpsRanges.get(i)[1];
			}
		}
		Log.i("OFCameraThread", "Chose highest  fps: " + maxFPS +" - " + maxFPS);
		config.setPreviewFpsRange(maxFPS, maxFPS);

		try {
			mCamera.setParameters(config);
		} catch (Exception e) {
			Log.w("OFCameraThread", "Failed trying to enforce max, nice try. Trying with actual range");


			Log.i("OFCameraThread", "Chose highest min fps range: " + fpsRanges.get(maxMinIdx)[0] + " - " + fpsRanges.get(maxMinIdx)[1]);
			config.setPreviewFpsRange(fpsRanges.get(maxMinIdx)[0], fpsRanges.get(maxMinIdx)[1]);

			try {
				mCamera.setParameters(config);
			} catch (Exception e1) {
				Log.e("OFCameraThread", "couldn init camera", e1);
			}
		}

		config = mCamera.getParameters();

		// hint to the driver that we would like a faster, lower-quality preview
		try
		{
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				config.setRecordingHint(true);
				mCamera.setParameters(config);
			}
		}
		catch (Exception e)
		{
			Log.e("OFCameraThread",
					"couldn init camera", e);
		}

		Log.i("OFCameraThread","camera settings: "+cW+"x"+cH);

		// Example: 640x480 NV21 gives 307200 * 12 / 8 = 460800 bytes.
		int imageSize = ((cW*cH)*ImageFormat.getBitsPerPixel(config.getPreviewFormat()))/8;

		// The buffer is reused across restarts unless the size changed.
		if(buffer==null || (imageSize!=buffer.length)){
			buffer = new byte[imageSize];
		}

		try {
			// If preview fails, the camera is released and mCapturing stays false, so later calls
			// just log that capture is not running.
			mCamera.startPreview();
		} catch (Exception e) {
			Log.e("OFCameraThread", "error starting preview", e);
			mCamera.release();
			mCamera = null;
			return;
		}
		try {
			Log.i("OFCameraThread", "setting camera callback with buffer");
			// Only one buffer is queued, and onPreviewFrame re-queues it after each frame, so
			// frames are not delivered while it is out.
			mCamera.addCallbackBuffer(buffer);
			mCamera.setPreviewCallbackWithBuffer(this);
		} catch (SecurityException e) {
			Log.e("OFCameraThread", "security exception, check permissions in your AndroidManifest to acces to the camera", e);
		} catch (Exception e) {
			Log.e("OFCameraThread", "error adding callback", e);
		}

		mCapturing = true;
		// Resets the autofocus retry limit for this session.
		countFocusing = 0;

		// Now that mCapturing is true, a nonzero id is accepted and a SurfaceTexture is created
		// for it.
		setTextureInternal(textureId);

		// first time, restore previous state:
		mHandler.post(new Runnable(){
			@Override
			public void run() {
				if(mUserPresetParamsTask != null){
					updateCameraParamsInternal(mUserPresetParamsTask);
				}
			}
		});
		Log.v("OFCameraThread", "Recover autofocus task: " + mAutoFocusPeriodicTask);
		// Needed because stopCaptureInternal removed every queued message, including this task.
		if(mAutoFocusPeriodicTask != null){
			mHandler.post(mAutoFocusPeriodicTask);
		}

		mEventsHandler.onPreviewStarted(imageSize, cW, cH);

		Log.i("OFCameraThread", "init finalized!");

	}


	/**
	 * removeCallbacksAndMessages drops everything still queued on this thread, such as pending
	 * pictures, focus retries or parameter tasks, not only autofocus.
	 */
	@SuppressLint("NewApi") private void stopCaptureInternal(){
		if(mCapturing){
			mCamera.stopPreview();
			mCamera.cancelAutoFocus();
			mCamera.setPreviewCallback(null);
			try {
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
					mCamera.setPreviewTexture(null);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		    mCamera.release();
		    mHandler.removeCallbacksAndMessages(null);
		    mCamera = null;
		    mCapturing = false;
		    Log.i("OFCameraThread", "Camera Stopped");
		}

	}

	/**
	 * Id 0 (clear the target) is always allowed; a nonzero id needs a running capture. The old
	 * texture is released only after the camera has been pointed at the new one, and mTexID is
	 * kept for restartCapture.
	 */
	@SuppressLint("NewApi") private void setTextureInternal(int texID){
		if(mCapturing || texID==0){
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
				try {
					Log.w("OFCameraThread", "setText: "+texID);
					mTexID = texID;
					SurfaceTexture oldSurfaceTexture = mSurfaceTexture;
					mSurfaceTexture = null;
					if(texID!=0){
						mSurfaceTexture = new SurfaceTexture(texID);
					}
					mCamera.setPreviewTexture(mSurfaceTexture);
					if(oldSurfaceTexture != null){
						oldSurfaceTexture.release();
					}
				} catch (Exception e) {
					Log.e("OFCameraThread", "Error initializing gl surface", e);
				}
			}else{
				Log.w("OFCameraThread", "Camera only supported starting on HONEYCOMB (Android 3.0) API level 11");
			}
		}else{
			Log.w("OFCameraThread","Setting texture without capture running, ignored.");
		}
	}


	private int mTexID;
	private SurfaceTexture mSurfaceTexture;
	private Camera mCamera;
	private byte[] buffer;
	private boolean mCapturing;
	/**
	 * volatile because it is written on the caller's thread and read by the camera thread.
	 */
	private volatile boolean mIsStopping;

	@SuppressLint("NewApi")
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Runs on this thread, because Camera.open() was called from its looper.
		mEventsHandler.onPreviewFrame(data);
		mCamera.addCallbackBuffer(data);
	}


	/**
	 * Taking a picture ends capture: the callback stops and releases the camera, so startCapturing
	 * must be called again.
	 */
	protected void takePictureInternal(final CameraPictureCallback callback) {
		if(!mCapturing){
			Log.e("OFCameraThread", "A picture can only be taken when capture is running.");
			return;
		}

		mCamera.takePicture(null, null, new Camera.PictureCallback() {

			public void onPictureTaken(byte[] data, Camera camera) {

				Log.e("OFCameraThread", "Picture taken callback!");

				// Read before stopCaptureInternal releases the camera.
				Camera.Size s = camera.getParameters().getPictureSize();
				int format = camera.getParameters().getPictureFormat();
				stopCaptureInternal();

				callback.onPictureTaken(data, s.width, s.height, format);

			}
		});

	}


	private CameraParamsTask mUserPresetParamsTask;
	/**
	 * The task edits a fresh parameters object; an error in setParameters is only logged, and no
	 * change is applied.
	 */
	private void updateCameraParamsInternal(CameraParamsTask task){
		if(!mCapturing){
			Log.e("OFCameraThread", "Camera params can only be set when capture is running.");
			return;
		}
		Camera.Parameters params = mCamera.getParameters();
		task.updateCameraParams(params);
		// update
		try{
			mCamera.setParameters(params);
		}catch(Exception e){
			Log.e("OFCameraThread", "Could not ser params: " + e);
			e.printStackTrace();
		}
	}



	/**
	 * Only logs; success or failure of a focus attempt is not acted upon.
	 */
	private class AutoFocusCB implements Camera.AutoFocusCallback {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			Log.v("OFCameraThread", "focused!");
		}
	}
	private AutoFocusCB autoFocusCB = new AutoFocusCB();

	protected void triggerFocusInternal() {
        if(!mCapturing){
            Log.w("OFCameraThread",
                  "Camera focus can only be triggered when capture is running.");
            return;
        }
        // Checks the device's package manager for the autofocus feature before touching focus.
        if(!OFAndroid.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)){
            Log.e("OFCameraThread", "Error triggering focus, feature not supported on this device");
		} else {
            // Hail Mary method of forcing a single autofocus
            try {
                Camera.Parameters params = mCamera.getParameters();
                String currentFocusMode = params.getFocusMode();
                // In any mode other than AUTO, it switches to AUTO, starts one focus and then
                // restores the old mode straight away.
                if(!Camera.Parameters.FOCUS_MODE_AUTO.equals(currentFocusMode)){
                    // if the current mode is not AUTO, we will try a hail mary approach:
                    // a. switch to auto, trigger, switch back
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    mCamera.setParameters(params);
                    mCamera.autoFocus(autoFocusCB);
                    params.setFocusMode(currentFocusMode);
                    mCamera.setParameters(params);
                }else{
                    mCamera.autoFocus(autoFocusCB);
                }
            } catch (Exception e) {
                Log.e("OFCameraThread", "Error triggering focus" + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
	}



	/**
	 * Posts itself again every mFocusPeriodMS while capture runs, and stops by itself once
	 * mCapturing is false.
	 */
	private class AutoFocusPeriodicTask implements Runnable {

		private long mFocusPeriodMS;

		public AutoFocusPeriodicTask(int focusPeriodMS) {
			mFocusPeriodMS = focusPeriodMS;
		}

		@Override
		public void run() {
			if (!mCapturing) {
				Log.i("OFCameraThread", "Capture finished, not focusing anymore");
				return;
			}
			Log.v("OFCameraThread", "AutoFocusPeriodicTask(): focus!");
			mCamera.autoFocus(autoFocusCB);
			mHandler.postDelayed(this, mFocusPeriodMS);
		}

	}

	private AutoFocusPeriodicTask mAutoFocusPeriodicTask;

	private int countFocusing;

	/**
	 * Periodic focus is used only with a nonzero period in MACRO or AUTO mode; otherwise a single
	 * autoFocus call is made. Passing false removes the periodic task, or cancels autofocus if
	 * there is none.
	 */
	private void setAutofocusInternal(final boolean autofocus, final int focusPeriodMS){
		Log.v("OFCameraThread", "setAutofocusInternal(): autofocus:" + autofocus + " period: " + focusPeriodMS);

		if(mCapturing){
			try {

				if(autofocus){

					Camera.Parameters params = mCamera.getParameters();
					String currentfocusMode = params.getFocusMode();
					Log.v("OFCameraThread", "setAutofocusInternal(): current Mode:" + currentfocusMode);

					// in MACRO or AUTO mode with a period given, focus is triggered periodically
					if (focusPeriodMS != 0 && (currentfocusMode.equals(Camera.Parameters.FOCUS_MODE_MACRO) ||
							                   currentfocusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO))) {
						// OF periodic focus mode, we need a timer to call focus
						if(mAutoFocusPeriodicTask!=null){
							// Replacing the task removes the old one first, so two timers never
							// run together.
							mHandler.removeCallbacks(mAutoFocusPeriodicTask);
						}
						mAutoFocusPeriodicTask = new AutoFocusPeriodicTask(focusPeriodMS);
						mHandler.post(mAutoFocusPeriodicTask);
					}else{
						try {
							// Autfocus using the autofocus callback
							mCamera.autoFocus(autoFocusCB);
						}catch (Exception e) {
							// Example: failures push countFocusing to 1, 2 and 3, and each one
							// retries after 1000 ms by way of setAutoFocus; the fourth failure
							// stops retrying until the next start resets the count.
							countFocusing++;
							if (countFocusing <= 3) {
								// try to focus again
								Log.i("OFCameraThread", "couldn't activate autofocus, retry in 1 second");
								mHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										setAutoFocus(autofocus, focusPeriodMS);
									}
								}, 1000);
							}
						}
					}
				}
				else
				{

					Log.v("OFCameraThread", "setAutofocusInternal(): have task:" + mAutoFocusPeriodicTask);

					if (mAutoFocusPeriodicTask == null)
					{
						mCamera.cancelAutoFocus();
					}
					else
					{
						mHandler.removeCallbacks(mAutoFocusPeriodicTask);
						mAutoFocusPeriodicTask = null;
					}
				}
			} catch(Exception e) {
				Log.e("OFCameraThread", "couldn't (de)activate autofocus", e);
			}
		}
	}

	/*
	 * Sets the picture rotation from the device orientation, snapped to 90 degrees.
	 */
	private class OrientationListener extends OrientationEventListener {

		/**
		 * Stays -1 until the first known orientation arrives.
		 */
		private int mOrientation = -1;
		private Runnable mOrientationListenerTask = new Runnable(){
			public void run() {
				Camera.Parameters config = mCamera.getParameters();
				// Rounds to the nearest multiple of 90. Example: 44 gives 89/90*90 = 0, 46 gives
				// 91/90*90 = 90, and 350 gives 395/90*90 = 360, which the modulo turns into 0.
				int snappedOrientation = (mOrientation + 45) / 90 * 90;
				int rotation = (snappedOrientation) % 360;
				config.setRotation(rotation);
				mCamera.setParameters(config);
			}
		};

		public OrientationListener(Context context) {
			super(context, SensorManager.SENSOR_DELAY_NORMAL);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			// Skipped so that unknown values never reach the rotation math.
			if(orientation == ORIENTATION_UNKNOWN) return;
			try{
				Log.v("OFCameraThread", "Setting orientation! orientation: " + orientation);
				mOrientation = orientation;
				// Posted so the camera parameters are changed only on the camera thread; only the
				// latest orientation is kept in mOrientation.
				mHandler.post(mOrientationListenerTask);
			}catch(Exception e){

			}
		}
	}

}
