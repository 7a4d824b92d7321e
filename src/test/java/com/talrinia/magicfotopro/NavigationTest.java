/*
 * Checks moves between screens. The menu, camera and tutorial buttons each start the next screen
 * and finish the current one, and back on the admin screen leads to the camera screen. On the
 * admin gallery only the add-new tile at position 0 opens AddNewActivity, whether the tile is
 * clicked or selected and its shown image tapped.
 */
package com.talrinia.magicfotopro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Gallery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import photoservice.PhotoService;

/** Moving between the camera, photo admin, add new and tutorial screens. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	@Before
	public void setUp() {
		PhotoService.start();
		AppRun.registerVideos();
	}

	private static Class<?> nextStarted() {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Null when nothing was started; otherwise the class the intent targets, with the intent
		// taken off the queue.
		return next == null ? null : AppRun.activityClass(next);
	}

	@Test
	public void cameraAndAdminScreensLeadToEachOtherAndToTutorial() {
		Activity main = AppRun.launch();
		Activity admin = AppRun.tap(main, "button_tomenuscreen");
		assertTrue(admin instanceof PhotoAdminActivity);
		assertTrue(main.isFinishing());

		Activity main2 = AppRun.tap(admin, "button_tocamerascreen");
		assertTrue(main2 instanceof MainActivity);
		assertTrue(admin.isFinishing());

		Activity admin2 = AppRun.tap(main2, "button_tomenuscreen");
		admin2.onBackPressed();
		assertTrue(admin2.isFinishing());
		// follow() picks up the activity that the back press started.
		Activity main3 = AppRun.follow();
		assertTrue(main3 instanceof MainActivity);

		Activity tutorial = AppRun.tap(main3, "button_totutorial");
		assertTrue(tutorial instanceof TutorialActivity);
		assertTrue(main3.isFinishing());
	}

	@Test
	public void addNewTileAndItsImageOpenAddNew() {
		Activity admin = AppRun.tap(AppRun.launch(), "button_tomenuscreen");
		Gallery gallery = admin.findViewById(R.id.gallery);
		// Four tiles with position 1 selected means the list has loaded; tile 0 is the add-new
		// tile.
		AppRun.waitFor(() -> gallery.getCount() == 4 && gallery.getSelectedItemPosition() == 1);
		admin.findViewById(R.id.imageShown).performClick();
		// With a photo selected, tapping the shown image starts nothing.
		assertNull(nextStarted());

		gallery.performItemClick(gallery.getChildAt(0), 0, 0);
		assertEquals(AddNewActivity.class, nextStarted());

		gallery.setSelection(0);
		AppRun.idle(100);
		admin.findViewById(R.id.imageShown).performClick();
		assertEquals(AddNewActivity.class, nextStarted());
	}
}
