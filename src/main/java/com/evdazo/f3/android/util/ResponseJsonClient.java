package com.evdazo.f3.android.util;

import android.content.ContentValues;

import com.evdazo.f3.android.corea.manager.App;
import com.evdazo.f3.android.util.async_http.AsyncHttpClient;
import com.evdazo.f3.android.util.async_http.JsonHttpResponseHandler;
import com.evdazo.f3.android.util.async_http.RequestParams;
import com.evdazo.f3.android.util.base.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.TreeMap;

/**
 * Form posts whose JSON replies can be kept: a reply is cached under the url and its
 * parameters, and getCache reads it back on the next start.
 */
public class ResponseJsonClient {

	private static AsyncHttpClient client = new AsyncHttpClient();

	public static String getCache(String url, ContentValues cv) {
		File file = cacheFile(url, cv);
		if (!file.exists()) {
			return null;
		}
		try {
			return AsyncHttpClient.readAll(new FileInputStream(file));
		} catch (Exception e) {
			LogManager.logEx(e);
			return null;
		}
	}

	public static void post(final String url, final ContentValues cv, final boolean useCache,
			final JsonHttpResponseHandler handler) {
		if (useCache) {
			String cache = getCache(url, cv);
			if (!StringUtil.isNullOrEmpty(cache)) {
				handler.onCache(cache);
			}
		}
		RequestParams params = new RequestParams();
		for (Map.Entry<String, Object> e : cv.valueSet()) {
			params.put(e.getKey(), String.valueOf(e.getValue()));
		}
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				handler.onStart();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				if (useCache && content != null) {
					saveCache(url, cv, content);
				}
				handler.onSuccess(statusCode, content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				handler.onFailure(error, content);
			}

			@Override
			public void onFinish() {
				handler.onFinish();
			}
		});
	}

	private static void saveCache(String url, ContentValues cv, String content) {
		try {
			File file = cacheFile(url, cv);
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			out.write(content.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			LogManager.logEx(e);
		}
	}

	private static File cacheFile(String url, ContentValues cv) {
		StringBuilder key = new StringBuilder(url);
		for (Map.Entry<String, Object> e : toMap(cv).entrySet()) {
			key.append('&').append(e.getKey()).append('=').append(e.getValue());
		}
		return new File(new File(App.CONTEXT.getCacheDir(), "response_cache"),
				StringUtil.toMD5(key.toString()));
	}

	private static Map<String, Object> toMap(ContentValues cv) {
		Map<String, Object> map = new TreeMap<String, Object>();
		for (Map.Entry<String, Object> e : cv.valueSet()) {
			map.put(e.getKey(), e.getValue());
		}
		return map;
	}
}
