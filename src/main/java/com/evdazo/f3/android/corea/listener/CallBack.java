package com.evdazo.f3.android.corea.listener;

/**
 * Receives the result of a background task on the main thread.
 */
public interface CallBack {

	/**
	 * The result's type depends on the task, so the receiver casts it.
	 */
	void doCallBack(Object result);
}
