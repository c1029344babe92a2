/*
 * Stand-in for the Sina Weibo SDK 3.x, which cannot be had here: only the members the app calls.
 */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

	public int errCode;
	public String transaction;
}
