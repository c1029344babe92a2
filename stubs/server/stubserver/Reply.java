/*
 * Part of the stand-in platform server (see StubServer): one reply.
 */
package stubserver;

import com.google.gson.JsonElement;

import java.util.LinkedHashMap;
import java.util.Map;

public class Reply {

	public final int status;
	public final String contentType;
	public final byte[] body;
	public final Map<String, String> headers = new LinkedHashMap<String, String>();

	public Reply(int status, String contentType, byte[] body) {
		this.status = status;
		this.contentType = contentType;
		this.body = body;
	}

	public static Reply json(JsonElement json) {
		return text(200, "application/json; charset=utf-8", json.toString());
	}

	public static Reply xml(String xml) {
		return text(200, "text/xml; charset=utf-8", xml);
	}

	public static Reply html(String html) {
		return text(200, "text/html; charset=utf-8", html);
	}

	public static Reply text(int status, String text) {
		return text(status, "text/plain; charset=utf-8", text);
	}

	public static Reply png(byte[] png) {
		return new Reply(200, "image/png", png);
	}

	public static Reply redirect(String location) {
		Reply reply = new Reply(302, "text/plain", new byte[0]);
		reply.headers.put("Location", location);
		return reply;
	}

	private static Reply text(int status, String type, String text) {
		try {
			return new Reply(status, type, text.getBytes("UTF-8"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
