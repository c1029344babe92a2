/*
 * Stand-in for the WeChat Open SDK, which cannot be had here: only the members the app calls.
 * The stand-in "WeChat" takes every request as shared: it keeps the last request and answers the
 * app's .wxapi.WXEntryActivity with ERR_OK, as WeChat does when the user completes the share.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

	private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
	private static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";

	/** The request WeChat last received. */
	public static SendMessageToWX.Req lastReq;

	public static IWXAPI createWXAPI(final Context context, final String appId) {
		return new IWXAPI() {
			// Only checks that the id is non-empty here; the SDK registers it with the WeChat
			// client.
			public boolean registerApp(String id) {
				return id != null && id.length() > 0;
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				if (appId == null || appId.length() == 0 || req.message == null) {
					return false;
				}
				lastReq = req;
				Intent answer = new Intent();
				answer.setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
				answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
				answer.putExtra(EXTRA_TRANSACTION, req.transaction);
				context.startActivity(answer);
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
					return false;
				}
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
				resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
