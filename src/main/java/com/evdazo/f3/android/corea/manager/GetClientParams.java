/*
 * Posts ECID, the current user id and the device id to the central server and, only when the
 * reply's Result is 1, overwrites the saved servers, share keys and shell items that
 * ShellController and other code read later. It works in the background when started as a thread,
 * or on the caller's thread when run() is called directly.
 */
package com.evdazo.f3.android.corea.manager;

import android.content.Context;

import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.async_http.AsyncHttpClient;
import com.evdazo.f3.android.util.async_http.RequestParams;

import org.json.JSONObject;

/**
 * Fetches the client params from FrameworkA GetAppConfig and saves them: the servers, the
 * WeChat, Weibo and QQ keys and the shell's items. run() works synchronously.
 */
public class GetClientParams extends Thread {

	private Context context;

	public GetClientParams(Context context) {
		// Keeps the application context rather than the caller's, so the thread does not hold on
		// to an activity.
		this.context = context.getApplicationContext();
	}

	@Override
	public void run() {
		try {
			RequestParams params = new RequestParams();
			params.put("ECID", "690597");
			params.put("Msisdn", Constants.userId);
			params.put("IMEI", Engine.getIMEI(context));
			String url = Constants.getCentralInterfaceServer(context)
					+ Constants.INTERFACE_GET_CLIENTPARAM;
			int[] status = new int[1];
			// Blocks for up to 20 seconds, waiting for the reply.
			String reply = AsyncHttpClient.execute("POST", url, params, status, 20 * 1000);
			JSONObject json = new JSONObject(reply);
			// A missing Result reads as 0, so any reply other than Result 1 leaves every saved
			// value unchanged.
			if (json.optInt("Result") != 1) {
				return;
			}
			PreferencesManager pre = new PreferencesManager(context);
			// optString gives an empty string for a missing key, so an absent field overwrites the
			// saved value with "".
			pre.savePreference(PreferencesManager.KEY_HTTP_MAIN_SERVER, json.optString("ModuleServer"));
			pre.savePreference(PreferencesManager.KEY_CENTRAL_SERVER, json.optString("CentralServer"));
			pre.savePreference(PreferencesManager.KEY_WEIXIN_KEY, json.optString("WeixinKey"));
			pre.savePreference(PreferencesManager.KEY_WEIBO_KEY, json.optString("WeiboKey"));
			pre.savePreference(PreferencesManager.KEY_WEIBO_BACK_URL, json.optString("WeiboBackUrl"));
			pre.savePreference(PreferencesManager.KEY_QQ_KEY, json.optString("QQKey"));
			// If ShellItems is absent, optJSONArray gives null and toString throws. The keys saved
			// above stay written and the catch logs the error.
			pre.savePreference(PreferencesManager.KEY_SHELL_ITEMS, json.optJSONArray("ShellItems").toString());
		} catch (Exception e) {
			LogManager.logEx(e);
		}
	}
}
