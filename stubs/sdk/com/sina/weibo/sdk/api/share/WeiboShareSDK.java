/*
 * Stand-in for the Sina Weibo SDK 3.x, which cannot be had here: only the members the app calls.
 * The stand-in "Weibo" takes every request with text as posted: it keeps the last request and
 * answers the requesting activity (a new intent to it) with errCode 0, as Weibo does when the
 * user sends the post.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {

	private static final String ACTION_RESPONSE = "com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY";
	private static final String EXTRA_ERR_CODE = "_weibo_resp_errcode";
	private static final String EXTRA_TRANSACTION = "_weibo_transaction";

	/** The request Weibo last received. */
	public static SendMultiMessageToWeiboRequest lastRequest;

	public static IWeiboShareAPI createWeiboAPI(Context context, final String appKey) {
		return new IWeiboShareAPI() {
			// Only checks that the key is non-empty here; the SDK's registerApp registers the app
			// with the Weibo client.
			public boolean registerApp() {
				return appKey != null && appKey.length() > 0;
			}

			public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
				if (!registerApp() || request.multiMessage == null || request.multiMessage.textObject == null) {
					return false;
				}
				lastRequest = request;
				Intent answer = new Intent(ACTION_RESPONSE);
				answer.setClass(activity, activity.getClass());
				answer.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				answer.putExtra(EXTRA_ERR_CODE, 0);
				answer.putExtra(EXTRA_TRANSACTION, request.transaction);
				activity.startActivity(answer);
				return true;
			}

			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
					return false;
				}
				BaseResponse resp = new BaseResponse();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 2);
				resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
				handler.onResponse(resp);
				return true;
			}
		};
	}
}
