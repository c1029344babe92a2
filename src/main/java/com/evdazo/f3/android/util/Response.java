package com.evdazo.f3.android.util;

import android.content.ContentValues;

import com.evdazo.f3.android.util.async_http.AsyncHttpClient;
import com.evdazo.f3.android.util.async_http.RequestParams;
import com.evdazo.f3.android.util.base.StringUtil;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Synchronous posts to the platform server. A form post reads an XML reply, which parseXML turns
 * into a Response (subclasses override it to read their own nodes); JSON and byte posts return
 * the JSON reply.
 */
public class Response {

	/**
	 * The default for form posts and the only timeout for JSON and byte posts.
	 */
	private static final int TIMEOUT = 20 * 1000;

	private boolean result;
	private String notice = "";

	/** The MD5 signature of a JSON request body. */
	public static String getVerify(JSONObject json) {
		return StringUtil.toMD5(json.toString());
	}

	public JSONObject execute(String url, JSONObject json) throws Exception {
		// The body is sent as UTF-8.
		return new JSONObject(post(url, json.toString().getBytes("UTF-8"), "application/json; charset=UTF-8"));
	}

	public JSONObject execute(String url, byte[] data) throws Exception {
		return new JSONObject(post(url, data, "application/octet-stream"));
	}

	public Response execute(String url, ContentValues cv) throws Exception {
		return execute(url, cv, TIMEOUT);
	}

	public Response execute(String url, ContentValues cv, int timeout) throws Exception {
		RequestParams params = new RequestParams();
		// Every value is sent as text; a null value goes as "null".
		for (Map.Entry<String, Object> e : cv.valueSet()) {
			params.put(e.getKey(), String.valueOf(e.getValue()));
		}
		int[] status = new int[1];
		String reply = AsyncHttpClient.execute("POST", url, params, status, timeout);
		// Any status of 300 or above, including redirects, throws instead of being parsed.
		if (status[0] >= 300) {
			throw new IOException("HTTP " + status[0] + " " + url);
		}
		Document doc = null;
		// A reply that is no XML is only logged, and parseXML then gets null.
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(reply.getBytes("UTF-8")));
		} catch (Exception e) {
			LogManager.logEx(e);
		}
		return parseXML(doc);
	}

	/** Reads the reply; null when the server's answer was no XML. */
	public Response parseXML(Document doc) {
		// Builds a new Response rather than filling this one. When doc is null the result is false
		// and the notice is "".
		Response response = new Response();
		if (doc != null) {
			getDefaultNode(doc, response);
		}
		return response;
	}

	/** Fills result (Result 1 or true) and notice from the reply's Result and Notice nodes. */
	public void getDefaultNode(Document doc, Response response) {
		String value = getNodeByTagName(doc, "Result");
		// Only "1" or "true" in any case count as success; a missing Result node gives false.
		response.setResult("1".equals(value) || "true".equalsIgnoreCase(value));
		response.setNotice(getNodeByTagName(doc, "Notice"));
	}

	/** The text of the first node with this name, or "". */
	public String getNodeByTagName(Document doc, String name) {
		NodeList nodes = doc.getElementsByTagName(name);
		if (nodes == null || nodes.getLength() == 0) {
			return "";
		}
		// Only the first match is read. Its text includes any nested nodes and is trimmed.
		return nodes.item(0).getTextContent().trim();
	}

	private static String post(String url, byte[] body, String contentType) throws Exception {
		int[] status = new int[1];
		String reply = AsyncHttpClient.execute(url, body, contentType, status, TIMEOUT);
		if (status[0] >= 300) {
			throw new IOException("HTTP " + status[0] + " " + url);
		}
		return reply;
	}

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}
}
