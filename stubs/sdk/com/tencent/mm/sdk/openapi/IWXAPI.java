/*
 * Stand-in for the WeChat Open SDK, which cannot be had here: only the members the app calls.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {

	boolean registerApp(String appId);

	/** Hands the request to WeChat, which answers the app's .wxapi.WXEntryActivity. */
	boolean sendReq(SendMessageToWX.Req req);

	/** Reads WeChat's answer from the intent that started WXEntryActivity. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
