package com.tornedex;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.Matrix;
import android.view.Surface;

/**
 * Plays the video of a video content with MediaPlayer; the frames go to the texture that the
 * renderer hands over with setTexture.
 */
class VideoPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {

	private static final String TAG = "VideoPlayer";

	private TornedexTrackingContentVideo mContent;
	private MediaPlayer mMediaPlayer;
	private SurfaceTexture mSurfaceTexture;
	/**
	 * True only between onPrepared and release. Play and pause calls do nothing while it is false.
	 */
	private boolean mPrepared = false;

	VideoPlayer(TornedexTrackingContentVideo content) {
		mContent = content;
	}

	/**
	 * Starts loading the video; the content is told the outcome through contentLoadFinalized.
	 */
	void loadMovie(String uri) {
		// The listeners are set before prepareAsync, so onPrepared or onError reports how the load
		// ended.
		try {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnErrorListener(this);
			mMediaPlayer.setDataSource(uri);
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			CLog.e(TAG, "Could not load video " + uri + ": " + e);
			release();
			mContent.contentLoadFinalized(false);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mPrepared = true;
		mContent.onVideoLoaded(mp.getVideoWidth(), mp.getVideoHeight());
		mContent.contentLoadFinalized(true);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		CLog.e(TAG, "Video error " + what + "/" + extra);
		// Read before release clears it. An error while loading ends the load with false, and an
		// error during playback only releases the player.
		boolean loading = !mPrepared;
		release();
		if (loading)
			mContent.contentLoadFinalized(false);
		// Returning true marks the error as handled, so MediaPlayer does not call onCompletion
		// afterwards.
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mContent.playbackFinished();
	}

	void playVideo() {
		// A play request before onPrepared is dropped, not deferred.
		if (mPrepared && !mMediaPlayer.isPlaying())
			mMediaPlayer.start();
	}

	/**
	 * @param keepPosition False rewinds the video to its start.
	 */
	void pauseVideo(boolean keepPosition) {
		if (!mPrepared)
			return;
		if (mMediaPlayer.isPlaying())
			mMediaPlayer.pause();
		// Seeks after pausing, so a stopped video shows its first frame when played again.
		if (!keepPosition)
			mMediaPlayer.seekTo(0);
	}

	void stopVideo() {
		pauseVideo(false);
	}

	void setVolume(float volume) {
		if (mMediaPlayer != null)
			mMediaPlayer.setVolume(volume, volume);
	}

	boolean hasValidFrame() {
		return mPrepared && mSurfaceTexture != null;
	}

	/**
	 * The content pauses and resumes playback itself; the player only keeps its position.
	 */
	void appPause() {
		pauseVideo(true);
	}

	void appResume() {
	}

	void appStop() {
		// The player cannot be used after release. Only a new loadMovie creates another one.
		release();
	}

	void cancelContentLoad() {
		release();
	}

	/**
	 * Latches the newest video frame into the texture.
	 */
	void update() {
		// updateTexImage must run on the thread whose GL context owns the texture.
		if (mSurfaceTexture != null)
			mSurfaceTexture.updateTexImage();
	}

	void setTexture(int textureId) {
		// Ignored before loadMovie and after release.
		if (mMediaPlayer == null)
			return;
		mSurfaceTexture = new SurfaceTexture(textureId);
		mMediaPlayer.setSurface(new Surface(mSurfaceTexture));
	}

	void getTextureMatrix(float[] mtx) {
		// Identity until a texture has been set.
		if (mSurfaceTexture != null)
			mSurfaceTexture.getTransformMatrix(mtx);
		else
			Matrix.setIdentityM(mtx, 0);
	}

	private void release() {
		// Cleared first, so play and pause calls do nothing once the player is released.
		mPrepared = false;
		if (mMediaPlayer != null)
			mMediaPlayer.release();
		mMediaPlayer = null;
	}
}
