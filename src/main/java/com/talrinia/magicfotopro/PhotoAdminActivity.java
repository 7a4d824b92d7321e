/*
 * Shows the user's photos in a horizontal gallery with a large preview, expiry text, a
 * remaining-days count and three touch buttons for a timebucket popup, Facebook sharing and
 * deletion. Index 0 of magicFotos is kept as an empty placeholder that acts as the "add new" tile
 * opening AddNewActivity, so real photos sit at positions 1 and up. Every onResume starts
 * ListEmotionsTask, which posts to the list endpoint through the HTTPS client built in onCreate,
 * rebuilds magicFotos and reselects an item. The gallery selection listener sets currentUrl, and
 * both onClick and onTouch branch on whether it is null. The Facebook UiLifecycleHelper is fed
 * onCreate, onResume, onPause, onSaveInstanceState, onActivityResult and onDestroy.
 */
package com.talrinia.magicfotopro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.IBillingHandler;
import com.talrinia.magicfotopro.models.MagicFoto;
import com.talrinia.magicfotopro.utils.MySSLSocketFactory;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity which displays the activity_photo_admin view
 *
 */
public class PhotoAdminActivity extends Activity implements View.OnClickListener, View.OnTouchListener, IBillingHandler {
    /**
     * Built in onCreate and used by the gallery adapter for every photo tile.
     */
    private DisplayImageOptions options;
    private ImageView imgFlip;
    private ImageView imgTutorial;
    private ArrayList<MagicFoto> magicFotos;
    private ImageView selectedImage;
    private Gallery gallery;
    private ImageButton timebucket;
    private ImageButton share;
    private ImageButton delete;
    
    private Button extendTimeButton;
    
    private TextView daysLeft;
    private BillingProcessor processor;
    private TextView textUrlDate;
    /**
     * Gallery position last selected, where 0 is the placeholder; ListEmotionsTask reselects it
     * after a reload and onProductPurchased reads it.
     */
    private int itemSelected;
    /**
     * Null while the placeholder is selected and set to the photo URL otherwise; onTouch ignores
     * every button while it is null, and tapping the preview opens AddNewActivity only then.
     */
    private String currentUrl = null;
    /**
     * onSessionStateChange shows its permission dialog only when this is not NONE, then resets it.
     */
    private PendingAction pendingAction = PendingAction.NONE;
    /**
     * Created in onCreate, used from ListEmotionsTask's worker thread, and its connections are
     * shut down in onDestroy.
     */
    private HttpClient mHttpClient;
    private UiLifecycleHelper uiHelper;

    /**
     * Singleton that is initialised in onCreate before the gallery adapter is attached, since
     * displaying images needs an initialised loader.
     */
    protected ImageLoader	imageLoader	= ImageLoader.getInstance();

    /**
     * Form-encoded POST target of ListEmotionsTask, whose JSON reply holds either an "error"
     * string or an "emotions" array.
     */
    private String listEmotions = "https://staging.photoservice.example/apiMobile/v0/getEmotions";
    private String removeEmotion = "https://staging.photoservice.example/apiMobile/v0/deleteEmotion";
    private String extendEmotion = "https://staging.photoservice.example/apiMobile/v0/extendTime";
    private static enum PendingAction {
        NONE,
        POST_PHOTO,
        POST_STATUS_UPDATE
    }
    /**
     * Forwards Facebook session changes, delivered through uiHelper, to onSessionStateChange.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };
    /**
     * Standard onCreate method.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);	// Remove title bar
        super.onCreate(savedInstanceState);
        magicFotos = new ArrayList<MagicFoto>();
        
        View view = getLayoutInflater().inflate(R.layout.activity_photo_admin, null);
        // Plays the flip animation for the transition into this screen.
        overridePendingTransition(R.anim.flip_in, R.anim.flip_out);
        setContentView(view);
        
      		daysLeft=(TextView) view.findViewById(R.id.textRemainingDays);
      		textUrlDate = (TextView) view.findViewById(R.id.textSenseImatge);
      		extendTimeButton = (Button) view.findViewById(R.id.buttonExtendTime);
            
            // Extending time only shows a toast here.
            extendTimeButton.setOnClickListener(new Button.OnClickListener() {
    			@Override
    			public void onClick(View arg0) {
    				Toast.makeText(getApplicationContext(),
    						R.string.versionTimeExtension, Toast.LENGTH_LONG).show();
    			}
    		});
            
            // Billing results come back through the four IBillingHandler methods of this class.
            processor = new BillingProcessor(this);
            processor.setBillingHandler(this);
      		
        imgFlip = (ImageView) view.findViewById(R.id.button_tocamerascreen);
        imgFlip.setOnClickListener(this);
	    imgTutorial = (ImageView) view.findViewById(R.id.button_totutorial_fromadmin);
	    imgTutorial.setOnClickListener(this);
	    
	    timebucket = (ImageButton) view.findViewById(R.id.imageButtonTimebucket);
	    timebucket.setOnTouchListener(this);
	    share = (ImageButton) view.findViewById(R.id.imageButtonShare);
	    share.setOnTouchListener(this);
	    delete = (ImageButton) view.findViewById(R.id.imageButtonDelete);
	    delete.setOnTouchListener(this);

		// Must receive savedInstanceState so a share dialog pending across recreation can be
		// resumed.
		uiHelper = new UiLifecycleHelper(this, callback);
    	uiHelper.onCreate(savedInstanceState);
	        
    	// Loading, empty-URI and failure states each show their own stub drawable; RGB_565 uses 2
    	// bytes per pixel instead of 4, halving memory for cached tiles.
    	options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_stub)
		.showImageForEmptyUri(R.drawable.ic_empty)
		.showImageOnFail(R.drawable.ic_error)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(getApplicationContext());
		ImageLoader.getInstance().init(config);
		
		gallery = (Gallery) view.findViewById(R.id.gallery);
		gallery.setSpacing(1);
		// The list is still empty here, so the gallery draws nothing until the placeholder is
		// added further down.
		gallery.setAdapter(new ImageGalleryAdapter());
		selectedImage = (ImageView) findViewById(R.id.imageShown);
		selectedImage.setOnClickListener(this);
		
		
		 gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

	            @Override
	            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is the placeholder: icons are greyed, the preview shows the
                    // add-new image, currentUrl is cleared and an open timebucket popup is hidden.
                    if(position == 0) {
                    	
                    	timebucket.setBackgroundColor(0x1A888888);
                    	share.setBackgroundColor(0x1A888888);
                    	delete.setBackgroundColor(0x1A888888);
                    	
                    	// These transparent colors replace the ones just set, so only they stay in
                    	// effect.
                    	timebucket.setBackgroundColor(0x00FFFFFF);
                    	share.setBackgroundColor(0x00FFFFFF);
                    	delete.setBackgroundColor(0x00FFFFFF);
                    	
                    	timebucket.setImageResource(R.drawable.timebucket_icon_gris);
                    	share.setImageResource(R.drawable.shared_icon_gris);
                    	delete.setImageResource(R.drawable.cancel_icon_gris);
                    	
                    	selectedImage.setImageDrawable(getResources().getDrawable(R.drawable.bolita_addnew));
                        imageLoader.displayImage("drawable://" + R.drawable.bolita_addnew, selectedImage);
                        
                        textUrlDate.setText(R.string.add_new);
                        currentUrl = null;
                        
                        if(findViewById(R.id.timebucketPopup).getVisibility() == View.VISIBLE) {
                        	findViewById(R.id.timebucketPopup).setVisibility(View.INVISIBLE);
                        }
                        
                        
                        
                    } else if(position > 0) {
                        
                        
                        // Positions above 0 map directly to list indexes because slot 0 holds the
                        // placeholder.
                        MagicFoto magicFoto = magicFotos.get(position);
                        imageLoader.displayImage(magicFotos.get(position).getmImageUrl(), selectedImage); 
                        textUrlDate.setText(magicFoto.getmExpirationDate());
                        daysLeft.setText(magicFoto.getLeftDays());
                        // Colored icons are restored only when moving off the placeholder; for
                        // example, selecting 0 and then 2 restores them, while selecting 2 and
                        // then 3 leaves them as they are.
                        if(currentUrl == null) {
                        	timebucket.setBackgroundColor(0x66FFFFFF);
                        	share.setBackgroundColor(0x66FFFFFF);
                        	delete.setBackgroundColor(0x66FFFFFF);	
                        	
                        	timebucket.setImageResource(R.drawable.timebucket_icon);
                        	share.setImageResource(R.drawable.shared_icon);
                        	delete.setImageResource(R.drawable.cancel_icon);
                        	
                        }
                        currentUrl = magicFotos.get(position).getmImageUrl();
                        
                    }
	                // Recorded for both branches, so it reads 0 while the add-new tile is
	                // selected.
	                itemSelected = position;
	            }

	            @Override
	            public void onNothingSelected(AdapterView<?> parent) {
	            }
	        });
		 
		 // Only a tap on the add-new tile starts an activity; taps on photos just select them.
		 gallery.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(position == 0) {
					Intent intent = new Intent(PhotoAdminActivity.this, AddNewActivity.class);
					startActivity(intent);
				}
				
			}
			 
		 });
		
		 // Adds the placeholder and reattaches the adapter so the add-new tile shows before the
		 // server list arrives.
		 MagicFoto m = new MagicFoto();
		 magicFotos.add(m);
         gallery.setAdapter(new ImageGalleryAdapter());
		
		// Get a client that supports SSL for uploads
		try {
		// Registers only the https scheme on port 443 with the platform's default SSL factory; the
		// thread-safe manager lets the client run on the AsyncTask worker thread, and any failure
		// here closes the activity.
		SSLSocketFactory mySSLSocketFactory = SSLSocketFactory.getSocketFactory();
		HttpParams myParams = new BasicHttpParams();
		HttpProtocolParams.setVersion(myParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(myParams, "UTF-8");
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("https", mySSLSocketFactory, 443));
		ClientConnectionManager cm = new ThreadSafeClientConnManager(
				myParams, schemeRegistry);

		mHttpClient = new DefaultHttpClient(cm, myParams);
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
    
	}
	
	/**
	 * Only cancelled or refused Facebook authorisation while an action is pending shows the
	 * dialog; other state changes are ignored.
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        if (pendingAction != PendingAction.NONE && (exception instanceof FacebookOperationCanceledException || exception instanceof FacebookAuthorizationException)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.cancel)
                    .setMessage(R.string.permission_not_granted)
                    .setPositiveButton(R.string.ok, null)
                    .show();
            pendingAction = PendingAction.NONE;
        } 
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Applies the flip animation to the transition away from this screen.
        overridePendingTransition(R.anim.flip_in, R.anim.flip_out);
	    uiHelper.onPause();

    }
    
    /**
     * Handles clicks on the flip, tutorial and selected image views.
     *
     */
    @Override
    public void onClick(View v) {
       switch (v.getId()) 
	   {
	   case R.id.button_tocamerascreen:
		    // Shows the pressed camera icon, then opens MainActivity and closes this screen.
		    imgFlip.setImageDrawable(getResources().getDrawable(R.drawable.camera_icon_pressed));
			Intent mainIntent = new Intent(this, MainActivity.class); 
			startActivity(mainIntent);
			finish();
		   break;
	   case R.id.button_totutorial_fromadmin:
		   Intent tutorialIntent = new Intent(this, TutorialActivity.class);
		   // Passes the fromAdmin flag set to true, then closes this screen.
		   tutorialIntent.putExtra("fromAdmin", true);
		   startActivity(tutorialIntent);
		   finish();
		   break;
		   
		// The preview opens AddNewActivity only while the placeholder is selected.
		case R.id.imageShown:
			if(currentUrl == null) {
				Intent intent = new Intent(this, AddNewActivity.class);
				startActivity(intent);
			}
			break;
	   }
    }
    
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		int eventaction = event.getAction();

		// While the placeholder is selected every touch is swallowed, because true is still
		// returned.
		if(currentUrl != null) {
		switch(view.getId()) 
		   {
		   case R.id.imageButtonTimebucket:
			   switch (eventaction) {
	                case MotionEvent.ACTION_DOWN:
	                  
	                  // Each press toggles the timebucket popup between visible and invisible, and
	                  // releasing restores the colored icon.
	                  timebucket.setImageResource(R.drawable.timebucket_icon_gris);
	                  if(findViewById(R.id.timebucketPopup).getVisibility() != View.VISIBLE) {
	                	  findViewById(R.id.timebucketPopup).setVisibility(View.VISIBLE);
	                  } else {
	                	  findViewById(R.id.timebucketPopup).setVisibility(View.INVISIBLE);
	                  }
	                  break;

	                case MotionEvent.ACTION_UP:
	                	timebucket.setImageResource(R.drawable.timebucket_icon);
	                	break;
	              
			   }
		   break;
		   case R.id.imageButtonShare:
			   switch (eventaction) {
	                case MotionEvent.ACTION_DOWN:
	                	share.setImageResource(R.drawable.shared_icon_gris);
	                  break;
	               case MotionEvent.ACTION_UP:
	                	share.setImageResource(R.drawable.shared_icon);
	                	// Shares the selected photo URL as both link and picture when the
	                	// installed Facebook app supports the share dialog, and otherwise asks the
	                	// user to update it with a toast.
	                	if (FacebookDialog.canPresentShareDialog(getApplicationContext(), FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
	                		FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(this)
	                      	.setLink(currentUrl)
	                      	.setDescription("Make your photos alive with Magic Foto")
	                        .setApplicationName("Magic Foto")
	                        .setPicture(currentUrl)
	                        .setName("Magic Foto")
	                      	.build();
	                		// Tracking the pending call lets uiHelper match the dialog's result
	                		// when it comes back through onActivityResult.
	                		uiHelper.trackPendingDialogCall(shareDialog.present());
	                		
	                	} else {
	                		Toast.makeText(this, R.string.updateFacebookApp, Toast.LENGTH_SHORT).show();
	                	}
	                	 
	                	break;
	              
			   }
		   break;
		   case R.id.imageButtonDelete:
			   switch (eventaction) {
               case MotionEvent.ACTION_DOWN:
            	   delete.setImageResource(R.drawable.cancel_icon_gris);
                 
                 break;

                case MotionEvent.ACTION_UP:
               	// Releasing the delete button only restores the icon and shows a toast.
               	delete.setImageResource(R.drawable.cancel_icon);
               	
               	Toast.makeText(getApplicationContext(),
                		R.string.versionDelete, Toast.LENGTH_LONG).show();
                 
                 
               	break;
             
             }
		   break;
		   
			   
		   }
		}
		return true;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // uiHelper matches the result to the tracked share dialog and reports it to this callback,
	    // which only logs it.
	    uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
	        @Override
	        public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
	            Log.e("Activity", String.format("Error: %s", error.toString()));
	        }

	        @Override
	        public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
	            Log.i("Activity", "Success!");
	        }
	    });
	}
    
    /**
     * Standard onResume method; reloads the emotion list from the server.
     */
    @Override
    protected void onResume() {
        super.onResume();
	    uiHelper.onResume();
	    // Reloads the list on every resume, including when returning from AddNewActivity.
	    new ListEmotionsTask().execute();
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    uiHelper.onSaveInstanceState(outState);
	}	 
    /**
     * Releases the billing processor, the Facebook helper and the HTTP client's connections.
     */
    @Override
	public void onDestroy() {
    	// Each helper is released only if it was created.
    	if (processor != null) processor.release();
    	if (uiHelper != null)
    		uiHelper.onDestroy();
    	if (mHttpClient != null) mHttpClient.getConnectionManager().shutdown();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
	    // The default handling closes this screen, and MainActivity is then started explicitly.
	    super.onBackPressed();
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
	}
	
	@Override
	public void onProductPurchased(String productId) {
		// Looks up the photo at the last selected gallery position.
		MagicFoto mFoto = magicFotos.get(itemSelected);
	}
	
	@Override
	public void onPurchaseHistoryRestored() {
		
	}
	
	@Override
	public void onBillingError(int errorCode, Throwable error) {
		// Shows the billing error's message as a long toast.
		Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
			
	}
	@Override
	public void onBillingInitialized() {
		
	}
    
    /**
     * Backs the gallery with magicFotos; items and ids are plain positions, position 0 draws the
     * add-new background and every other position loads its photo URL with the shared display
     * options.
     */
    private class ImageGalleryAdapter extends BaseAdapter {

	    @Override
	    public int getCount() {
	        return magicFotos.size();
	    }

	    @Override
	    public Object getItem(int position) {
	        return position;
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        // Reuses a recycled tile when the gallery passes one, otherwise inflates a new one.
	        ImageView imageView = (ImageView) convertView;
	        if (imageView == null) {
	            imageView = (ImageView) getLayoutInflater().inflate(R.layout.item_gallery_image, parent, false);
	        }
	        if(position > 0) {
	        	imageLoader.displayImage(magicFotos.get(position).getmImageUrl(), imageView, options);
	        } else {
	        	imageView.setBackgroundResource(R.drawable.addnew_button);
	        }
	        return imageView;
	    }
	}
    /**
     * Fetches the photo list off the UI thread and rebuilds the gallery on it; any network or
     * parse failure is printed and yields a null result.
     */
    private class ListEmotionsTask extends AsyncTask<Void, Void, JSONObject> {
    	@Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected JSONObject doInBackground(Void... arg0) {
        	JSONObject jsonObject = null;
        	try {
                getSharedPreferences("MagicFotoPro", MODE_PRIVATE);
	        	HttpPost httppost = new HttpPost(listEmotions);

				
				// Sends userId and securityToken as a form-encoded body.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("userId", "tester@example.com"));
				nameValuePairs.add(new BasicNameValuePair("securityToken", "YOUR_SECURITY_TOKEN"));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse response = mHttpClient.execute(httppost);
				// Reads the whole response body as a string before parsing it as a JSON object.
				String strResp = EntityUtils.toString(response.getEntity());
				jsonObject = new JSONObject(strResp);
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			return jsonObject;
		}
		@Override
	    protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// A null result from a failed request ends in the catch below, leaving the current
			// list and gallery unchanged.
			try {
				// Parse result
				if (result.isNull("error")) {
					//Recover complete list from server and update adapter
					magicFotos.clear();
					// Rebuilds the list with the placeholder first so indexes match gallery
					// positions; for example, three emotions give a size of 4 with photos at
					// positions 1 to 3.
					MagicFoto mFoto = new MagicFoto();
					magicFotos.add(mFoto);
					JSONArray array = result.getJSONArray("emotions");
					for(int i = 0; i < array.length(); i++) {
						MagicFoto m = new MagicFoto(array.getJSONObject(i));
						magicFotos.add(m);
					}
					 // A new adapter is attached so the gallery redraws from the rebuilt list.
					 gallery.setAdapter(new ImageGalleryAdapter());
					 // With at least one photo the first photo is always selected, so an earlier
					 // selection is not kept across reloads; with none, itemSelected keeps its
					 // previous value.
					 if(magicFotos.size() > 1) {
						 itemSelected = 1;
					 }
					 // Selecting triggers the item-selected listener, which updates the preview,
					 // date and buttons.
					 gallery.setSelection(itemSelected, true);
					
				} else  {
					// The server's error text is shown as a long toast and the list is left as it
					// was.
					Toast.makeText(getApplicationContext(), result.getString("error"), Toast.LENGTH_LONG).show();

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

}
	/**
	 * Starts a Flurry analytics session that onStop ends, so the two calls stay paired with the
	 * visible lifetime.
	 */
	@Override
	protected void onStart() {
	    super.onStart();
	    //Start Flurry's instrumentation
	    FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	protected void onStop() {
	    super.onStop();
	    //Stop Flurry's instrumentation
	    FlurryAgent.onEndSession(this);
	}
}
