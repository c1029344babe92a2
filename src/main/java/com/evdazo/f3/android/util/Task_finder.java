package com.evdazo.f3.android.util;

import android.os.AsyncTask;

import com.evdazo.f3.android.util.async_http.AsyncHttpClient;
import com.evdazo.f3.android.util.async_http.AsyncHttpResponseHandler;
import com.evdazo.f3.android.util.async_http.RequestParams;

import java.io.File;
import java.io.IOException;

/**
 * Uploads one file as a multipart post (field "file") to url + query and hands the reply to
 * the handler on the main thread.
 */
public class Task_finder extends AsyncTask<Void, Void, String> {

	private String url;
	private File file;
	private AsyncHttpResponseHandler handler;
	private int status;
	private Throwable error;

	public Task_finder(String url, String query, File file, AsyncHttpResponseHandler handler) {
		this.url = url + query;
		this.file = file;
		this.handler = handler;
	}

	@Override
	protected void onPreExecute() {
		handler.onStart();
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			RequestParams form = new RequestParams();
			form.put("file", file);
			int[] code = new int[1];
			String content = AsyncHttpClient.execute("POST", url, form, code, 60 * 1000);
			status = code[0];
			if (status >= 300) {
				error = new IOException("HTTP " + status);
			}
			return content;
		} catch (Throwable e) {
			error = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(String content) {
		try {
			if (error == null) {
				handler.onSuccess(status, content);
			} else {
				handler.onFailure(error, content);
			}
		} finally {
			handler.onFinish();
		}
	}
}
