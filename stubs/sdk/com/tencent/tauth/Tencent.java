/*
 * Stand-in for the Tencent QQ Open SDK, which cannot be had here: only the members the app calls.
 * shareToQQ hands the share to the stand-in "QQ" (an activity started for result 10103 with the
 * share's Bundle); the caller passes QQ's result to handleResultData, which tells the listener:
 * no data is a cancel, an error code an error, anything else a completed share.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

public class Tencent {

	public static final String ACTION_SHARE_TO_QQ = "com.tencent.mobileqq.action.SHARE_TO_QQ";
	public static final int REQUEST_QQ_SHARE = 10103;
	public static final String KEY_ERROR_CODE = "key_error_code";

	private String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		if (appId == null || appId.length() == 0 || params.getString("targetUrl") == null) {
			listener.onError(new UiError(-6, "参数错误", "appId or targetUrl missing"));
			return;
		}
		Intent share = new Intent(ACTION_SHARE_TO_QQ);
		share.putExtras(params);
		share.putExtra("appId", appId);
		activity.startActivityForResult(share, REQUEST_QQ_SHARE);
	}

	public static boolean handleResultData(Intent data, IUiListener listener) {
		if (data == null) {
			listener.onCancel();
		} else if (data.getIntExtra(KEY_ERROR_CODE, 0) != 0) {
			listener.onError(new UiError(data.getIntExtra(KEY_ERROR_CODE, 0), "分享失败", "share failed"));
		} else {
			listener.onComplete(new JSONObject());
		}
		return true;
	}

	/**
	 * Empty in this stub; the SDK frees the instance's resources here.
	 */
	public void releaseResource() {
	}
}
