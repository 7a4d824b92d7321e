package com.talrinia.magicfotopro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Gallery;
import android.widget.TextView;

import com.tornedex.TornedexSDK;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import photoservice.PhotoService;

/** AddNewActivity's scan. */
@RunWith(RobolectricTestRunner.class)
public class AddNewTest {

	/** Started in the test's environment (not @BeforeClass) so that its TLS is the device's. */
	@Before
	public void start() {
		PhotoService.start();
		AppRun.registerVideos();
	}

	/** AddNewActivity, opened from the start: menu, the "add new" tile, the big image. */
	static Activity addNew() {
		Activity main = AppRun.launch();
		AppRun.idle(2000);
		Activity admin = AppRun.tap(main, "button_tomenuscreen");
		Gallery gallery = admin.findViewById(R.id.gallery);
		// Waits for the gallery to load its four entries and for the label to show the "add new"
		// text. Only then is the big image the add-new tile.
		AppRun.waitFor(() -> gallery.getCount() == 4);
		gallery.setSelection(0);
		TextView label = admin.findViewById(R.id.textSenseImatge);
		AppRun.waitFor(() -> admin.getString(R.string.add_new).equals(label.getText().toString()));
		return AppRun.tap(admin, "imageShown");
	}

	/** Searches sent since scanning last stopped. */
	static int searchesSent() {
		Object connect = ReflectionHelpers.getField(TornedexSDK.getCloudRecognition(), "mCRSConnect");
		// Counts the futures in the pending list, which grows with each submitted search and is
		// emptied only when requests are cleared.
		return ReflectionHelpers.<List<?>>getField(connect, "mPendingRequests").size();
	}

	@Test
	public void scanStopsAtMatchAndTapsToggleIt() {
		Activity addNew = addNew();
		assertTrue(addNew instanceof AddNewActivity);
		byte[] photo = PhotoFrames.photo("emo-002", null);
		// It scans from the start: a tap cancels, so matching frames send nothing.
		AppRun.tap(addNew, "cameraMarge");
		PhotoFrames.show(photo, PhotoFrames.SEARCHED);
		// Zero because the tap stopped the scan before the frame arrived.
		assertEquals(0, searchesSent());

		// A second tap scans: nothing found goes on scanning, a match shows the toast and stops.
		AppRun.tap(addNew, "cameraMarge");
		// A blank grey frame matches nothing, so scanning goes on.
		PhotoFrames.show(AppRun.frameShowing(null), PhotoFrames.SEARCHED);
		PhotoFrames.showUntil(photo, () -> ShadowToast.shownToastCount() > 0);
		assertEquals(addNew.getString(R.string.versionAddMagicFotos), ShadowToast.getTextOfLatestToast());
		// Toasts shown so far. The third tap must raise this count again.
		int toasts = ShadowToast.shownToastCount();
		PhotoFrames.show(photo, PhotoFrames.SEARCHED);
		// Zero: stopping at the match cleared the list, and no frame since has sent a search.
		assertEquals(0, searchesSent());
		AppRun.tap(addNew, "cameraMarge");
		// A third tap scans again, and the same photo matches once more.
		PhotoFrames.showUntil(photo, () -> ShadowToast.shownToastCount() > toasts);

		// The back icon closes the screen.

		AppRun.tap(addNew, "button_tophotoadmin");
		// isFinishing is already true after finish, before the looper tears the screen down.
		assertTrue(addNew.isFinishing());
	}
}
