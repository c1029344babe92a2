package com.evdazo.f3.android.util;

import android.content.Context;
import android.widget.Toast;

import com.evdazo.f3.android.corea.manager.App;

public class EasyToast {

	public static void showShort(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Uses the application context, so no Activity is needed. Like any Toast, it must be called on
	 * a thread with a Looper, such as the main thread.
	 */
	public static void showShort(String msg) {
		showShort(App.CONTEXT, msg);
	}

	public static void showShort(int resId) {
		showShort(App.CONTEXT, App.CONTEXT.getString(resId));
	}
}
