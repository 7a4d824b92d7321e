package com.talrinia.magicfotopro;

import java.util.function.BooleanSupplier;

/** Camera frames showing the photo service's reference photos, and their delivery. */
final class PhotoFrames {

	/**
	 * Frames enough for at least one search: at 10 fps (frames 100 ms apart) with finder rate 1
	 * every 10th frame is searched, once the stand-in's 10-frame rate window has filled.
	 */
	static final int SEARCHED = 20;

	/** A frame of stubs/photoservice/data/<photo>.jpg, with that tracking marker in it if given. */
	static byte[] photo(String photo, String marker) {
		byte[] frame = AppRun.frameOf("stubs/photoservice/data/" + photo + ".jpg");
		if (marker != null)
			System.arraycopy(marker.getBytes(), 0, frame, frame.length / 3, marker.length());
		return frame;
	}

	static void show(byte[] frame, int n) {
		for (int i = 0; i < n; i++)
			AppRun.frame(frame);
	}

	/** Delivers the frame until the outcome comes (the search runs on real threads). */
	static void showUntil(byte[] frame, BooleanSupplier outcome) {
		// At most twice a search's frames, stopping early once the outcome holds; the wait then
		// covers the background threads.
		for (int i = 0; i < 2 * SEARCHED && !outcome.getAsBoolean(); i++)
			AppRun.frame(frame);
		AppRun.waitFor(outcome);
	}
}
