package com.evdazo.f3.android.corea.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import com.evdazo.f3.android.corea.ui.ShellUI;
import com.evdazo.f3.android.corea.ui.ViewImageUI;
import com.evdazo.f3.android.corea.ui.WebViewUI;
import com.evdazo.f3.android.util.NetUtils;
import com.evdazo.f3.android.util.PreferencesManager;

import java.io.File;
import java.util.ArrayList;

/**
 * Shared actions of the app: device id, network state, and screens opened from many places.
 */
public class Engine {

	public static String getIMEI(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// Callers get "" rather than null when no ANDROID_ID is available.
		return id == null ? "" : id;
	}

	public static boolean hasInternet(Context context) {
		return NetUtils.isNetworkAvailable(context);
	}

	/** Opens the app's home, the shell, above whatever screens are open. */
	public static void showAppHome(Activity activity) {
		Intent intent = new Intent(activity, ShellUI.class);
		// CLEAR_TOP finishes the screens above an existing shell, and SINGLE_TOP hands it the
		// intent instead of creating a second shell.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
	}

	/** Opens a link in the in-app browser (corea.ui.WebViewUI). */
	public static void viewUrl(Activity activity, String url, String title) {
		Intent intent = new Intent(activity, WebViewUI.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		activity.startActivity(intent);
	}

	/** Opens a screen one level below the current one. */
	public static void startSecondActivity(Activity activity, Intent intent) {
		activity.startActivity(intent);
	}

	/** Opens a link in the system browser. */
	public static void viewUrlByBroswer(String url, Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Shares a local image file through the system share. */
	public static void shareImg(Activity activity, String title, String imgPath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imgPath)));
		// The chooser gets its own task instead of joining this activity's stack.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(Intent.createChooser(intent, title));
	}

	/** Opens the pictures full screen (corea.ui.ViewImageUI) at the one in position. */
	public static void viewImage(Context context, ArrayList<String> urls, int position) {
		Intent intent = new Intent(context, ViewImageUI.class);
		intent.putStringArrayListExtra("urls", urls);
		intent.putExtra("position", position);
		// Starting an activity from a non-activity context requires NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** The logged-in user as this device knows it. */
	public static Me getMe(Context context) {
		// This is the phone that LoginUI.saveUser stored under KEY_USER_ID.
		return new Me(new PreferencesManager(context).getUserId(""));
	}

	/**
	 * Opens another first-level screen. The shell has no content area to swap, so the screen is
	 * started from the application, above the current one.
	 */
	public static void startNewActivity(Class<?> cls, Intent intent) {
		// The application context has no task, so NEW_TASK is required, and App.onCreate must have
		// run before this.
		intent.setClass(App.CONTEXT, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		App.CONTEXT.startActivity(intent);
	}

	/** The logged-in user: the phone number (msisdn) is empty when nobody is logged in. */
	public static class Me {

		private String msisdn;

		Me(String msisdn) {
			this.msisdn = msisdn;
		}

		public String getMsisdn() {
			return msisdn;
		}
	}
}
