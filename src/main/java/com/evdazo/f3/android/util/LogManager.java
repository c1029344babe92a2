package com.evdazo.f3.android.util;

import android.util.Log;

public class LogManager {

	public static final String TAG = "F3";

	public static void d(String msg) {
		// String.valueOf logs a null message as "null" instead of failing.
		Log.d(TAG, String.valueOf(msg));
	}

	public static void d(Class<?> cls, String msg) {
		// The class's simple name is used as the tag.
		Log.d(cls.getSimpleName(), String.valueOf(msg));
	}

	public static void e(Class<?> cls, String msg) {
		Log.e(cls.getSimpleName(), String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	/** Logs a server exchange: the url or reply, whether it is a request, and a label. */
	public static void logSysConnect(String content, boolean isRequest, String label) {
		Log.d(TAG, label + (isRequest ? " >> " : " << ") + content);
	}

	/**
	 * The stack trace is logged under the shared tag.
	 */
	public static void logEx(Throwable e) {
		Log.e(TAG, "exception", e);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	/** Logs a step of the app's own work (threads, broadcasts). */
	public static void logSysInfo(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}
}
