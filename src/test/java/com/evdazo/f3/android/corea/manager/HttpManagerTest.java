package com.evdazo.f3.android.corea.manager;

import static com.evdazo.f3.android.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.os.Looper;

import com.evdazo.f3.android.AppTestSupport;
import com.evdazo.f3.android.corea.entity.Response;
import com.evdazo.f3.android.corea.listener.CallBack;
import com.evdazo.f3.android.util.async_http.BaseTask;
import com.squareup.okhttp.Request;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.Reply;
import stubserver.StubServer;

/**
 * The HTTP clients every module uses: HttpManager, BaseTask with CallBack, and util.Response.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {

	private String base;
	private final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		StubServer server = AppTestSupport.startServer();
		base = server.base();
		server.route("/test/echo", r -> Reply.json(r.json));
		server.route("/test/slow", r -> {
			Thread.sleep(500);
			return Reply.json(r.json);
		});
		server.route("/test/xml", r -> Reply.xml("<Response><Result>" + r.param("Result") + "</Result><Notice>"
				+ r.param("Notice") + "</Notice><Name>" + r.param("Name") + "</Name></Response>"));
	}

	private class Recorder<T> extends HttpManager.ResultCallback<T> {
		T response;

		@Override
		public void onBefore(Request request) {
			events.add("before");
		}

		@Override
		public void onError(Request request, Exception e) {
			events.add("error");
		}

		@Override
		public void onResponse(T response) {
			this.response = response;
			events.add(Looper.myLooper() == Looper.getMainLooper() ? "response on main" : "response off main");
		}

		@Override
		public void onAfter() {
			events.add("after");
		}
	}

	@Test
	public void postAsyncParsesTheReplyIntoTheCallbacksFullTypeOnTheMainThread() throws Exception {
		Recorder<Response<List<Map<String, String>>>> callback = new Recorder<Response<List<Map<String, String>>>>() {
		};
		HttpManager.postAsync(base + "/test/echo", "{\"success\":true,\"data\":[{\"mid\":7}]}", callback);
		waitFor("the reply", () -> events.contains("after"));

		assertEquals("[before, response on main, after]", events.toString());
		assertTrue(callback.response.isSuccess());
		String mid = callback.response.getData().get(0).get("mid");
		assertEquals("7", mid);
	}

	@Test
	public void aFailedRequestCallsOnErrorAndACancelledTagCallsNothing() throws Exception {
		HttpManager.getAsync(base + "/test/nothing-here", new Recorder<Map<String, String>>() {
		});
		waitFor("the error", () -> events.contains("after"));
		assertEquals("[before, error, after]", events.toString());

		events.clear();
		HttpManager.postAsync(base + "/test/slow", "{}", new Recorder<Map<String, String>>() {
		}, "like");
		HttpManager.cancelTag("like");
		Thread.sleep(800);
		waitFor("the looper", () -> true);
		assertEquals("[before]", events.toString());
	}

	@Test
	public void aBaseTaskHandsTheJsonReplyOrNullToItsCallBack() throws Exception {
		final List<Object> results = new ArrayList<Object>();
		class EchoTask extends BaseTask<JSONObject> {
			@Override
			public JSONObject doWork(Object... params) throws Exception {
				return new com.evdazo.f3.android.util.Response().execute((String) params[1], (JSONObject) params[2]);
			}
		}
		CallBack callBack = new CallBack() {
			@Override
			public void doCallBack(Object result) {
				results.add(result);
			}
		};
		new EchoTask().execute(callBack, base + "/test/echo", new JSONObject("{\"result\":true}"));
		waitFor("the task", () -> results.size() == 1);
		assertTrue(((JSONObject) results.get(0)).getBoolean("result"));

		new EchoTask().execute(callBack, base + "/test/nothing-here", new JSONObject());
		waitFor("the failed task", () -> results.size() == 2);
		assertNull(results.get(1));
	}

	@Test
	public void aFormPostReadsTheXmlReplyThroughParseXml() throws Exception {
		final String[] nodes = new String[1];
		com.evdazo.f3.android.util.Response response = new com.evdazo.f3.android.util.Response() {
			@Override
			public com.evdazo.f3.android.util.Response parseXML(Document doc) {
				com.evdazo.f3.android.util.Response r = new com.evdazo.f3.android.util.Response();
				getDefaultNode(doc, r);
				nodes[0] = getNodeByTagName(doc, "Name") + "|" + getNodeByTagName(doc, "Missing");
				return r;
			}
		};
		ContentValues cv = new ContentValues();
		cv.put("Result", 1);
		cv.put("Notice", "ok");
		cv.put("Name", "收件箱");
		assertTrue(response.execute(base + "/test/xml", cv).isResult());
		assertEquals("收件箱|", nodes[0]);
		cv.put("Result", 0);
		assertEquals(false, response.execute(base + "/test/xml", cv, 5000).isResult());
	}
}
