package com.evdazo.f3.android.util.async_http;

import org.json.JSONObject;

/**
 * Parses the reply as a JSON object. onCache receives a cached reply before the live one.
 */
public class JsonHttpResponseHandler extends AsyncHttpResponseHandler {

	public void onSuccess(JSONObject response) {
	}

	public void onFailure(Throwable e, JSONObject errorResponse) {
	}

	public void onCache(String content) {
	}

	@Override
	public void onSuccess(int statusCode, String content) {
		try {
			onSuccess(new JSONObject(content));
		} catch (Exception e) {
			onFailure(e, content);
		}
	}

	@Override
	public void onFailure(Throwable error, String content) {
		onFailure(error, (JSONObject) null);
	}
}
