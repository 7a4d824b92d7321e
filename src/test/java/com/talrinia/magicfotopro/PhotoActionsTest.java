/*
 * Tests the photo admin screen's action buttons. setUp starts the photo service, opens the admin
 * screen from the camera screen, waits for the loaded gallery with the first photo selected, then
 * drains any starts made for a result. The tests touch buttons and check the time popup, the
 * toasts, and what is started for a result. Sharing reaches the Facebook app only after
 * installFacebook makes the package manager resolve its share intent.
 */
package com.talrinia.magicfotopro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.Gallery;

import com.facebook.widget.FacebookDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import photoservice.PhotoService;

/** The action buttons of the photo admin screen, and the billing handler. */
@RunWith(RobolectricTestRunner.class)
public class PhotoActionsTest {

	private PhotoAdminActivity admin;
	private Gallery gallery;

	@Before
	public void setUp() {
		PhotoService.start();
		AppRun.registerVideos();
		admin = (PhotoAdminActivity) AppRun.tap(AppRun.launch(), "button_tomenuscreen");
		gallery = admin.findViewById(R.id.gallery);
		AppRun.waitFor(() -> gallery.getCount() == 4 && gallery.getSelectedItemPosition() == 1);
		// Drains the starts for result made during set-up, so each test sees only its own.
		while (shadowOf(admin).getNextStartedActivityForResult() != null)
			;
	}

	/** Touches the button, down and up, without following what it starts. */
	private void touch(String button) {
		// Finds the button by its id name and taps it at (1, 1) inside it; unlike AppRun.tap with
		// an activity and a name, nothing it starts is followed.
		AppRun.tap(admin.findViewById(admin.getResources().getIdentifier(button, "id", admin.getPackageName())), 1, 1);
	}

	private boolean popupShown() {
		return admin.findViewById(R.id.timebucketPopup).getVisibility() == View.VISIBLE;
	}

	private void assertToast(int text) {
		assertEquals(admin.getString(text), ShadowToast.getTextOfLatestToast());
	}

	private void installFacebook() {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = FacebookDialog.FACEBOOK_PACKAGE;
		info.activityInfo.name = "com.facebook.katana.ShareActivity";
		// Registers the platform action aimed at the Facebook package, so the share button finds
		// an app to start.
		Intent share = new Intent(FacebookDialog.PLATFORM_ACTION).setPackage(FacebookDialog.FACEBOOK_PACKAGE);
		shadowOf(admin.getPackageManager()).addResolveInfoForIntent(share, info);
	}

	@Test
	public void actionsOnSelectedPhoto() {
		touch("imageButtonTimebucket");
		assertTrue(popupShown());
		// A second touch hides the popup again.
		touch("imageButtonTimebucket");
		assertFalse(popupShown());

		AppRun.tap(admin, "buttonExtendTime");
		// Extend and delete only show a version message as a toast.
		assertToast(R.string.versionTimeExtension);
		touch("imageButtonDelete");
		assertToast(R.string.versionDelete);

		touch("imageButtonShare");
		// Without the Facebook app, share shows the update toast and starts nothing.
		assertToast(R.string.updateFacebookApp);
		assertNull(shadowOf(admin).getNextStartedActivityForResult());
	}

	@Test
	public void shareGoesToFacebookAppAndItsResultComesBack() {
		installFacebook();
		touch("imageButtonShare");
		IntentForResult started = shadowOf(admin).getNextStartedActivityForResult();
		assertEquals(FacebookDialog.FACEBOOK_PACKAGE, started.intent.getPackage());
		String photo = "https://staging.photoservice.example/images/emo-001.jpg";
		// The link and the picture both carry the selected photo's image address.
		assertEquals(photo, started.intent.getStringExtra(FacebookDialog.EXTRA_LINK));
		assertEquals(photo, started.intent.getStringExtra(FacebookDialog.EXTRA_PICTURE));

		Object helper = ReflectionHelpers.getField(admin, "uiHelper");
		// The UI helper keeps a pending call until the result comes back; receiveResult delivers
		// the result, which clears it.
		assertNotNull(ReflectionHelpers.getField(helper, "pendingCall"));
		shadowOf(admin).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
		assertNull(ReflectionHelpers.getField(helper, "pendingCall"));
	}

	@Test
	public void actionsDoNothingOnAddNewTile() {
		installFacebook();
		// Position 0 is the add-new tile; idling lets the selection take effect before the buttons
		// are touched.
		gallery.setSelection(0);
		AppRun.idle(100);
		for (String button : new String[] { "imageButtonTimebucket", "imageButtonDelete", "imageButtonShare" })
			touch(button);
		assertFalse(popupShown());
		assertEquals(0, ShadowToast.shownToastCount());
		assertNull(shadowOf(admin).getNextStartedActivityForResult());
	}

	@Test
	public void billingErrorsShowAsToast() {
		// The toast shows only the throwable's message, not the code.
		admin.onBillingError(3, new IllegalStateException("Billing unavailable"));
		assertEquals("Billing unavailable", ShadowToast.getTextOfLatestToast());
	}
}
