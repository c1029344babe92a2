/*
 * Stand-in for the Sina Weibo SDK 3.x, which cannot be had here: only the members the app calls.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

	/**
	 * Keeps no argument here; the SDK's AuthInfo stores them.
	 */
	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
	}
}
