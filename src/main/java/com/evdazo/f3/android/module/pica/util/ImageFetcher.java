package com.evdazo.f3.android.module.pica.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

/**
 * Loads list pictures through the app's image loader, decoded at no more than the given size.
 */
public class ImageFetcher {

	private ImageSize mImageSize;

	public ImageFetcher(Context context, int imageSize) {
		mImageSize = new ImageSize(imageSize, imageSize);
	}

	public void loadImage(String url, ImageView imageView) {
		// Goes through the shared ImageLoader, so its cache and queue are app-wide.
		ImageLoader.getInstance().displayImage(url, imageView, mImageSize);
	}

	/** True pauses the loads in progress, false lets them go on. */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		// Pause and resume act on the shared ImageLoader, so every load in the app stops or
		// restarts, not only this fetcher's.
		if (exitTasksEarly) {
			ImageLoader.getInstance().pause();
		} else {
			ImageLoader.getInstance().resume();
		}
	}
}
