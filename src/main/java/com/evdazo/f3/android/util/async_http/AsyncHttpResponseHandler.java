package com.evdazo.f3.android.util.async_http;

import android.os.Handler;
import android.os.Looper;

/**
 * Receives the outcome of an AsyncHttpClient request on the main thread: onStart, then
 * onSuccess or onFailure, then onFinish.
 */
public class AsyncHttpResponseHandler {

	private static Handler mainHandler;

	static Handler getMainHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}

	public void onStart() {
	}

	public void onFinish() {
	}

	public void onSuccess(String content) {
	}

	public void onSuccess(int statusCode, String content) {
		onSuccess(content);
	}

	public void onFailure(Throwable error, String content) {
	}

	void sendStart() {
		getMainHandler().post(new Runnable() {
			public void run() {
				onStart();
			}
		});
	}

	void sendResult(final int statusCode, final String content, final Throwable error) {
		getMainHandler().post(new Runnable() {
			public void run() {
				try {
					if (error == null) {
						onSuccess(statusCode, content);
					} else {
						onFailure(error, content);
					}
				} finally {
					onFinish();
				}
			}
		});
	}
}
