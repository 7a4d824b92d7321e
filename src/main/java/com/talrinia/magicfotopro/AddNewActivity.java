/*
 * Runs a camera screen that sends camera images to a cloud image-recognition service and reacts to
 * the first item it recognizes. After onPostCreate wires the layout, the SDK camera, the
 * recognition handlers and an HTTPS client, it starts scanning at once. Camera images reach
 * requestImageReceived, which passes each one to searchWithImage, and results return through
 * searchCompleted or requestFailedResponse. mButtonState is shared by scan, cancel and onClick, so
 * taps switch between scanning and stopped. The back image finishes the activity when the touch is
 * released.
 */
package com.talrinia.magicfotopro;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.tornedex.TornedexActivity;
import com.tornedex.TornedexCamera;
import com.tornedex.TornedexCameraView;
import com.tornedex.TornedexCloudRecognition;
import com.tornedex.TornedexCloudRecognitionError;
import com.tornedex.TornedexCloudRecognitionItem;
import com.tornedex.TornedexImage;
import com.tornedex.TornedexImageHandler;
import com.tornedex.TornedexResponseHandler;
import com.tornedex.TornedexSDK;
import com.talrinia.magicfotopro.models.Emotion;
import com.talrinia.magicfotopro.models.MyItemFactory;
import com.talrinia.magicfotopro.utils.MyCRSConnect;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Timer;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * The SDK calls back into this one object for both camera images and recognition responses, and it
 * also serves as the click and touch listener for its own views.
 */
public class AddNewActivity extends TornedexActivity implements
TornedexResponseHandler, TornedexImageHandler, View.OnClickListener, View.OnTouchListener {

	private final String TAG = "AddNew";     
 
	/**
	 * These are the two values of mButtonState that onClick switches on.
	 */
	private static final int STATE_START = 0;
	private static final int STATE_SCANNING = 1;
	
	Timer myTimer;
	
	/**
	 * The Java default of 0 equals STATE_START, but onPostCreate ends by calling scan, so the
	 * first tap sees STATE_SCANNING.
	 */
	private int mButtonState;
	
	private HttpClient mHttpClient;
	
	private String addEmotionURL = "https://staging.photo-app.example/apiMobile/v0/addEmotion";
	
	private ImageView mCameraRec;
	private ImageView imgBack;
	
	private TornedexCamera mCamera;
	private TornedexCloudRecognition mCloudRecognition;
	private String mCollectionToken = "YOUR_COLLECTION_TOKEN";
	
    Runnable Timer_Tick;
	
    @Override
    public void onPostCreate() {
        // Set the content view (attach cameraview to the layout)
        View layout = getLayoutInflater().inflate(R.layout.addnew, null);
        TornedexCameraView cameraView = (TornedexCameraView) layout.findViewById(R.id.camera_addnew);
        super.setCameraView(cameraView);
        setContentView(layout);       
        // This keeps the display awake for as long as the layout is shown, so scanning is not cut
        // off by the screen timeout.
        layout.setKeepScreenOn(true);
        
        mCameraRec = (ImageView) layout.findViewById(R.id.cameraMarge);
        mCameraRec.setOnClickListener(this);
        
        imgBack = (ImageView) layout.findViewById(R.id.button_tophotoadmin);      
        imgBack.setOnTouchListener(this);
        
        // A click anywhere on the layout toggles scanning in the same way as a click on
        // mCameraRec.
        layout.setOnClickListener(this);
                
        // Initialize the SDK
        TornedexSDK.init(getApplicationContext(), this);

        // Get the camera to start it
        mCamera = TornedexSDK.getCamera();
        // Camera images from now on arrive in requestImageReceived, and image failures arrive in
        // requestImageError.
        mCamera.setImageHandler(this);

        // Get the cloudrecognition to check if we find anything on the shelf
        mCloudRecognition = TornedexSDK.getCloudRecognition();
        mCloudRecognition.setFinderFramerate(1.0f);
        mCloudRecognition.setCRSConnect(new MyCRSConnect());
        mCloudRecognition.setItemsFactory(new MyItemFactory());
        // Recognition results are delivered to searchCompleted, errors to requestFailedResponse,
        // and token validation to connectCompleted.
        mCloudRecognition.setResponseHandler(this);
        
        // Sets the Collection Token
        mCloudRecognition.setCollectionToken(mCollectionToken);

        // If building the client throws, the stack trace is printed and finish is requested, but
        // execution still continues on to scan below.
        try {
        	// HTTPS client with host name verification
    		SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
    		// Host names are checked against the server certificate using Apache's
    		// browser-compatible rules.
    		sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
    		 
    		HttpParams params = new BasicHttpParams();
    		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
    		HttpProtocolParams.setContentCharset(params, "UTF-8");
    		
    		SchemeRegistry registry = new SchemeRegistry();
    		// Only the https scheme on port 443 is registered, so this client has no plain-http
    		// route.
    		registry.register(new Scheme("https", sf, 443));
    		
    		// A thread-safe connection manager lets the single client serve requests made from
    		// more than one thread.
    		ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
    		mHttpClient = new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
        
        // Scanning starts immediately, so the first tap on the screen stops it.
        scan();
    }
   
    /**
     * Start scaning with the camera
     */
    private void scan() {
    	Log.d(TAG, "Entra a Scan");
    	// The looping fade on the camera marker shows that scanning is active; cancel clears it.
    	Animation myFadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeinout);
        mCameraRec.startAnimation(myFadeInAnimation);        
     
        mCloudRecognition.startFinding();
        mButtonState = STATE_SCANNING;   
    }
    
    private void cancel() {
		Log.d(TAG, "Cancel");
		Log.i("requestCompletedResponse", "STOP");
		// Finding is stopped before the state is reset, so no new images are searched once the
		// state reads STATE_START.
		mCloudRecognition.stopFinding();
		
		mButtonState = STATE_START;
		mCameraRec.clearAnimation();
    }
    
    // Caught if the image request has an error
    @Override
	public void requestImageError(String error) {
        Log.e("Request Image Error", getResources().getString(R.string._catchoomrequestImageError) + error);
	}

	@Override
	public void requestImageReceived(TornedexImage image) {
		// Every received image is searched against the same collection token.
		mCloudRecognition.searchWithImage(mCollectionToken, image);
	}    
	
    // Caught if the request to CloudRecognition has an error
    @Override
    public void requestFailedResponse(int requestCode,TornedexCloudRecognitionError response) {
        // Handle recognition error here
    	int errorCode = response.getErrorCode();
    	Log.e(TAG, "Error(" + errorCode + "):" + response.getErrorMessage());
    	
    	Log.e("Request Failed Response", "Error " + errorCode);        
    }
    
    @Override
	public void connectCompleted() {
	    Log.i(TAG, "Collection token is valid");
	}

	// Caught if CloudRecognition found anything on the shelf
	@Override
	public void searchCompleted(ArrayList<TornedexCloudRecognitionItem> tornedexCloudRecognitionItems) {
		// Processing found items.
		// For this demo we take the first found.
		Log.d("AddNewActivity", "requestCompletedResponse");

		// Nothing found
		if(tornedexCloudRecognitionItems.size() == 0) {
			// Nothing is stopped here, so scanning continues and later images are searched again.
			Log.d(TAG, "Nothing found");
		} else {
			// We found one. We dont need the camera anymore.
			cancel();
			
	        // Only the first item is read, and the cast throws ClassCastException unless the items
	        // factory produced an Emotion.
	        Emotion emotion = (Emotion)tornedexCloudRecognitionItems.get(0);
	        Toast.makeText(getApplicationContext(), R.string.versionAddMagicFotos, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View view) {
		
		// Example: after startup the state is SCANNING, so one tap calls cancel and sets START,
		// and a second tap calls scan and sets SCANNING again.
		switch(mButtonState) {
			case STATE_START:
				// The search button was clicked
				scan();
				break;
			case STATE_SCANNING:
				// The search button was clicked
				cancel();
				break;
			default: break;
		}        
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		final int eventaction = event.getAction();
		switch (eventaction) {
			case MotionEvent.ACTION_DOWN: {
				// While the back image is pressed it shows the grey icon, and release restores the
				// normal icon and then finishes.
				imgBack.setImageResource(R.drawable.cancel_icon_gris);		
				break;
			}
			case MotionEvent.ACTION_UP: {
				imgBack.setImageResource(R.drawable.cancel_icon);
				Log.d(TAG, "Finish");
				finish(); 
				break;
			}
		}
		// Returning true consumes the touch, which is required for the ACTION_UP event to reach
		// this listener.
		return true;
	}
    
    @Override
	protected void onStart() {
		super.onStart();
		// The analytics session opened here is closed in onStop, so each start is paired with one
		// stop.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
