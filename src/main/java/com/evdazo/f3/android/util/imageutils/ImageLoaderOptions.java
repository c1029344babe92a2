package com.evdazo.f3.android.util.imageutils;

import com.evdazo.f3.ec690597.android.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Display options of the image loader.
 */
public class ImageLoaderOptions {

	/** Users' photos: the default photo while loading or when there is none. */
	public static DisplayImageOptions headerImageOptions() {
		return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_user_logo)
				.showImageForEmptyUri(R.drawable.default_user_logo).showImageOnFail(R.drawable.default_user_logo)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}
}
