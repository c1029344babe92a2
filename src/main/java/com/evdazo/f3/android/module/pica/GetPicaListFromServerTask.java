package com.evdazo.f3.android.module.pica;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.util.Response;
import com.evdazo.f3.android.util.async_http.BaseTask;

import org.json.JSONObject;

/**
 * Fetches one page of a category's albums; params are the callback, the activity, the request
 * and the module type. Returns the server's reply as it came, or null when it failed.
 */
public class GetPicaListFromServerTask extends BaseTask<JSONObject> {

	@Override
	public JSONObject doWork(Object... params) throws Exception {
		JSONObject request = (JSONObject) params[2];
		int moduleType = (Integer) params[3];
		return new Response().execute(Constants.getPicA.GET_PICA_LIST_PATH + "?ModuleType="
				+ moduleType, request);
	}
}
