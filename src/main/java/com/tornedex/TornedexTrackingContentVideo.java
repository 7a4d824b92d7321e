/*
 * Plays a video over a tracked target by pairing a VideoPlayer with a native video content.
 * mStatus records whether loading finished, and mIsTracking records whether the target is in view.
 * With mAutoPlay set, load completion, tracking start and app resume each try to start playback,
 * each checking the flags it sees. Losing tracking or pausing the app pauses the video, and
 * playbackFinished restarts it when mLoop is set. Drawing, updates and touch events pass through
 * to the player and the native layer.
 */
package com.tornedex;

import org.json.JSONObject;

public class TornedexTrackingContentVideo extends TornedexTrackingContent {

	protected String mVideoUri;
	private VideoPlayer mVideoPlayer;
	
	protected String mPosterUrl;
	
	public boolean mAutoPlay;
	public boolean mLoop;
	protected boolean mMuted;
	
	private boolean mIsTracking;

	public TornedexTrackingContentVideo(String videoUri) {
		mType = ContentType.CONTENT_TYPE_VIDEO;
		mVideoUri = videoUri;
		
		mAutoPlay = true;
		mLoop = false;
		mMuted = false;
		mPosterUrl = null;
		mNativeContentPtr = createNativeVideoContent();
		mIsTracking = false;
		mVideoPlayer = new VideoPlayer(this);
		mVideoPlayer.loadMovie(videoUri);
	}
	
	
	public TornedexTrackingContentVideo(JSONObject contentJSON) throws TornedexSDKException {
		super(contentJSON);
		mVideoUri = contentJSON.optString("video_url");
		// Only video_url is required. The other fields below fall back to autoplay on, loop off,
		// sound on and no poster.
		if (mVideoUri.isEmpty()) {
			throw new TornedexSDKException(TornedexSDKException.SDK_CONTENT_EXCEPTION,
					"Video content has no video_url field");
		}
		mAutoPlay = contentJSON.optBoolean("autoplay", true);
		mLoop = contentJSON.optBoolean("loop", false);
		mMuted = contentJSON.optBoolean("muted", false);
		// With a null fallback, optString gives null when poster is absent.
		mPosterUrl = contentJSON.optString("poster", null);

		mNativeContentPtr = createNativeVideoContent();
		mIsTracking = false;
		mVideoPlayer = new VideoPlayer(this);
		mVideoPlayer.loadMovie(mVideoUri);
	}
	


	@Override
	protected void finalize() {
		// The base class is finalized first, and then the native video content is destroyed once,
		// guarded by the zero pointer.
		super.finalize();
		if (mNativeContentPtr != 0) {
			destroyNativeVideoContent();
			mNativeContentPtr = 0;
		}
	}
	
	
	@Override
	void clearContentResources() {
		mVideoPlayer.appStop();
	}


	private native long createNativeVideoContent();
	private native void destroyNativeVideoContent();
	private native void drawNativeVideoContentWithResult(byte[] resultBytes, int glPrimitiveType);
	
	
	private native void stopVideoNative();
	private native void updateNativeVideoContent();
	private native void setNativeTouchEvent(int touchEvent);
	
	
	@Override
	protected void drawWithResult(TrackingResult result, int glPrimitiveType) {
		drawNativeVideoContentWithResult(result.mResultBytes, glPrimitiveType);
	}
	
	
	protected void onVideoLoaded(int videoWidth, int videoHeight) {
		// The video size is sent together with mContentID, which ContentRenderer assigns when the
		// ready video is loaded natively.
		onVideoLoadedNative(mContentID, videoWidth, videoHeight);
	}
	
	private native void	onVideoLoadedNative(int contentId, int videoWidth, int videoHeight);


	@Override
	protected void contentLoadFinalized(boolean success) {		
		if (success) {
			mStatus = ContentStatus.STATUS_READY;
			// Playback starts at load time only if the target is already tracked and the app is in
			// the foreground; otherwise trackingStarted or onAppResume starts it later.
			if (mAutoPlay && mIsTracking && !isAppInBg) {
				play();
			}
			// The stored mute state, which may come from JSON, takes effect once loading succeeds.
			setMuted(mMuted);
		}
		else
			mStatus = ContentStatus.STATUS_ERROR;
	}


	@Override
	protected void cancelContentLoad() {
		mVideoPlayer.cancelContentLoad();
	}


	@Override
	protected void updateContentAttributes() {
		updateNativeContentVideoAttribs();
	}
	
	private native void updateNativeContentVideoAttribs();


	@Override
	public void update() {
		mVideoPlayer.update();
		updateNativeVideoContent();
	}
	
	
	private void setTexture(int id) {
		mVideoPlayer.setTexture(id);
	}
	
	private void getTextureMatrix(float[] mtx) {
		mVideoPlayer.getTextureMatrix(mtx);
	}
	
	
	@Override
	public void onAppResume() {
		super.onAppResume();
		
		// Resuming restarts only a loaded, tracked autoplay video; a video paused for any other
		// reason stays paused.
		if (mStatus == ContentStatus.STATUS_READY && mAutoPlay && mIsTracking) {
			play();
		}
		mVideoPlayer.appResume();
	}


	@Override
	public void onAppPause() {
		super.onAppPause();
		pause();
		mVideoPlayer.appPause();
	}


	@Override
	protected void trackingStarted() {
		mIsTracking = true;
		// Like the other start paths, only a loaded autoplay video starts; one still loading
		// starts in contentLoadFinalized.
		if (mStatus == ContentStatus.STATUS_READY && mAutoPlay) {
			play();
		}
	}


	@Override
	protected void trackingLost() {
		mIsTracking = false;
		// Clearing mIsTracking also stops later load completion or app resume from starting
		// playback until tracking returns.
		pause();
	}
	
	protected void playbackFinished() {
		// The video restarts only when mLoop is set, by stopping and then playing; otherwise the
		// finished video is left as is.
		if (mLoop) {
			mVideoPlayer.stopVideo();
			mVideoPlayer.playVideo();
		}
	}



	@Override
	void setTouchEvent(int event) {
		setNativeTouchEvent(event);
		super.setTouchEvent(event);
	}
	
	
	
	/***************************************************
	 *  
	 * 		Public interface
	 * 
	 ***************************************************/
	
	public void play() {
		mVideoPlayer.playVideo();
	}
	
	public void pause() {
		mVideoPlayer.pauseVideo(true);
	}
	
	
	/**
	 * Stops both the Java player and the native content.
	 */
	public void stop() {
		mVideoPlayer.stopVideo();
		stopVideoNative();
	}
	
	public void setMuted(boolean muted) {
		mMuted = muted;
		// Muting sets volume 0 and unmuting sets full volume 1, so the player keeps no volume
		// level in between.
		if (mMuted == true) {
			mVideoPlayer.setVolume(0.0f);
		}
		else {
			mVideoPlayer.setVolume(1.0f);
		}
	}

	private boolean movieHasValidFrame() {
		return mVideoPlayer.hasValidFrame();
	}
}
