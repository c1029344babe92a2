/*
 * Keeps one static, process-wide list of NotifyCallBacks in the order they were added; callers
 * register and unregister themselves, and notifyAllListeners calls doNotify on each one.
 */
package com.evdazo.f3.android.corea.listener;

import java.util.ArrayList;
import java.util.List;

/**
 * The NotifyCallBacks waiting; notifyAll tells each of them.
 */
public class NotifyCallBackManager {

	private static List<NotifyCallBack> listeners = new ArrayList<NotifyCallBack>();

	public static void addListener(NotifyCallBack callBack) {
		// A callback that is already listed is not added again, so it is told only once per
		// notifyAllListeners.
		if (!listeners.contains(callBack)) {
			listeners.add(callBack);
		}
	}

	public static void removeListener(NotifyCallBack callBack) {
		listeners.remove(callBack);
	}

	public static void notifyAllListeners() {
		// The loop runs over a copy, so a callback may remove itself or others during doNotify
		// without a ConcurrentModificationException.
		for (NotifyCallBack callBack : new ArrayList<NotifyCallBack>(listeners)) {
			callBack.doNotify();
		}
	}
}
