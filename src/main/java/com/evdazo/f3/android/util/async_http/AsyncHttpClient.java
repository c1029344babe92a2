package com.evdazo.f3.android.util.async_http;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs HTTP requests on a worker pool and reports to an AsyncHttpResponseHandler on the main
 * thread.
 */
public class AsyncHttpClient {

	private static final ExecutorService pool = Executors.newCachedThreadPool();

	private int timeout = 20 * 1000;

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void get(String url, AsyncHttpResponseHandler handler) {
		send("GET", url, null, handler);
	}

	public void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		send("POST", url, params, handler);
	}

	/** Posts a ready body, such as JSON, with its content type. */
	public void post(String url, byte[] body, String contentType, AsyncHttpResponseHandler handler) {
		send("POST", url, new RawParams(body, contentType), handler);
	}

	private void send(final String method, final String url, final RequestParams params,
			final AsyncHttpResponseHandler handler) {
		if (handler != null) {
			handler.sendStart();
		}
		pool.execute(new Runnable() {
			public void run() {
				int[] status = new int[1];
				String content = null;
				Throwable error = null;
				try {
					content = execute(method, url, params, status, timeout);
					if (status[0] >= 300) {
						error = new IOException("HTTP " + status[0]);
					}
				} catch (Throwable e) {
					error = e;
				}
				if (handler != null) {
					handler.sendResult(status[0], content, error);
				}
			}
		});
	}

	/**
	 * Sends one request and returns the reply body; status[0] gets the HTTP status. Used by the
	 * synchronous clients as well.
	 */
	public static String execute(String method, String url, RequestParams params, int[] status,
			int timeout) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		conn.setRequestMethod(method);
		try {
			if (params != null && "POST".equals(method)) {
				conn.setDoOutput(true);
				if (params.hasFiles()) {
					String boundary = "----f3boundary" + System.currentTimeMillis();
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
					writeMultipart(conn.getOutputStream(), params, boundary);
				} else {
					conn.setRequestProperty("Content-Type", params.getContentType());
					OutputStream out = conn.getOutputStream();
					out.write(params.getBody());
					out.close();
				}
			}
			status[0] = conn.getResponseCode();
			InputStream in = status[0] >= 400 ? conn.getErrorStream() : conn.getInputStream();
			return in == null ? null : readAll(in);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		} finally {
			conn.disconnect();
		}
	}

	/** Sends one ready body, such as JSON or bytes, with its content type; see execute above. */
	public static String execute(String url, byte[] body, String contentType, int[] status, int timeout)
			throws IOException {
		return execute("POST", url, new RawParams(body, contentType), status, timeout);
	}

	private static void writeMultipart(OutputStream os, RequestParams params, String boundary)
			throws IOException {
		DataOutputStream out = new DataOutputStream(os);
		for (Map.Entry<String, String> e : params.urlParams.entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"\r\n\r\n").getBytes("UTF-8"));
			out.write(e.getValue().getBytes("UTF-8"));
			out.write("\r\n".getBytes("UTF-8"));
		}
		for (Map.Entry<String, File> e : params.fileParams.entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"; filename=\"" + e.getValue().getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			FileInputStream in = new FileInputStream(e.getValue());
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
	}

	public static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		in.close();
		return bos.toString("UTF-8");
	}

	/** A body that is already encoded. */
	static class RawParams extends RequestParams {
		private byte[] body;
		private String contentType;

		RawParams(byte[] body, String contentType) {
			this.body = body;
			this.contentType = contentType;
		}

		@Override
		public String getContentType() {
			return contentType;
		}

		@Override
		public byte[] getBody() {
			return body;
		}
	}

	/** The object that sends the requests; this client sends them itself. */
	public AsyncHttpClient getHttpClient() {
		return this;
	}
}
