package com.evdazo.f3.android.util.share.sinaweibo;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Reads the saved Weibo access token; null when none was saved.
 */
public class AccessTokenKeeper {

	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

	public static Oauth2AccessToken readAccessToken(Context context) {
		String token = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString("access_token", null);
		return token == null ? null : new Oauth2AccessToken(token);
	}
}
