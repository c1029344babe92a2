/*
 * Part of the stand-in platform server (see StubServer): the users. FrameworkA LoginAuthorize
 * checks a phone number and password against them; the user centre's point actions keep each
 * user's points ("Point") and the day of the last share per point type ("Shared"), and award a
 * platform's share points once a day (types 5 Weibo, 6 WeChat chat, 7 Moments, 10 QQ).
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;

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
		server.route("/app/point!getPoint.action", r -> {
			JsonObject user = pointUser(server, r);
			if (user == null) {
				return Reply.json(pointReply(false, "用户不存在"));
			}
			JsonObject points = server.data().getAsJsonObject("personalcentre").getAsJsonObject("sharePoints");
			JsonObject bean = new JsonObject();
			String[] names = { "WeiBo", "WeiXin", "WeiXinFriends", "Qq" };
			String[] types = { "5", "6", "7", "10" };
			for (int i = 0; i < names.length; i++) {
				bean.add("share" + names[i] + "PointNum", points.get(types[i]));
				bean.addProperty("isTodayShare" + names[i], sharedToday(user, types[i]) ? 1 : 0);
			}
			bean.add("point", user.get("Point"));
			JsonObject reply = pointReply(true, "");
			reply.add("bean", bean);
			return Reply.json(reply);
		});
		server.route("/app/point!updatePoint.action", r -> {
			JsonObject user = pointUser(server, r);
			String type = r.param("pointType", "");
			JsonElement points = server.data().getAsJsonObject("personalcentre").getAsJsonObject("sharePoints").get(type);
			if (user == null || points == null) {
				return Reply.json(pointReply(false, user == null ? "用户不存在" : "未知的分享类型"));
			}
			if (sharedToday(user, type)) {
				return Reply.json(pointReply(false, "今天已分享过，不再加积分"));
			}
			if (!user.has("Shared")) {
				user.add("Shared", new JsonObject());
			}
			user.getAsJsonObject("Shared").addProperty(type, LocalDate.now().toString());
			user.addProperty("Point", user.get("Point").getAsInt() + points.getAsInt());
			return Reply.json(pointReply(true, "分享成功，积分+" + points.getAsString()));
		});
	}

	/** The user a point request names by ECID, userId and msisdn, or null. */
	private static JsonObject pointUser(StubServer server, Request r) {
		JsonObject user = find(server, "UserId", r.param("userId", ""));
		if (!FrameworkEndpoints.ECID.equals(r.param("ECID")) || user == null
				|| !user.get("Msisdn").getAsString().equals(r.param("msisdn"))) {
			return null;
		}
		return user;
	}

	private static boolean sharedToday(JsonObject user, String type) {
		return user.has("Shared") && user.getAsJsonObject("Shared").has(type)
				&& LocalDate.now().toString().equals(user.getAsJsonObject("Shared").get(type).getAsString());
	}

	/** The user centre's reply: success, its code (1 done, 0 refused) and a notice. */
	private static JsonObject pointReply(boolean success, String notice) {
		JsonObject reply = new JsonObject();
		reply.addProperty("success", success);
		reply.addProperty("code", success ? 1 : 0);
		reply.addProperty("notice", notice);
		return reply;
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
