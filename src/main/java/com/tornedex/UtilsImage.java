package com.tornedex;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;

/**
 * Prepares pictures for the cloud search: JPEG with the smallest edge at 240 pixels, no EXIF.
 */
class UtilsImage {

	static final int SEARCH_EDGE = 240;
	static final int JPEG_QUALITY = 75;

	static ByteArrayOutputStream removeEXIFfromJpegByteArray(byte[] jpeg) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// If removal fails, the JPEG is written out unchanged with its EXIF, so the caller
			// always gets the bytes.
			new ExifRewriter().removeExifMetadata(jpeg, out);
		} catch (Exception e) {
			CLog.e("Tornedex SDK", "Could not remove EXIF: " + e);
			// Drops whatever the failed rewrite had already written.
			out.reset();
			out.write(jpeg, 0, jpeg.length);
		}
		return out;
	}

	/**
	 * Scales the picture so that its smallest edge is 240 pixels, keeping the aspect ratio, and
	 * encodes it as JPEG.
	 */
	static ByteArrayOutputStream processPicture(Bitmap picture) {
		int w = picture.getWidth(), h = picture.getHeight();
		// For example, 640×480 gives scale 0.5 and a 320×240 output. Pictures smaller than 240 on
		// their short edge are scaled up.
		float scale = (float) SEARCH_EDGE / Math.min(w, h);
		Bitmap scaled = Bitmap.createScaledBitmap(picture, Math.round(w * scale), Math.round(h * scale), true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		scaled.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
		return out;
	}
}
