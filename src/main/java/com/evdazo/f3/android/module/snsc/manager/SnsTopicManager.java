/*
 * Sends a topic list's like, delete and pin requests as JSON bodies posted asynchronously, and
 * updates the list through the TopicAdapter the caller supplies. A like reply writes the new state
 * and count into the adapter's row and into SnsTopicListManager's stored topic. A delete reply
 * asks the adapter to drop the row. The pin call is static and hands its reply to the caller's
 * callback. Like and delete requests carry tags, so cancelAllTag can cancel them together.
 */
package com.evdazo.f3.android.module.snsc.manager;

import android.content.Context;

import com.evdazo.f3.android.corea.entity.Response;
import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.manager.HttpManager;
import com.evdazo.f3.android.module.snsc.entity.SnsTopicDetailsEntity;
import com.evdazo.f3.android.module.snsc.ui.SnsTopicListManager;
import com.evdazo.f3.android.util.EasyToast;
import com.evdazo.f3.android.util.NetUtils;
import com.evdazo.f3.ec690597.android.R;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * A topic list's like, delete and pin calls to the SNSC api; the list's rows and the topic cache
 * follow what the server answers.
 */
public class SnsTopicManager {

	/** What a topic list's adapter gives the manager. */
	public interface TopicAdapter {
		/**
		 * Returns null when no row has that mid, and postLike then skips the update.
		 */
		SnsTopicDetailsEntity getItemByMid(int mid);

		void deleteCurTopic(int mt, String uid, int cid, int mid);

		void notifyDataSetChanged();
	}

	/**
	 * These tags let cancelAllTag cancel pending like and delete calls. postStick sends no tag, so
	 * cancelAllTag does not reach it.
	 */
	private static final String TAG_LIKE = "snsc_like";
	private static final String TAG_DELETE = "snsc_delete";

	private Context context;
	private TopicAdapter adapter;

	public SnsTopicManager(Context context, TopicAdapter adapter) {
		this.context = context;
		this.adapter = adapter;
	}

	/**
	 * Builds the body {cid, mid, uid} for calls that take the uid as a string. For example, cid 3,
	 * mid 42 and uid "7" give "cid":"3", "mid":"42", "uid":"7", in whatever key order the HashMap
	 * yields.
	 */
	private static String json(int cid, int mid, String uid) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("cid", String.valueOf(cid));
		map.put("mid", String.valueOf(mid));
		map.put("uid", uid);
		return new Gson().toJson(map);
	}

	/** Likes the topic, or takes the like back when the user has liked it. */
	public void postLike(final int cid, final int mid, final int uid, String phone, String name, final int mt) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("cid", String.valueOf(cid));
		map.put("mid", String.valueOf(mid));
		map.put("uid", String.valueOf(uid));
		map.put("msisdn", phone);
		map.put("username", name);
		HttpManager.postAsync(Constants.SNSC_SERVER_DOMAIN + "MessageThumbup", new Gson().toJson(map),
				new HttpManager.ResultCallback<Response<Map<String, String>>>() {
					@Override
					public void onError(Request request, Exception e) {
						failed();
					}

					@Override
					public void onResponse(Response<Map<String, String>> response) {
						// The row is looked up when the reply arrives, not when the request
						// starts. A row removed in the meantime yields null and is left alone.
						SnsTopicDetailsEntity entity = adapter.getItemByMid(mid);
						if (!response.isSuccess() || response.getData() == null) {
							EasyToast.showShort(response.getNotice());
						} else if (entity != null) {
							// The server sends the new like state and count as strings. Both are
							// parsed onto the row before the stored topic is rewritten and the
							// list is redrawn.
							entity.setIsthumbup(Integer.parseInt(response.getData().get("isthumbup")));
							entity.setThumbup(Integer.parseInt(response.getData().get("thumbup")));
							SnsTopicListManager.updateTopic(context, mt, uid, cid, entity);
							adapter.notifyDataSetChanged();
						}
					}
				}, TAG_LIKE);
	}

	public void postDelete(final int cid, final int mid, final String uid, final int mt) {
		HttpManager.postAsync(Constants.SNSC_SERVER_DOMAIN + "MessageDelete", json(cid, mid, uid),
				new HttpManager.ResultCallback<Response>() {
					@Override
					public void onError(Request request, Exception e) {
						failed();
					}

					@Override
					public void onResponse(Response response) {
						if (response.isSuccess()) {
							// The row is removed only after the server confirms. On failure the
							// server's notice is shown and the list stays unchanged.
							adapter.deleteCurTopic(mt, uid, cid, mid);
						} else {
							EasyToast.showShort(response.getNotice());
						}
					}
				}, TAG_DELETE);
	}

	/** Pins the topic (makeTop) or unpins it; only the circle's admin may. */
	public static void postStick(String uid, int cid, int mid, boolean makeTop,
			HttpManager.ResultCallback<Response> callback) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("cid", String.valueOf(cid));
		map.put("mid", String.valueOf(mid));
		map.put("uid", uid);
		// istop is "1" to pin and "0" to unpin.
		map.put("istop", makeTop ? "1" : "0");
		HttpManager.postAsync(Constants.SNSC_SERVER_DOMAIN + "MessageTop", new Gson().toJson(map), callback);
	}

	public void cancelAllTag() {
		HttpManager.cancelTag(TAG_LIKE);
		HttpManager.cancelTag(TAG_DELETE);
	}

	/**
	 * Shows a toast only when the device has no network; other failures pass without a message.
	 */
	private void failed() {
		if (!NetUtils.isNetworkAvailable(context)) {
			EasyToast.showShort(R.string.global_failed_network);
		}
	}
}
