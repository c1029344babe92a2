package com.evdazo.f3.android.corea.manager;

import android.os.Handler;
import android.os.Looper;

import com.evdazo.f3.android.util.LogManager;
import com.google.gson.Gson;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

/**
 * The app's OkHttp client: GETs and JSON posts whose replies Gson parses into the callback's
 * type. The callback runs on the main thread; requests posted with a tag can be cancelled by it.
 */
public class HttpManager {

	private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

	private static OkHttpClient mOkHttpClient;
	private static Handler mDelivery;
	private static Gson mGson = new Gson();

	private static synchronized OkHttpClient getClient() {
		if (mOkHttpClient == null) {
			mOkHttpClient = new OkHttpClient();
			mOkHttpClient.setConnectTimeout(20, TimeUnit.SECONDS);
			mOkHttpClient.setReadTimeout(20, TimeUnit.SECONDS);
			// The main-thread handler is made with the client, and every send path calls getClient
			// first, so sendResult always has it.
			mDelivery = new Handler(Looper.getMainLooper());
		}
		return mOkHttpClient;
	}

	public static <T> void getAsync(String url, ResultCallback<T> callback) {
		deliver(getClient(), new Request.Builder().url(url).build(), callback);
	}

	public static <T> void postAsync(String url, String json, ResultCallback<T> callback) {
		postAsync(url, json, callback, null);
	}

	public static <T> void postAsync(String url, String json, ResultCallback<T> callback, String tag) {
		deliver(getClient(), post(url, json, tag), callback);
	}

	/** Posts with its own read and write timeout. */
	public static <T> void postAsync(long timeoutMs, String url, String json, ResultCallback<T> callback) {
		// Clones the shared client so the longer timeouts stay on this one request.
		OkHttpClient client = getClient().clone();
		client.setReadTimeout(timeoutMs, TimeUnit.MILLISECONDS);
		client.setWriteTimeout(timeoutMs, TimeUnit.MILLISECONDS);
		// Posted without a tag, so cancelTag cannot reach this request.
		deliver(client, post(url, json, null), callback);
	}

	/** Cancels the requests posted with this tag; their callbacks are not called. */
	public static void cancelTag(Object tag) {
		getClient().cancel(tag);
	}

	private static Request post(String url, String json, String tag) {
		Request.Builder builder = new Request.Builder().url(url).post(RequestBody.create(JSON, json));
		if (tag != null) {
			builder.tag(tag);
		}
		return builder.build();
	}

	private static <T> void deliver(OkHttpClient client, final Request request, final ResultCallback<T> callback) {
		// Runs on the caller's thread before the request is enqueued.
		callback.onBefore(request);
		final Call call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Request req, IOException e) {
				sendResult(request, call, e, null, callback);
			}

			@Override
			public void onResponse(com.squareup.okhttp.Response response) {
				try {
					// A non-2xx status goes to onError as an IOException, for example "HTTP 404".
					if (!response.isSuccessful()) {
						throw new IOException("HTTP " + response.code());
					}
					String body = response.body().string();
					// A String callback gets the raw body; any other type is parsed by Gson.
					Object result = callback.mType == String.class ? body : mGson.fromJson(body, callback.mType);
					sendResult(request, call, null, result, callback);
				} catch (Exception e) {
					sendResult(request, call, e, null, callback);
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	private static <T> void sendResult(final Request request, final Call call, final Exception e, final Object result,
			final ResultCallback<T> callback) {
		mDelivery.post(new Runnable() {
			@Override
			public void run() {
				// A cancelled call gets neither onResponse, onError nor onAfter.
				if (call.isCanceled()) {
					return;
				}
				if (e != null) {
					LogManager.e(HttpManager.class, request.urlString() + " " + e);
					callback.onError(request, e);
				} else {
					callback.onResponse((T) result);
				}
				callback.onAfter();
			}
		});
	}

	/** Receives a reply parsed into T, which is read from the subclass's type argument. */
	public static abstract class ResultCallback<T> {

		Type mType;

		public ResultCallback() {
			// Only a direct subclass with a concrete type argument, such as new
			// ResultCallback<Foo>(){}, yields Foo; otherwise the type is Object.class, or the bare
			// type variable.
			Type superclass = getClass().getGenericSuperclass();
			mType = superclass instanceof ParameterizedType
					? ((ParameterizedType) superclass).getActualTypeArguments()[0]
					: Object.class;
		}

		/** Called on the caller's thread before the request is sent. */
		public void onBefore(Request request) {
		}

		/** Called on the main thread after onResponse or onError. */
		public void onAfter() {
		}

		public abstract void onError(Request request, Exception e);

		public abstract void onResponse(T response);
	}
}
