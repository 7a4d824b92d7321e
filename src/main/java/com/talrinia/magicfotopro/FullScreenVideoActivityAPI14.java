package com.talrinia.magicfotopro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.flurry.android.FlurryAgent;

// This class is only applied on the Android APIs 14 and above
// and it enables videos to be displayed on a TextureView
@SuppressLint("NewApi")
public class FullScreenVideoActivityAPI14 extends Activity implements View.OnClickListener,
        TextureView.SurfaceTextureListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener {

    private static final String TAG = "FullScreenVideoPlayerAPI14";

    private TextureView mPreview;
    private MediaPlayer mMediaPlayer;
    private Surface mSurface;
    private ImageView pressPlayPause;
    int videoHeight, videoWidth;
    float videoProportion;
    boolean rotation,loaded;
    String video_uri;
    ProgressBar spinner;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        //Removing the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);


        // Getting the URi of the video that was passed by the previous intent
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            video_uri = extras.getString("videoUrl");
            rotation=extras.getBoolean("rotation");
        }


        // load the layout XML file
        setContentView(R.layout.full_screen_video_api14);

        // Here we get the texture view that we use in order to reproduce the user's video
        mPreview = (TextureView) findViewById(R.id.surface);
        mPreview.setSurfaceTextureListener(this);
        mPreview.setOnClickListener(this);
        // The rotation extra turns the whole preview a quarter turn counter-clockwise; every
        // scaling branch below checks this flag, because the rotated view's axes are swapped.
        if (rotation)
        {
            mPreview.setRotation(-90);
        }


        //The spinner shows the user that the video is being loaded
        spinner=(ProgressBar)findViewById(R.id.progressBar2);

        //Creating the pause/play buttons
        pressPlayPause=(ImageView)findViewById(R.id.imagePlayPauseApi14);
        pressPlayPause.setOnClickListener(this);


        // Creating media player with all the listeners
        mMediaPlayer=new MediaPlayer();
        mMediaPlayer.setOnBufferingUpdateListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnVideoSizeChangedListener(this);
        mMediaPlayer.setScreenOnWhilePlaying(true);
        // Set once the player has its data source.
        loaded=false;



    }

    // Here we pass the media's path to the media player
    // If the path is invalid then a log error is called
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width,
                                          int height) {
        mSurface = new Surface(surfaceTexture);
        try {

            // setDataSource must come before prepareAsync; onPrepared then starts playback and
            // sizes the preview, so nothing plays until the texture surface exists. A surface
            // made again later only replaces the player's surface.
            mMediaPlayer.setSurface(mSurface);
            if (!loaded) {
                mMediaPlayer.setDataSource(video_uri);
                mMediaPlayer.prepareAsync();
                loaded = true;
            }

        } catch (Exception e)
        {
            Log.e(TAG, "Error " + e.toString());
        }

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        mSurface.release();
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
                                            int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {

        // Called when the loaded video terminates playing and also
        // stops this activity thus returning the user to the main activity
        mediaPlayer.stop();
        // CLEAR_TOP brings back the MainActivity already on the stack and drops everything above
        // it, instead of stacking another copy. trackingvalue is passed as false.
        Intent i=new Intent(FullScreenVideoActivityAPI14.this, MainActivity.class);
        i.putExtra("trackingvalue",false);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();


    }

    @Override
    public void onClick(View view) {
        // Tapping the video surface toggles playback the same way the button does, and the icon
        // always shows the action the next tap will take.
        if (view.getId() == R.id.imagePlayPauseApi14 || view.getId()==R.id.surface)
        {
            if (mMediaPlayer != null)
            {
                if (mMediaPlayer.isPlaying())
                {
                    mMediaPlayer.pause();
                    pressPlayPause.setImageResource(R.drawable.camera_play_button);
                }
                else
                {
                    mMediaPlayer.start();
                    pressPlayPause.setImageResource(R.drawable.camera_pause_button);
                }
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Playback is paused but the icon is switched to play, so the user resumes it by hand
        // after returning.
        if (mMediaPlayer!= null && mMediaPlayer.isPlaying())
        {
            mMediaPlayer.pause();
            pressPlayPause.setImageResource(R.drawable.camera_play_button);
        }

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        mMediaPlayer.release();
        mMediaPlayer = null;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaplayer, int width, int height) {
        // The spinner is hidden here as well as in onPrepared, whichever fires first.
        spinner.setVisibility(View.GONE);


    }

    @Override
    public void onPrepared(MediaPlayer mediaplayer) {


        spinner.setVisibility(View.GONE);
        mediaplayer.start();
        videoWidth=mediaplayer.getVideoWidth();
        videoHeight=mediaplayer.getVideoHeight();
        // Width divided by height, e.g. a 1920x1080 video gives about 1.78. A zero height yields
        // Infinity or NaN here, which then flows into the scale values below.
        videoProportion = (float) videoWidth / (float) videoHeight;
        int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
        int screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
        float screenProportion = (float)screenWidth/(float) screenHeight;
        // A video wider than the screen is squashed vertically; a narrower one is squashed
        // horizontally, so the TextureView, which stretches to fill its bounds, keeps the video's
        // shape.
        if (videoProportion>screenProportion)
        {
            if (!rotation) {
                // Reduces to (screenWidth / videoProportion) / screenHeight. On a 1080x1920
                // portrait screen with a 1.78 video: 1080 / 1.78 = 607, and 607 / 1920 gives a Y
                // scale of about 0.32.
                mPreview.setScaleY(1 / (screenHeight / (screenWidth / videoProportion)));
            }
            else
            {
                if(this.getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE)
                {
                    // With the view turned by -90 degrees, X and Y swap on screen, so the fit
                    // factor goes on X here, offset by a fixed constant.
                    mPreview.setScaleX(1/(screenHeight/(screenWidth/videoProportion))-0.3f);
                    mPreview.setScaleY(0.6f);



                }
                else
                {
                    mPreview.setScaleX(screenHeight / (screenWidth / videoProportion) - 1.3f);
                    mPreview.setScaleY(0.6f);
                }


            }
        }
        else
        {
            if (!rotation) {
                // Equal to videoProportion / screenProportion. For a 1080x1920 screen (0.5625) and
                // a 0.5 video, that is about 0.89 on X.
                mPreview.setScaleX(1 / (screenWidth / (videoProportion * screenHeight)));
            }
            else {
                // When rotated, the on-screen horizontal axis is the view's Y, so the same factor
                // is applied to Y.
                mPreview.setScaleY(screenWidth / (videoProportion * screenHeight));
            }
        }


    }
    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {

    }


    @Override
    public void onBackPressed()
    {
        // Super finishes this activity first; the explicit intent then returns to MainActivity the
        // same way onCompletion does.
        super.onBackPressed();
        Intent i=new Intent(FullScreenVideoActivityAPI14.this, MainActivity.class);
        i.putExtra("trackingvalue",false);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    @Override

    //method that handles orientation changes
    public
    //Handles the orientation of this activity
    void onConfigurationChanged(Configuration myConfig) {
        super.onConfigurationChanged(myConfig);
        // Checks the current system orientation and rescales the preview
        // so that the video stays in the centre of the screen
        int orient = this.getResources().getConfiguration().orientation;

        int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
        int screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
        float screenProportion = (float)screenWidth/(float) screenHeight;
        // Only the portrait and landscape cases rescale; any other orientation value leaves the
        // current scales as they are.
        switch(orient) {
            case Configuration.ORIENTATION_PORTRAIT:

                if (videoProportion>screenProportion)
                {
                    if (!rotation) {
                        mPreview.setScaleY(1 / (screenHeight / (screenWidth / videoProportion)));
                    }
                    else
                    {

                        mPreview.setScaleX(screenHeight / (screenWidth / videoProportion) - 1.3f);
                        mPreview.setScaleY(0.6f);
                    }
                }
                else
                {
                    if (!rotation) {
                        mPreview.setScaleX(1 / (screenWidth / (videoProportion * screenHeight)));
                    }
                    else
                    {
                        // In portrait with rotation, X and Y get the same factor: screen height
                        // over video width, e.g. 1920 / 1080 = 1.78.
                        mPreview.setScaleY((float)screenHeight/(float)videoWidth);
                        mPreview.setScaleX((float)screenHeight/(float)videoWidth);


                    }
                }


                break;

            case Configuration.ORIENTATION_LANDSCAPE:

                if (videoProportion>screenProportion)
                {
                    if (!rotation) {
                        mPreview.setScaleY(1 / (screenHeight / (screenWidth / videoProportion)));
                    }
                    else
                    {

                        mPreview.setScaleX(1/(screenHeight/(screenWidth/videoProportion))-0.3f);




                    }
                }
                else
                {
                    if (!rotation) {
                        mPreview.setScaleX(1 / (screenWidth / (videoProportion * screenHeight)));
                    }
                    else
                    {
                        mPreview.setScaleY(screenWidth / (videoProportion * screenHeight));


                    }
                }


                break;
        }
    }

    //AppFlurry
    @Override
    protected void onStart()
    {
        super.onStart();
        //AppFlurry

        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }
    //AppFlurry
    @Override
    protected void onStop()
    {
        super.onStop();
        //AppFlurry

        FlurryAgent.onEndSession(this);
    }

}
