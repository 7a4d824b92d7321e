/*
 * Holds one camera image in two forms: an encoded byte stream that toBitmap decodes, and a raw
 * YUV420SP buffer, both set through package-private setters.
 */
package com.tornedex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class TornedexImage {

	private ByteArrayOutputStream mImage;
	private byte[] yuv420SPdata;
	int[] rawPx;
	public int width, height;

	ByteArrayOutputStream getByteArrayOutputStream()
	{
		return mImage;
	}
	
	public Bitmap toBitmap()
	{
		// The stream must be set first; BitmapFactory returns null when the bytes are not a
		// decodable image.
		byte[] imageAsBytes = mImage.toByteArray();
		Bitmap bitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
		return bitmap;
	}
	
	void setByteArrayOutputStream(ByteArrayOutputStream baos)
	{
		mImage = baos;
	}
	
	void setYUV420SPdata(byte[] raw)
	{
		yuv420SPdata = raw;
	}
	
	byte[] getYUV420SPdata()
	{
		return yuv420SPdata;
	}
}
