package com.evdazo.f3.android.util.async_http;

import org.json.JSONObject;

import java.util.Map;

/**
 * Parameters posted as one JSON object.
 */
public class JsonRequestParams extends RequestParams {

	@Override
	public String getContentType() {
		return "application/json; charset=UTF-8";
	}

	@Override
	public byte[] getBody() throws Exception {
		return toString().getBytes("UTF-8");
	}

	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			for (Map.Entry<String, String> e : urlParams.entrySet()) {
				json.put(e.getKey(), e.getValue());
			}
		} catch (Exception e) {
			return "{}";
		}
		return json.toString();
	}
}
