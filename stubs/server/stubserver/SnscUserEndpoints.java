/*
 * Part of the stand-in platform server (see StubServer): the circle's user centre. getUserInfo
 * gives a user's public profile (the "usercentre" member of data.json adds sex, signature and
 * whether the number is public to the users of personalcentre and snsc); GetMessageInfosByUID
 * pages one user's topics.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class SnscUserEndpoints {

	static void register(final StubServer server) {
		server.route("/app/app_terminal_user!getUserInfo.action", r -> {
			JsonObject user = null;
			for (String part : new String[] { "personalcentre", "snsc" }) {
				for (JsonElement e : server.data().getAsJsonObject(part).getAsJsonArray("users")) {
					if (e.getAsJsonObject().get("Msisdn").getAsString().equals(r.param("Msisdn"))) {
						user = e.getAsJsonObject();
					}
				}
			}
			if (!FrameworkEndpoints.ECID.equals(r.param("ECID")) || !"5".equals(r.param("Platform")) || user == null) {
				return reply(false, "用户不存在", null);
			}
			JsonObject profile = SnscEndpoints.find(server.data().getAsJsonObject("usercentre").getAsJsonArray("profiles"),
					"UserId", user.get("UserId").getAsInt());
			boolean open = profile != null && profile.get("PhonePublic").getAsInt() == 1;
			String msisdn = user.get("Msisdn").getAsString();
			JsonObject bean = new JsonObject();
			bean.add("name", user.get("Name"));
			bean.addProperty("msisdn", open ? msisdn : msisdn.substring(0, 3) + "****" + msisdn.substring(7));
			bean.add("icon", user.get("Photo"));
			bean.addProperty("phonePublic", open ? 1 : 0);
			bean.addProperty("sex", profile == null ? 0 : profile.get("Sex").getAsInt());
			bean.addProperty("signature", profile == null ? "" : profile.get("Signature").getAsString());
			return reply(true, "", bean);
		});

		server.route(SnscEndpoints.API + "GetMessageInfosByUID", r -> {
			int target = r.intParam("targetuid", 0);
			int uid = r.intParam("uid", 0);
			int cursor = r.intParam("curmsgid", -1);
			int size = r.intParam("pagesize", 0);
			if (!FrameworkEndpoints.ECID.equals(r.param("ecid")) || target <= 0 || uid <= 0 || cursor < 0 || size <= 0) {
				return SnscEndpoints.error("参数错误");
			}
			JsonArray list = new JsonArray();
			for (JsonElement e : SnscEndpoints.snsc(server).getAsJsonArray("circles")) {
				for (JsonObject t : SnscEndpoints.topics(server, e.getAsJsonObject())) {
					int mid = t.get("mid").getAsInt();
					if (t.get("uid").getAsInt() == target && (cursor == 0 || mid < cursor) && list.size() < size) {
						list.add(SnscEndpoints.topic(server, e.getAsJsonObject(), t, uid));
					}
				}
			}
			return SnscEndpoints.ok(list);
		});
	}

	static Reply reply(boolean success, String notice, JsonObject data) {
		JsonObject reply = new JsonObject();
		reply.addProperty("success", success);
		reply.addProperty("notice", notice);
		reply.add("data", data);
		return Reply.json(reply);
	}
}
