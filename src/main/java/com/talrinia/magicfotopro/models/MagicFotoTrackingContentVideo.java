/*
 * Video content that mirrors the SDK's play, pause and stop calls into a flag readable through
 * isPlay. It also forwards tracking start and loss to an optional listener as true or false.
 */
package com.talrinia.magicfotopro.models;

import com.tornedex.TornedexSDKException;
import com.tornedex.TornedexTrackingContentVideo;

import org.json.JSONObject;

public class MagicFotoTrackingContentVideo extends TornedexTrackingContentVideo {
    /**
     * Changes only through play, pause and stop on this object, each setting it after the
     * superclass call; it starts false.
     */
    private boolean play;

    private Listener mListener = null;

    public interface Listener {
        void onStateChange(final boolean isBeingTracked);
    }

    public MagicFotoTrackingContentVideo(JSONObject obj) throws TornedexSDKException {
        super(obj);
    }

    public void registerListener(Listener l) {
        mListener = l;
    }

    public boolean isPlay() {
        return play;
    }

    public String getVideoUri() {
        // mVideoUri is inherited from the SDK superclass and exposed here read-only.
        return mVideoUri;
    }

    private void setPlay(boolean play) {
        this.play = play;
    }

    @Override
    public void pause() {
        super.pause();
        setPlay(false);
    }

    @Override
    public void play() {
        super.play();
        setPlay(true);
    }

    @Override
    public void stop() {
        super.stop();
        setPlay(false);
    }

    @Override
    protected void trackingStarted() {
        super.trackingStarted();
        if (mListener != null)
            mListener.onStateChange(true);
    }

    @Override
    protected void trackingLost() {
        super.trackingLost();
        if (mListener != null)
            mListener.onStateChange(false);
    }
}
