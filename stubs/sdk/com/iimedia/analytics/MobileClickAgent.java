/*
 * Stand-in for the iimedia analytics SDK's MobileClickAgent, which can't be had here. Only the
 * members the app calls; it records nothing.
 */
package com.iimedia.analytics;

import android.content.Context;

public class MobileClickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
