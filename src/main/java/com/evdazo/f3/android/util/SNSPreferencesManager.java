package com.evdazo.f3.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The social circle's saved settings: the logged-in user's uid.
 */
public class SNSPreferencesManager {

	private static final String PREFERENCES_NAME = "f3_sns_preferences";
	private static final String KEY_UID = "uid";

	private SharedPreferences preferences;

	public SNSPreferencesManager(Context context) {
		preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public int getUID() {
		return preferences.getInt(KEY_UID, 0);
	}

	public void setUID(int uid) {
		preferences.edit().putInt(KEY_UID, uid).commit();
	}
}
