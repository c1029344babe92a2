package com.evdazo.f3.android.corea.personalcentre;

import com.alibaba.fastjson.JSON;
import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.util.async_http.AsyncHttpClient;
import com.evdazo.f3.android.util.async_http.AsyncHttpResponseHandler;

import java.nio.charset.Charset;

/**
 * Posts a request bean, as JSON, to an "app/...action" path of the user centre.
 */
public class APIClient {

	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void post(String path, Object in, AsyncHttpResponseHandler handler) {
		// Serialised by fastjson from the bean's getters and sent as UTF-8 bytes, matching the
		// declared charset.
		client.post(Constants.Usercentre.WEWAP_HOST_URL + path, JSON.toJSONString(in).getBytes(Charset.forName("UTF-8")),
				"application/json; charset=UTF-8", handler);
	}
}
