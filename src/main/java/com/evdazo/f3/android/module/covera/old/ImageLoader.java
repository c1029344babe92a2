package com.evdazo.f3.android.module.covera.old;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.base.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The cover's image cache: each image is kept as TT_IMG_CACHE_FOLDE + toMD5(url).
 */
public class ImageLoader {

	public static File getCacheFile(String url) {
		// The same url always maps to the same file. The folder constant is joined without a
		// separator.
		return new File(Constants.TT_IMG_CACHE_FOLDE + StringUtil.toMD5(url));
	}

	/** The cached image of the url, or null when it was not downloaded yet. */
	public static Bitmap loadImage(String url) {
		File file = getCacheFile(url);
		if (!file.exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	/** Downloads the image into the cache, unless it is there already. Call off the UI thread. */
	public static boolean getUrlImg(String url) {
		File file = getCacheFile(url);
		if (file.exists()) {
			return true;
		}
		try {
			file.getParentFile().mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = conn.getInputStream();
			// The download goes to a ".tmp" file and is renamed when complete, so the cache file
			// exists only once it is whole. loadImage and the exists() check depend on that.
			File tmp = new File(file.getPath() + ".tmp");
			FileOutputStream out = new FileOutputStream(tmp);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			conn.disconnect();
			// Returns false if the rename fails.
			return tmp.renameTo(file);
		} catch (Exception e) {
			LogManager.logEx(e);
			return false;
		}
	}
}
