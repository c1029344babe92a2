package com.evdazo.f3.android.module.snsc.entity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * A picture picked or taken on the device for a topic.
 */
public class LocalImageEntity {

	private String imagePath;
	private String thumbnailPath;

	/** The picture, scaled down to at most 1280 pixels a side. */
	public Bitmap getBitmap() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// First pass reads only the size, so no pixels are allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		int sample = 1;
		// Doubles the sample until the longer side fits: 4000x3000 needs 4, giving 1000x750. An
		// unreadable file reports -1, so the sample stays 1.
		while (Math.max(options.outWidth, options.outHeight) / sample > 1280) {
			sample *= 2;
		}
		// Fresh options, so the bounds-only flag is off and the pixels are decoded.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(imagePath, options);
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}
}
