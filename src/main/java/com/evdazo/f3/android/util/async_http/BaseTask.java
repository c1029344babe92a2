package com.evdazo.f3.android.util.async_http;

import android.os.AsyncTask;

import com.evdazo.f3.android.corea.listener.CallBack;
import com.evdazo.f3.android.util.LogManager;

/**
 * A background task: execute(callBack, args...) runs doWork(params) off the main thread and hands
 * its result, or null when it throws, to the CallBack in params[0] on the main thread.
 */
public abstract class BaseTask<T> extends AsyncTask<Object, Void, T> {

	private CallBack callBack;

	public abstract T doWork(Object... params) throws Exception;

	@Override
	protected T doInBackground(Object... params) {
		callBack = (CallBack) params[0];
		try {
			return doWork(params);
		} catch (Exception e) {
			LogManager.logEx(e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(T result) {
		if (callBack != null) {
			callBack.doCallBack(result);
		}
	}
}
