package com.evdazo.f3.android.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's named background threads.
 */
public class ThreadManager {

	private static final Map<String, Thread> THREADS = new HashMap<String, Thread>();

	public static synchronized void removeThread(String name) {
		THREADS.remove(name);
	}
}
