/*
 * Part of the stand-in platform server (see StubServer): the users. FrameworkA LoginAuthorize
 * checks a phone number and password against them.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class PersonalCentreEndpoints {

	static void register(final StubServer server) {
		server.route("/FrameworkA/LoginAuthorize", r -> {
			if (!FrameworkEndpoints.ECID.equals(r.param("ECID"))) {
				return FrameworkEndpoints.error("unknown ECID");
			}
			JsonObject user = find(server, "Msisdn", r.param("Msisdn"));
			if (user == null || !user.get("Password").getAsString().equals(r.param("Password"))) {
				return FrameworkEndpoints.error("手机号码或密码错误");
			}
			JsonObject reply = new JsonObject();
			reply.addProperty("Result", 1);
			for (String key : new String[] { "UserId", "Msisdn", "Name", "Photo" }) {
				reply.add(key, user.get(key));
			}
			return Reply.json(reply);
		});
	}

	/** The user whose member key has this value, or null. */
	static JsonObject find(StubServer server, String key, String value) {
		for (JsonElement e : server.data().getAsJsonObject("personalcentre").getAsJsonArray("users")) {
			if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}
}
