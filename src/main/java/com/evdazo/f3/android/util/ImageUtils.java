package com.evdazo.f3.android.util;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	/** Writes the bitmap to the path as a JPEG. */
	public static void saveBitmap(Bitmap bitmap, String path) throws IOException {
		if (bitmap == null) {
			throw new IOException("no picture for " + path);
		}
		FileOutputStream out = new FileOutputStream(path);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
	}
}
