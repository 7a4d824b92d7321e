/*
 * Checks the photo list on the admin screen. The screen is reached by tapping the camera screen's
 * menu button, then built with its own lifecycle controller from the intent that was started. Once
 * loaded, the list has four tiles with the first photo selected. Changing the selection updates
 * the date text, the remaining days and the time icon, which is grey on the add-new tile. Each
 * pause and resume reloads the list, and an error answer from the service shows its body as a
 * toast.
 */
package com.talrinia.magicfotopro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import photoservice.PhotoService;

/** The photo list of PhotoAdminActivity. */
@RunWith(RobolectricTestRunner.class)
public class PhotoListTest {

	/** Started in the test's environment (not @BeforeClass) so that its TLS is the device's. */
	@Before
	public void start() {
		PhotoService.start();
		AppRun.registerVideos();
	}

	/** The photo admin screen, opened from the start by the menu button, with its lifecycle. */
	static ActivityController<PhotoAdminActivity> photoAdmin() {
		View menu = AppRun.launch().findViewById(R.id.button_tomenuscreen);
		// Taps the centre of the menu button.
		AppRun.tap(menu, menu.getWidth() / 2f, menu.getHeight() / 2f);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PhotoAdminActivity.class.getName(), next.getComponent().getClassName());
		// The admin screen is rebuilt from the started intent; setup runs it through create, start
		// and resume.
		return Robolectric.buildActivity(PhotoAdminActivity.class, next).setup();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static int timebucketIcon(Activity screen) {
		return shadowOf(((ImageButton) screen.findViewById(R.id.imageButtonTimebucket)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void showsUsersPhotosAndReloadsOnEveryResume() {
		ActivityController<PhotoAdminActivity> controller = photoAdmin();
		PhotoAdminActivity admin = controller.get();
		Gallery gallery = admin.findViewById(R.id.gallery);
		// Waiting on both the tile count and the date text means that the load and the selected
		// photo's details are done.
		AppRun.waitFor(() -> gallery.getCount() == 4 && "31/12/2026 12:00".equals(text(admin, R.id.textSenseImatge)));
		assertEquals(1, gallery.getSelectedItemPosition());
		// 30 remaining days for the first photo; the third photo shows 7.
		assertEquals("30", text(admin, R.id.textRemainingDays));
		assertEquals(R.drawable.timebucket_icon, timebucketIcon(admin));

		gallery.setSelection(2);
		AppRun.waitFor(() -> "10/12/2026 09:30".equals(text(admin, R.id.textSenseImatge)));
		assertEquals("7", text(admin, R.id.textRemainingDays));

		gallery.setSelection(0);
		AppRun.waitFor(() -> admin.getString(R.string.add_new).equals(text(admin, R.id.textSenseImatge)));
		// The add-new tile gets the grey timebucket icon.
		assertEquals(R.drawable.timebucket_icon_gris, timebucketIcon(admin));

		// Pause then resume from the add-new selection must reload and select the first photo
		// again.
		controller.pause().resume();
		AppRun.waitFor(() -> "31/12/2026 12:00".equals(text(admin, R.id.textSenseImatge)));
	}

	/**
	 * The app's user and token are literals the service accepts, so the list request is sent to
	 * an address where the service answers an error instead.
	 */
	@Test
	public void serverErrorShowsAsToast() {
		ActivityController<PhotoAdminActivity> controller = photoAdmin();
		// listEmotions is the list request's address; it is changed before resume so that the
		// reload asks for a path the service answers with 404.
		ReflectionHelpers.setField(controller.get(), "listEmotions", "https://staging.photoservice.example/apiMobile/v0/none");
		controller.pause().resume();
		AppRun.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// The toast shows the raw error body.
		assertEquals("{\"code\":404,\"message\":\"Not found\"}", ShadowToast.getTextOfLatestToast());
	}
}
