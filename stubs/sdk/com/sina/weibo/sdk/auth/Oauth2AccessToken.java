/*
 * Stand-in for the Sina Weibo SDK 3.x, which cannot be had here: only the members the app calls.
 */
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {

	private String token;

	public Oauth2AccessToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
