/*
 * Part of the stand-in platform server (see StubServer): FrameworkA, the app config.
 */
package stubserver;

import com.google.gson.JsonObject;

public class FrameworkEndpoints {

	public static final String ECID = "690597";

	static void register(final StubServer server) {
		server.route("/FrameworkA/GetAppConfig", r -> {
			if (!ECID.equals(r.param("ECID"))) {
				return error("unknown ECID");
			}
			JsonObject reply = server.data().getAsJsonObject("app").deepCopy();
			reply.addProperty("Result", 1);
			reply.addProperty("ModuleServer", server.base());
			reply.addProperty("CentralServer", server.base());
			return Reply.json(reply);
		});
	}

	/** The platform's error reply: Result 0 and a notice. */
	static Reply error(String message) {
		JsonObject reply = new JsonObject();
		reply.addProperty("Result", 0);
		reply.addProperty("Message", message);
		return Reply.json(reply);
	}
}
