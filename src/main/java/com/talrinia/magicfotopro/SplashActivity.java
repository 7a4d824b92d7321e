/*
 * Shows the splash layout and at once starts MainActivity from a background thread with no delay,
 * clearing any activities above an existing MainActivity instance.
 */
package com.talrinia.magicfotopro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 
 *	Show the splash activity and load MainActivity
 */
public class SplashActivity extends Activity {
	String appDir;
	
	public SplashActivity()
	{
		TAG = "com.corssbowandhills.magicfotopro";
	}

	String TAG;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		View vistaLayoutSplash = getLayoutInflater().inflate(R.layout.splash_layout, null);
		setContentView(vistaLayoutSplash);
		
		// Null when the launching intent carries no appDir extra.
		appDir=getIntent().getStringExtra("appDir");
	        Thread timerThread = new Thread()
			{
				public void run()
				{
					// Any exception from starting the activity is swallowed silently.
					try
					{						
						Intent intent = new Intent(SplashActivity.this, MainActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
				        }	
					catch (Exception e){}
			}
			};
		        timerThread.start();
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

}
