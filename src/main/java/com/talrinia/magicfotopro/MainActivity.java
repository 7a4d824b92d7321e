/*
 * Runs a camera screen that recognizes photos and plays a video tied to each one, either over the
 * tracked photo or full screen. The StatusManager cloud flag picks one of two modes. In local
 * mode, five items are built from JSON string resources, with their video paths pointed at copies
 * in the app data folder. In cloud mode, camera images are sent for search and the first result is
 * tracked or opened full screen. A background thread copies the bundled videos once, and the
 * settings dialog switches modes after a network check, then stops and restarts scanning.
 */
package com.talrinia.magicfotopro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.tornedex.TornedexARItem;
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
import com.tornedex.TornedexSDKException;
import com.tornedex.TornedexTracking;
import com.tornedex.TornedexTrackingContent;
import com.tornedex.TornedexTrackingContentVideo;
import com.talrinia.magicfotopro.models.Emotion;
import com.talrinia.magicfotopro.models.MyARItem;
import com.talrinia.magicfotopro.models.MyContentFactory;
import com.talrinia.magicfotopro.models.MyItemFactory;
import com.talrinia.magicfotopro.utils.MyCRSConnect;
import com.talrinia.magicfotopro.utils.StatusManager;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.sanselan.util.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives cloud search outcomes and camera images from the SDK, button clicks from the layout,
 * and tracking-state changes from local and cloud items, all routed to the methods below.
 */
public class MainActivity extends TornedexActivity implements TornedexResponseHandler, TornedexImageHandler, View.OnClickListener,
		MyARItem.Listener, Emotion.Listener {

	private final String TAG = "BiblioGemmaMainActivity";
	private String mCollectionToken = "YOUR_COLLECTION_TOKEN";
	/**
	 * Values for mButtonState; scan() sets it to STATE_SCANNING.
	 */
	private static final int STATE_SCANNING = 1;
	private static final int STATE_STOP = 0;

	private TornedexCamera mCamera;
	private TornedexTracking mTornedexTrackingLocal;
	private TornedexTracking mTornedexTrackingCloud;
	private TornedexCloudRecognition mCloudRecognition;
	private final String TAGPACK = "com.talrinia.magicfotopro";
	/**
	 * Starts stopped and is only ever moved to scanning, by scan().
	 */
	private int mButtonState = STATE_STOP;
	private ImageView mCameraRec, cameraButton, imgFlip;
	/**
	 * The five local items built by addItems(); onStateChange reads all five, so they must be
	 * non-null before local tracking reports a state change.
	 */
	private MyARItem item, item2, item3, item4, item5;
	/**
	 * Makes sure a cloud result opens the full-screen player only once, even if more results
	 * arrive before finish() takes effect.
	 */
	private boolean fullScreenAlreadyCalled = false;
	/**
	 * Cloud results already added to cloud tracking; contains() relies on Emotion's equals to stop
	 * the same item being added twice.
	 */
	private ArrayList<Emotion> emotions = new ArrayList<Emotion>();
	private HttpClient mHttpClient;
	/**
	 * Kept so the inner CheckConnectionTask can reach getSystemService.
	 */
	private Activity activity;
	StatusManager manager;
	/**
	 * Recognition mode when the settings dialog opened; the OK button compares the toggle against
	 * it to detect a mode change.
	 */
	boolean prevState;
	/**
	 * Working copy of the recognition mode while the settings dialog is open; it is flipped on
	 * each toggle change and read when OK is pressed.
	 */
	boolean cloudRecognizing;
	boolean tracking;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before any content view is set, and setContentView
		// only happens later in onPostCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.activity = this;
	}

	@Override
	public void onPostCreate() {

		// Created before the delayed scan() below, which reads its cloud flag to choose the mode.
		manager = new StatusManager(this.getBaseContext());

		// The asset copy runs off the UI thread because it streams five video files to storage.
		new Thread() {
			@Override
			public void run() {
				checkFilesInAppFolder();
			}
		}.start();

		View mainLayout = this.getLayoutInflater().inflate(R.layout.camera,
				null);

		/* Declare the camera view */
		TornedexCameraView cameraView = (TornedexCameraView) mainLayout
				.findViewById(R.id.camera_preview);
		// The camera view must be set before setContentView and before TornedexSDK.init.
		super.setCameraView(cameraView);

		/* Set the main view for the activity */
		this.setContentView(mainLayout);

		/* Set screen to be 'always on' when this activity is running */
		mainLayout.setKeepScreenOn(true);

		mCameraRec = (ImageView) mainLayout.findViewById(R.id.cameraEncuadre);

		cameraButton = (ImageView) mainLayout.findViewById(R.id.cameraButton);

		imgFlip = (ImageView) mainLayout
				.findViewById(R.id.button_tomenuscreen);
                
		imgFlip.setOnClickListener(this);

		mainLayout.findViewById(R.id.button_totutorial).setOnClickListener(this);

                mainLayout.findViewById(R.id.buttonSettings).setOnClickListener(this);

		// Runs after setCameraView and setContentView; the camera and cloud recognition below come
		// from the SDK once it is initialized.
		TornedexSDK.init(getApplicationContext(), this);

		mCamera = TornedexSDK.getCamera();
		mCamera.setImageHandler(this);

		// set up Cloud Recognition
		mCloudRecognition = TornedexSDK.getCloudRecognition();
		mCloudRecognition.setFinderFramerate(1);
		// The connector, item factory and response handler all have to be in place before
		// startFinding() is called from scan().
		mCloudRecognition.setCRSConnect(new MyCRSConnect());
		mCloudRecognition.setItemsFactory(new MyItemFactory());
		mCloudRecognition.setResponseHandler(this);

		// Validate CollectionToken
		mCloudRecognition.setCollectionToken(mCollectionToken);

		// Set Custom Tracking Content Factory
		TornedexARItem
				.setContentFactory(new MyContentFactory(getBaseContext()));

		// set AnimationSquare to CameraRec
		setAnimation();

		cameraButton.setOnClickListener(this);
		// scan() starts 1800 ms after setup, running on the UI thread through the layout's message
		// queue.
		mainLayout.postDelayed(new Runnable() {

			@Override
			public void run() {
				scan();
			}
		}, 1800);

	}

	/**
	 * Builds the five local items and adds them to tracking. Each string resource is parsed, the
	 * first element of its "results" array is taken, and its video URL is rewritten by
	 * setObjectPath. Each is then wrapped in a MyARItem with this activity as listener. A
	 * JSONException stops parsing at that point and the remaining objects stay null.
	 */
	public void addItems() {

		JSONObject json = null;
		JSONObject json2 = null;
		JSONObject json3 = null;
		JSONObject json4 = null;
		JSONObject json5 = null;

		try {

			JSONObject tempJson = new JSONObject(
					getString(R.string.baby_escape));

			JSONObject tempJson2 = new JSONObject(
					getString(R.string.bike_escape));

			JSONObject tempJson3 = new JSONObject(
					getString(R.string.family_escape));

			JSONObject tempJson4 = new JSONObject(
					getString(R.string.birthday_escape));

			JSONObject tempJson5 = new JSONObject(
					getString(R.string.wedding_escape));

			JSONArray results = tempJson.getJSONArray("results");

			JSONArray results2 = tempJson2.getJSONArray("results");

			JSONArray results3 = tempJson3.getJSONArray("results");

			JSONArray results4 = tempJson4.getJSONArray("results");

			JSONArray results5 = tempJson5.getJSONArray("results");

			json = results.getJSONObject(0);

			json2 = results2.getJSONObject(0);

			json3 = results3.getJSONObject(0);

			json4 = results4.getJSONObject(0);

			json5 = results5.getJSONObject(0);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The return value is not used; setObjectPath edits the JSON objects in place.
		setObjectPath(json);

		setObjectPath(json2);

		setObjectPath(json3);

		setObjectPath(json4);

		setObjectPath(json5);

		// Cleared first so that, if construction throws partway, items built by an earlier call
		// are not left behind.
		item = null;
		item2 = null;
		item3 = null;
		item4 = null;
		item5 = null;

		try {

			
			// The cloud flag is switched off while the items are constructed and restored
			// afterwards only if it was on, so the stored mode is the same after this block as
			// before.
			boolean originalStatus = manager.isCloudRecog();
			
			manager.cloudRecogDisable();
			
			item = new MyARItem(json, this.getBaseContext(), this);
			item2 = new MyARItem(json2, this.getBaseContext(), this);
			item3 = new MyARItem(json3, this.getBaseContext(), this);
			item4 = new MyARItem(json4, this.getBaseContext(), this);
			item5 = new MyARItem(json5, this.getBaseContext(), this);
			
			if (originalStatus)
				manager.cloudRecogEnable();			

			item.registerListener(this);

			item2.registerListener(this);

			item3.registerListener(this);

			item4.registerListener(this);

			item5.registerListener(this);

		} catch (TornedexSDKException e) {
			e.printStackTrace();

		}

		try {
			// Each item is added to the tracking object from the SDK; any failure is logged and
			// the rest of the adds are skipped.
			mTornedexTrackingLocal = TornedexSDK.getTracking();

			mTornedexTrackingLocal.addItem(item);

			mTornedexTrackingLocal.addItem(item2);

			mTornedexTrackingLocal.addItem(item3);

			mTornedexTrackingLocal.addItem(item4);

			mTornedexTrackingLocal.addItem(item5);

			Log.d(TAGPACK, "Items added");
		} catch (Exception e) {
			Log.d("main", "Application exception");
			e.printStackTrace();
		}

	}

	@Override
	public void onStateChange(boolean beingTracked) {
		Log.d("onStateChanged called!", "State: " + beingTracked);
		if (beingTracked) {
			// View changes are posted with runOnUiThread so they run on the UI thread whichever
			// thread delivers the callback.
			this.runOnUiThread(new Runnable() {

				public void run() {

					cameraButton
							.setImageDrawable(getResources().getDrawable(
									R.drawable.camera_button_camera_on));
					mCameraRec.clearAnimation();

				}
			});

		} else {

			if (manager.isCloudRecog())
				this.runOnUiThread(new Runnable() {

					public void run() {
						setAnimation();
						cameraButton.setImageDrawable(getResources().getDrawable(
								R.drawable.camera_button_camera));

						// After a cloud item is lost, finding resumes so the next photo can be
						// recognized.
						mCloudRecognition.startFinding();

					}
				});
			else {
				try {
					// Any exception here, such as an item not yet built, is caught and only
					// logged, so the UI is not reset.
					if (!item.getTrackingStatus() && !item2.getTrackingStatus() && !item3.getTrackingStatus() && !item4.getTrackingStatus() && !item5.getTrackingStatus()) {
						this.runOnUiThread(new Runnable() {

							public void run() {
								setAnimation();
								cameraButton.setImageDrawable(getResources().getDrawable(R.drawable.camera_button_camera));
							}
						});
					}
				} catch (Exception e) {
					Log.e("main", "Exception onStateChange");
				}
			}
		}
	}

	/**
	 * Starts recognition in the mode stored in StatusManager. Cloud mode starts the finder and
	 * clears every tracking item, so each search result is added fresh in searchCompleted. Local
	 * mode builds and adds the five items and then starts tracking them.
	 */
	private void scan() {
		Log.d("main", "scan called");
		setAnimation();
		mButtonState = STATE_SCANNING;
		if (manager.isCloudRecog()) {

			mCloudRecognition.startFinding();

			mTornedexTrackingCloud = TornedexSDK.getTracking();
			mTornedexTrackingCloud.removeAllItems();
		} else {

			addItems();
			mTornedexTrackingLocal = TornedexSDK.getTracking();
			mTornedexTrackingLocal.startTracking();

		}

	}

	/**
	 * Loads the fade-in/out animation again on every call and starts it on the frame overlay;
	 * clearAnimation elsewhere stops it.
	 */
	public void setAnimation() {
		Animation animFadein = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.fadeinout);
		mCameraRec.startAnimation(animFadein);
	}

	/**
	 * Stops cloud tracking and the finder; the settings OK handler calls it just before scan()
	 * restarts in the new mode.
	 */
	private void cancel() {
		mTornedexTrackingCloud.stopTracking();
		mCloudRecognition.stopFinding();

	}

	/**
	 * Rewrites the first content whose type contains "video" so its video_url points into the app
	 * data folder, and leaves the other contents alone. Anything after the first ".mp4" is cut
	 * off, then anything from the first "java" on, and the app data directory plus "/" is put in
	 * front. Example: "clips/bike.mp4?v=2" becomes "clips/bike.mp4", then
	 * "<dataDir>/clips/bike.mp4". The object passed in is changed and returned.
	 */
	private JSONObject setObjectPath(JSONObject object) {
		try {
			JSONObject item = (JSONObject) object.get("item");
			JSONObject content = (JSONObject) item.get("content");
			JSONArray itemContents = (JSONArray) content.get("contents");

			boolean found = false;

			// The found flag ends the loop after the first video content.
			for (int i = 0; i < itemContents.length() && !found; i++) {
				JSONObject videoParams = (JSONObject) itemContents.get(i);

				String type = videoParams.getString("type");
				if (type.contains("video")) {

					String url = videoParams.getString("video_url");
					if (!url.endsWith(".mp4")) {
						int index = url.indexOf(".mp4");
						url = url.substring(0, index + 4);
					}

					if (url.contains("java")) {
						int index = url.indexOf("java");
						url = url.substring(0, index);

					}

					url = this.getAppDataDirectory() + "/" + url;

					// The puts below store the same objects back into their parents; JSONObject
					// and JSONArray are changed in place, so the rewrite reaches the caller's
					// object.
					videoParams.put("video_url", url);
					itemContents.put(i, videoParams);
					content.put("contents", itemContents);
					item.put("content", content);
					object.put("item", item);
					found = true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
        
        @Override 
        public void onClick(View v) { 
	
	// The menu and tutorial buttons open their screen and finish this one. The settings button
	// opens a dialog whose OK button applies a change of recognition mode.
	switch (v.getId()) {
			case R.id.button_tomenuscreen:
				imgFlip.setImageDrawable(getResources().getDrawable(
						R.drawable.menu_botton_pressed));
				Intent i = new Intent(this, PhotoAdminActivity.class);
				this.startActivity(i);
				this.finish();
			break;
                        case R.id.buttonSettings:
                                View dialoglayout = getLayoutInflater().inflate(R.layout.settings_dialog, null);
                                // Shows the stored tracking setting for information only, since it
                                // is disabled just below.
                                final ToggleButton toggleTracking = (ToggleButton)dialoglayout.findViewById(R.id.toggleTracking);
                                tracking = manager.isTracking();
                                cloudRecognizing = manager.isCloudRecog();

                                //Set the toggle according to the preferences (off if not tracking, on if tracking)
                                toggleTracking.setChecked(tracking);

                                final ToggleButton toggleRecog = (ToggleButton)dialoglayout.findViewById(R.id.toggleRecognitionMode);
                                toggleRecog.setChecked(cloudRecognizing);

                                toggleTracking.setEnabled(false); //to prevent from changing in dialog
                                // Taken before any toggle change, so the OK handler can tell
                                // whether the mode really changed.
                                prevState=manager.isCloudRecog(); //to know if we change the recognition method

                                toggleTracking.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        }
                                });

                                toggleRecog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                                        // Runs on every change of the recognition toggle. It
                                        // builds an HTTP client for HTTPS on port 443, with a 3000
                                        // ms connect timeout and a 5000 ms socket timeout, and
                                        // finishes the activity if that fails. It then flips
                                        // cloudRecognizing and checks for a network connection.
                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                                                try {

                                                        SSLSocketFactory sslFactory = SSLSocketFactory.getSocketFactory();

                                                        final HttpParams params = new BasicHttpParams();

                                                        HttpConnectionParams.setConnectionTimeout(params, 3000);

                                                        HttpConnectionParams.setSoTimeout(params, 5000);

                                                        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

                                                        HttpProtocolParams.setContentCharset(params, "UTF-8");

                                                        SchemeRegistry sr = new SchemeRegistry();

                                                        sr.register(new Scheme("https", sslFactory, 443));

                                                        ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, sr);

                                                        mHttpClient = new DefaultHttpClient(ccm, params);

                                                } catch (Exception e) {
                                                        e.printStackTrace();
                                                        finish();
                                                }
                
                                            // Flips the flag instead of copying isChecked, so each
                                            // toggle change inverts the working mode once.
                                            if (cloudRecognizing)
                                                cloudRecognizing=false;
                                            else
                                                cloudRecognizing=true;
                                            
                                            boolean result = false;
                            
                                            try {
                                                    // get() waits on this thread until the background
                                                    // check returns. If it is interrupted or fails,
                                                    // result stays false and the mode is forced off as
                                                    // if there were no network.
                                                    result = new CheckConnectionTask().execute().get();
                                            } catch (InterruptedException e1) {
                                                    e1.printStackTrace();
                                            } catch (ExecutionException e1) {
                                                    e1.printStackTrace();
                                            }
                					
                                                    if (!result){
                                                        
                                                        // Unchecking the toggle from inside this listener
                                                        // does not call it again, so the flag is put
                                                        // back here as well.
                                                        toggleRecog.setChecked(false);
                                                        cloudRecognizing = false;

                                                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                                        builder.setTitle(R.string.connectionDown).setMessage(R.string.messageDown).setCancelable(false)
                                                                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                                                public void onClick(DialogInterface dialog, int id) {
                                                                                }
                                                                        });
                                                        builder.show();
                                
                                                    }

                                        }
                                });

                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                builder.setView(dialoglayout);
                                builder.setTitle("Settings");
                                builder.setPositiveButton(R.string.ok,
                                                new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                                // Acts only when the toggle differs from the mode at
                                                                // dialog open. Example: local mode, so prevState is
                                                                // false; the user checks the toggle with a network
                                                                // up, making cloudRecognizing true. isChecked true
                                                                // differs from false, so cloud mode is enabled,
                                                                // tracking items are cleared, and scanning restarts.
                                                                // With no network the toggle is unchecked again and
                                                                // nothing changes.
                                                                if (prevState != toggleRecog.isChecked()) {
                                                                        prevState = !prevState;
                                                                        if (cloudRecognizing) {
                                                                                MainActivity.this.manager.cloudRecogEnable();
                                                                                mTornedexTrackingCloud = TornedexSDK.getTracking();
                                                                                mTornedexTrackingCloud.removeAllItems();
                                                                        } else {
                                                                                mTornedexTrackingLocal = TornedexSDK.getTracking();
                                                                                mTornedexTrackingLocal.removeAllItems();
                                                                                MainActivity.this.manager.cloudRecogDisable();
                                                                        }
                                                                        // The old mode is stopped before scan() starts the
                                                                        // new one, which scan() reads from the flag set just
                                                                        // above.
                                                                        MainActivity.this.cancel();
                                                                        MainActivity.this.scan();
                                                                }
                                                        }
                                                });
                                builder.setNegativeButton(R.string.cancel,
                                                new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                                dialog.cancel();
                                                        }
                                                });
                                // create alert dialog
                                builder.show();
			break;
		case R.id.button_totutorial:
			Intent tutorialIntent = new Intent(this, TutorialActivity.class);
			this.startActivity(tutorialIntent);
			this.finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void requestImageError(String error) {
		Toast.makeText(MainActivity.this, "Image request error: " + error,
				Toast.LENGTH_SHORT).show();

	}

	@Override
	public void requestImageReceived(TornedexImage image) {
		// Each image delivered by the camera is sent to cloud search with the collection token;
		// the result comes back through searchCompleted or requestFailedResponse.
		mCloudRecognition.searchWithImage(this.mCollectionToken, image);

	}

	@Override
	public void connectCompleted() {
		Log.i(TAG, "Collection token is valid");
	}

	@Override
	public void requestFailedResponse(int requestCode,
			TornedexCloudRecognitionError responseError) {
		Log.e(TAG,
				"Error(" + responseError.getErrorCode() + "):"
						+ responseError.getErrorMessage());
		final int errorCode = responseError.getErrorCode();
		Toast.makeText(MainActivity.this, "Error " + errorCode, Toast.LENGTH_LONG).show();

	}

	@Override
	public void searchCompleted(ArrayList<TornedexCloudRecognitionItem> results) {
		try {
			if (results.size() > 0) {
				mCameraRec.clearAnimation();
				mCloudRecognition.stopFinding();
				Log.e("main", "Recognition Successful");
				mCloudRecognition.stopFinding();
				Emotion item = (Emotion) results.get(0);
				item.setContext(getApplicationContext());
				Log.e("MainActivity Emotion found - Item name", item.getItemName());
				Log.e("MainActivity Emotion found - video URL", item.getmVideoUrl());
				TornedexTrackingContentVideo video = (TornedexTrackingContentVideo) item.getContents().get(0);
				item.registerListener(this);
				// Rotated items get a matrix that swaps the x and y axes with one sign flipped, a
				// quarter turn in the image plane. The x scale of 1.3 and width-based wrapping are
				// also set; other items scale to fill the tracked area.
				if (item.isRotate()) {
					video.setRotationMatrix(new float[] {0, 1, 0, 0,
							-1, 0, 0, 0,
							0, 0, 1, 0,
							0, 0, 0, 1	
					});
					video.setScale(new float[] { 1.3f, 1, 1 });
					video.setWrapMode(TornedexTrackingContent.ContentWrapMode.WRAP_MODE_REF_WIDTH);
				} else {
					
					video.setWrapMode(TornedexTrackingContent.ContentWrapMode.WRAP_MODE_SCALE_FILL);
					
				}

				if (manager.isTracking()) {
					// In tracking mode the video plays once instead of looping.
					video.mLoop = false;
					if (!emotions.contains(item)) {
						emotions.add(item);
						mTornedexTrackingCloud.addItem(item);
						Log.e("main", "emotion not contained");
					}
					mTornedexTrackingCloud.startTracking();
					Log.e("main", "StartTracking called");

				} else if (!fullScreenAlreadyCalled) {
					fullScreenAlreadyCalled = true;
					Intent viewMediaIntent;
					// The API 14 player is used only for rotated items on API 14 or later; every
					// other case uses the cloud video player.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
							&& item.isRotate()) {
						viewMediaIntent = new Intent(this,
								FullScreenVideoActivityAPI14.class);

					} else {

						viewMediaIntent = new Intent(this,
								FullScreenCloudVideoActivity.class);

					}

					viewMediaIntent.putExtra("videoUrl", item.getmVideoUrl());
					if (item.isRotate()) {
						viewMediaIntent.putExtra("rotation", true);
					} else {
						viewMediaIntent.putExtra("rotation", false);
					}
					// Contents are cleared after the URL and rotation are copied into the intent,
					// so the item keeps nothing to render once this screen closes.
					item.clearContents();
					viewMediaIntent
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					this.startActivity(viewMediaIntent);
					this.finish();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Copies the five bundled videos from assets into the app data directory under the same file
	 * names, then marks them saved in StatusManager. The flag is set only after every copy, flush
	 * and close succeeds. Any exception skips it, so the whole copy runs again on the next launch.
	 */
	public void checkFilesInAppFolder() {

		try {

			final StatusManager sm = new StatusManager(this.getBaseContext());

			if (!sm.areVideoSaved()) {

				ArrayList<InputStream> inputsStreams = new ArrayList<InputStream>();
				ArrayList<OutputStream> outputsStreams = new ArrayList<OutputStream>();
				// This local AssetManager hides the StatusManager field of the same name inside
				// this method.
				AssetManager manager = this.getAssets();

				InputStream videoInStream;
				InputStream videoInStream2;
				InputStream videoInStream3;
				InputStream videoInStream4;
				InputStream videoInStream5;
				
				videoInStream = manager.open("video_photokina_bike.mp4");
				videoInStream2 = manager.open("video_photokina_birthday.mp4");
				videoInStream3 = manager.open("video_photokina_family.mp4");
				videoInStream4 = manager.open("video_photokina_wedding.mp4");
				videoInStream5 = manager.open("ing_final.mp4");
			
				inputsStreams.add(videoInStream);
				inputsStreams.add(videoInStream2);
				inputsStreams.add(videoInStream3);
				inputsStreams.add(videoInStream4);
				inputsStreams.add(videoInStream5);

				String fileName = this.getAppDataDirectory();

				String mVideoFile = fileName + File.separator
						+ "video_photokina_bike" + ".mp4";
				String mVideoFile2 = fileName + File.separator
						+ "video_photokina_birthday" + ".mp4";
				String mVideoFile3 = fileName + File.separator
						+ "video_photokina_family" + ".mp4";
				String mVideoFile4 = fileName + File.separator
						+ "video_photokina_wedding" + ".mp4";
				String mVideoFile5 = fileName + File.separator
						+ "ing_final" + ".mp4";
				
				OutputStream videoOutStream = new FileOutputStream(new File(
						mVideoFile));
				OutputStream videoOutStream2 = new FileOutputStream(new File(
						mVideoFile2));
				OutputStream videoOutStream3 = new FileOutputStream(new File(
						mVideoFile3));
				OutputStream videoOutStream4 = new FileOutputStream(new File(
						mVideoFile4));
				OutputStream videoOutStream5 = new FileOutputStream(new File(
						mVideoFile5));
				outputsStreams.add(videoOutStream);
				outputsStreams.add(videoOutStream2);
				outputsStreams.add(videoOutStream3);
				outputsStreams.add(videoOutStream4);
				outputsStreams.add(videoOutStream5);
				IOUtils.copyStreamToStream(videoInStream, videoOutStream);
				IOUtils.copyStreamToStream(videoInStream2, videoOutStream2);
				IOUtils.copyStreamToStream(videoInStream3, videoOutStream3);
				IOUtils.copyStreamToStream(videoInStream4, videoOutStream4);
				IOUtils.copyStreamToStream(videoInStream5, videoOutStream5);

				// Inputs are closed first, then outputs are flushed and closed, before the saved
				// flag is written.
				for (InputStream stream : inputsStreams) {
					stream.close();
				}
				for (OutputStream stream : outputsStreams) {
					stream.flush();
					stream.close();
				}
				sm.setVideosSaved();
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.d("com.corssbowandhills.magicfotopro",
					"Error copying files to data folder");
		}

	}
	
	@Override
	protected void onStart() {
	    super.onStart();
	    // Each session started here is ended in onStop, keeping analytics sessions paired with the
	    // activity's visible lifetime.
	    FlurryAgent.onStartSession(MainActivity.this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
	    super.onStop();
	    FlurryAgent.onEndSession(MainActivity.this);
	}
	
	 /**
	  * Reports whether the active network is connected or connecting; the Boolean parameters are
	  * ignored. A null NetworkInfo, meaning no active network, gives false.
	  */
	 private class CheckConnectionTask extends AsyncTask<Boolean, Void,Boolean>{
			@Override
			protected Boolean doInBackground(Boolean... params) {
			ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(CONNECTIVITY_SERVICE);
			
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			
			if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			   return true;
			}
			
			return false;
			}
		}

}
