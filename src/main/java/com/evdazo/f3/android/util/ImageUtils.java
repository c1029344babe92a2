package com.evdazo.f3.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Picture helpers.
 */
public class ImageUtils {

	/**
	 * Decodes the picture file, sampled down by powers of two until it fits within maxWidth x
	 * maxHeight; null when the file is no picture.
	 */
	public static Bitmap decode(String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / sample > maxWidth || options.outHeight / sample > maxHeight) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
