package com.talrinia.magicfotopro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.SparseArray;
import android.widget.ToggleButton;

import com.tornedex.TornedexSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The settings dialog of the camera screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private Activity main;
	private AlertDialog settings;

	@Before
	public void setUp() {
		AppRun.registerVideos();
	}

	private void launch(boolean tracking, boolean cloud) {
		prefs().edit().putBoolean("Tracking", tracking).putBoolean("Cloud", cloud).commit();
		main = AppRun.launch();
		AppRun.idle(2000);
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("MagicFotoPro", Context.MODE_PRIVATE);
	}

	private static boolean cloudStored() {
		return prefs().getBoolean("Cloud", false);
	}

	private static int trackedItems() throws Exception {
		SparseArray<?> items = ReflectionHelpers.getStaticField(Class.forName("com.tornedex.ImplTornedexTracking"), "items");
		return items.size();
	}

	private static boolean finding() {
		return ReflectionHelpers.getField(TornedexSDK.getCloudRecognition(), "mIsFinding");
	}

	/** Opens the dialog and returns its recognition mode toggle. */
	private ToggleButton openSettings() {
		AppRun.tap(main, "buttonSettings");
		settings = ShadowAlertDialog.getLatestAlertDialog();
		return settings.findViewById(R.id.toggleRecognitionMode);
	}

	private void press(int button) {
		settings.getButton(button).performClick();
		AppRun.idle(0);
	}

	@Test
	public void cloudNeedsNetworkThenOkSwitchesToCloud() throws Exception {
		launch(false, false);
		assertEquals(5, trackedItems());
		ToggleButton cloud = openSettings();
		ToggleButton tracking = settings.findViewById(R.id.toggleTracking);
		assertFalse(tracking.isChecked());
		assertFalse(tracking.isEnabled());
		assertFalse(cloud.isChecked());

		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		cloud.performClick();
		AppRun.idle(0);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.connectionDown), shadowOf(alert).getTitle().toString());
		assertFalse(cloud.isChecked());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// the network is back: the same dialog now turns cloud on
		shadowOf(cm).setActiveNetworkInfo(network);
		cloud.performClick();
		assertTrue(cloud.isChecked());
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(cloudStored());
		assertEquals(0, trackedItems());
		assertTrue(finding());
	}

	@Test
	public void cancelKeepsModeOkSwitchesToLocal() throws Exception {
		launch(true, true);
		assertTrue(finding());
		assertEquals(0, trackedItems());
		ToggleButton cloud = openSettings();
		assertTrue(((ToggleButton) settings.findViewById(R.id.toggleTracking)).isChecked());
		assertTrue(cloud.isChecked());
		cloud.performClick();
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(cloudStored());
		assertTrue(finding());

		openSettings().performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(cloudStored());
		assertFalse(finding());
		assertEquals(5, trackedItems());
	}
}
