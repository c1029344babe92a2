package com.evdazo.f3.android.util.async_http;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters: plain values are sent as a form, and files make it a multipart post.
 */
public class RequestParams {

	protected Map<String, String> urlParams = new LinkedHashMap<String, String>();
	protected Map<String, File> fileParams = new LinkedHashMap<String, File>();

	public RequestParams() {
	}

	public void put(String key, String value) {
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	public void put(String key, File file) throws FileNotFoundException {
		if (file == null || !file.exists()) {
			throw new FileNotFoundException(String.valueOf(file));
		}
		fileParams.put(key, file);
	}

	public boolean hasFiles() {
		return !fileParams.isEmpty();
	}

	public String getContentType() {
		return "application/x-www-form-urlencoded; charset=UTF-8";
	}

	/** The body of a post without files. */
	public byte[] getBody() throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : urlParams.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		return sb.toString().getBytes("UTF-8");
	}

	@Override
	public String toString() {
		try {
			return new String(getBody(), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
