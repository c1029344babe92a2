package com.evdazo.f3.android.corea.listener;

/**
 * Told when something it waits for has happened, such as pictures picked in the album.
 */
public interface NotifyCallBack {
	/**
	 * Runs on whichever thread calls notifyAllListeners.
	 */
	void doNotify();
}
