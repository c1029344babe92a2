/*
 * Runs once per process before any activity. It publishes the application context in CONTEXT,
 * creates the preferences manager, loads Constants and then sets up the shared Universal Image
 * Loader that screens use to show pictures.
 */
package com.evdazo.f3.android.corea.manager;

import android.app.Application;
import android.content.Context;

import com.evdazo.f3.android.util.PreferencesManager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class App extends Application {

	public static Context CONTEXT;

	private static int notify_State;

	private PreferencesManager preferencesManager;

	@Override
	public void onCreate() {
		// CONTEXT is set first because code such as Engine.startNewActivity starts screens from
		// App.CONTEXT.
		CONTEXT = getApplicationContext();
		super.onCreate();
		preferencesManager = new PreferencesManager(this);
		Constants.InitValue(this);
		initImageLoader(this);
	}

	public static void initImageLoader(Context context) {
		// Returns at once if the loader is already set up, so a repeated call does not initialise
		// it again.
		if (ImageLoader.getInstance().isInited()) {
			return;
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();
		// Uses three download threads, caches images in memory and on disk, and names each disk
		// file by the MD5 of its address.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPoolSize(3)
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.defaultDisplayImageOptions(options)
				.build();
		ImageLoader.getInstance().init(config);
	}

	public PreferencesManager getPreferencesManager() {
		return preferencesManager;
	}

	public static void setNotify_State(int state) {
		notify_State = state;
	}
}
