package com.evdazo.f3.android.module.csa;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.util.Response;
import com.evdazo.f3.android.util.async_http.BaseTask;

import org.json.JSONObject;

/**
 * Posts a NotifyTrans command (params[1], the JSON request) for the module type in params[2] and
 * returns the server reply.
 */
public class NotifyTransTask extends BaseTask<JSONObject> {

	@Override
	public JSONObject doWork(Object... params) throws Exception {
		// params[0] is not read. params[1] must be a JSONObject and params[2] an Integer, or the
		// casts and unboxing throw.
		JSONObject request = (JSONObject) params[1];
		int moduleType = (Integer) params[2];
		return new Response().execute(Constants.GetCsaUrl(Constants.CSA_NOTIFY_TRANS, moduleType), request);
	}
}
