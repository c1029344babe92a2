/*
 * Sends a JSON request to the add-count path with the module type as a query parameter and returns
 * the server's JSON reply, run as a task.
 */
package com.evdazo.f3.android.module.pica;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.util.Response;
import com.evdazo.f3.android.util.async_http.BaseTask;

import org.json.JSONObject;

public class GetaddCountFromServerTask extends BaseTask<JSONObject>{

	@Override
	public JSONObject doWork(Object... params) throws Exception {
	     Response response = new Response();
	     DetailUINew duin = (DetailUINew) params[1];
	     JSONObject request = (JSONObject) params[2];
	     // A null or non-Integer at index 3 fails on the cast or the unboxing before any request
	     // is sent.
	     int moduleType = (Integer) params[3];
	     
	     // Example: module type 2 appends "?ModuleType=2" to the path.
	     return response.execute( Constants.getPicA.GET_PICA_ADDCOUNT_PATH+"?ModuleType=" + moduleType, request);
	}
	

}
