/*
 * Part of the stand-in platform server (see StubServer): Covera, the cover slides.
 */
package stubserver;

import com.google.gson.JsonObject;

public class CoveraEndpoints {

	static void register(final StubServer server) {
		server.route("/Covera/GetCoverMessage", r -> {
			if (!FrameworkEndpoints.ECID.equals(r.param("ECID"))) {
				return FrameworkEndpoints.error("unknown ECID");
			}
			JsonObject reply = new JsonObject();
			reply.add("info", server.data().getAsJsonObject("covera").get("info").deepCopy());
			return Reply.json(reply);
		});
	}
}
