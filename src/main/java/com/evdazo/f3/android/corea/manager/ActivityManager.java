/*
 * Holds one lazily created, shared instance whose list records activities as they are put and
 * removed, so the list mirrors the open screens only if each activity makes both calls.
 */
package com.evdazo.f3.android.corea.manager;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's own stack of open activities.
 */
public class ActivityManager {

	private static ActivityManager instance;

	private final List<Activity> activities = new ArrayList<Activity>();

	public static synchronized ActivityManager getActivityManager(Context context) {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public void putActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		// Removes the first equal entry; removing an activity that is not listed changes nothing.
		activities.remove(activity);
	}
}
