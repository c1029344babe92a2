/*
 * Part of the stand-in platform server (see StubServer): one parsed request, with its query,
 * form, multipart and JSON parameters.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class Request {

	public final String method;
	public final String path;
	public final byte[] body;
	public final Map<String, String> params = new LinkedHashMap<String, String>();
	public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	public final Map<String, String> fileNames = new LinkedHashMap<String, String>();
	public JsonElement json;

	Request(HttpExchange exchange) throws Exception {
		method = exchange.getRequestMethod();
		path = exchange.getRequestURI().getPath();
		body = StubServer.readAll(exchange.getRequestBody());
		parseForm(exchange.getRequestURI().getRawQuery());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		type = type == null ? "" : type;
		String text = new String(body, "UTF-8");
		if (type.startsWith("multipart/form-data")) {
			parseMultipart(type.substring(type.indexOf("boundary=") + 9));
		} else if (type.startsWith("application/x-www-form-urlencoded")) {
			parseForm(text);
		} else if (text.trim().startsWith("{") || text.trim().startsWith("[")) {
			json = JsonParser.parseString(text);
			if (json.isJsonObject()) {
				for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
					if (e.getValue().isJsonPrimitive()) {
						params.put(e.getKey(), e.getValue().getAsString());
					}
				}
			}
		}
	}

	/** A parameter from the query, the form or the JSON body, its name matched without case. */
	public String param(String name) {
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (e.getKey().equalsIgnoreCase(name)) {
				return e.getValue();
			}
		}
		return null;
	}

	public String param(String name, String def) {
		String value = param(name);
		return value == null ? def : value;
	}

	public int intParam(String name, int def) {
		try {
			return Integer.parseInt(param(name).trim());
		} catch (Exception e) {
			return def;
		}
	}

	public JsonObject jsonObject() {
		return json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
	}

	private void parseForm(String text) throws Exception {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			} else if (!pair.isEmpty()) {
				params.put(URLDecoder.decode(pair, "UTF-8"), "");
			}
		}
	}

	private void parseMultipart(String boundary) throws Exception {
		String raw = new String(body, "ISO-8859-1");
		for (String part : raw.split("--" + boundary)) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String head = part.substring(0, split);
			String content = part.substring(split + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			String name = attribute(head, "name");
			String fileName = attribute(head, "filename");
			if (name == null) {
				continue;
			}
			if (fileName != null) {
				files.put(name, content.getBytes("ISO-8859-1"));
				fileNames.put(name, fileName);
			} else {
				params.put(name, new String(content.getBytes("ISO-8859-1"), "UTF-8"));
			}
		}
	}

	private static String attribute(String head, String key) {
		int at = head.indexOf(" " + key + "=\"");
		if (at < 0) {
			at = head.indexOf(";" + key + "=\"");
		}
		if (at < 0) {
			return null;
		}
		int start = at + key.length() + 3;
		return head.substring(start, head.indexOf('"', start));
	}
}
