/*
 * Part of the stand-in platform server (see StubServer): SNSC, the social circle. Its state is
 * the "snsc" member of data.json: circles with their members and roles, topics with their likes,
 * comments and shares, reports, and the circle users who are not in personalcentre.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

public class SnscEndpoints {

	static final String API = "/SNSC/api/";

	static void register(final StubServer server) {
		server.route(API + "MessagesInfo", r -> {
			JsonObject circle = circle(server, r);
			int uid = r.intParam("uid", 0);
			if (circle == null || uid <= 0) {
				return error("圈子或用户不存在");
			}
			int cursor = r.intParam("curmsgid", -1);
			int size = r.intParam("pagesize", 0);
			String isNew = r.param("isnew", "");
			if (cursor < 0 || size <= 0) {
				return error("参数错误");
			}
			List<JsonObject> page = new ArrayList<JsonObject>();
			List<JsonObject> older = new ArrayList<JsonObject>();
			if ("all".equals(isNew)) {
				for (JsonObject t : topics(server, circle)) {
					if (t.get("istop").getAsInt() == 1) {
						page.add(t);
					}
				}
			}
			for (JsonObject t : topics(server, circle)) {
				int mid = t.get("mid").getAsInt();
				boolean pinned = t.get("istop").getAsInt() == 1;
				if ("all".equals(isNew) ? !pinned : "new".equals(isNew) ? mid > cursor : !pinned && mid < cursor) {
					(page.size() < size ? page : older).add(t);
				}
			}
			int min = 0;
			JsonArray list = new JsonArray();
			for (JsonObject t : page) {
				list.add(topic(server, circle, t, uid));
				if (t.get("istop").getAsInt() == 0) {
					min = t.get("mid").getAsInt();
				}
			}
			JsonObject data = new JsonObject();
			data.addProperty("minmsgid", String.valueOf(min));
			data.addProperty("hasmore", !"new".equals(isNew) && !older.isEmpty());
			data.add("snsList", list);
			return ok(data);
		});

		server.route(API + "MessageUpdateCountInfo", r -> {
			JsonObject circle = circle(server, r);
			int uid = r.intParam("uid", 0);
			int max = r.intParam("mid", -1);
			if (circle == null || uid <= 0 || max < 0) {
				return error("参数错误");
			}
			int count = 0;
			for (JsonObject t : topics(server, circle)) {
				if (t.get("mid").getAsInt() > max) {
					count++;
				}
			}
			int unread = 0;
			for (JsonObject m : aboutMe(server, circle, uid)) {
				if (!m.get("isread").getAsBoolean()) {
					unread++;
				}
			}
			JsonObject data = new JsonObject();
			data.addProperty("pollTime", snsc(server).get("pollTime").getAsInt());
			data.addProperty("updateCount", count);
			data.addProperty("aboutMeCount", unread);
			return result(data);
		});

		server.route(API + "MessageInfoUpdate", r -> {
			if (!FrameworkEndpoints.ECID.equals(r.param("ecid")) || !r.jsonObject().has("info")) {
				return error("参数错误");
			}
			JsonArray infos = new JsonArray();
			for (JsonElement e : r.jsonObject().getAsJsonArray("info")) {
				int mid = e.getAsJsonObject().get("mid").getAsInt();
				JsonObject t = find(snsc(server).getAsJsonArray("topics"), "mid", mid);
				if (t == null) {
					continue; // a mid it never gave (a topic still being posted): nothing to tell of it
				}
				JsonObject info = new JsonObject();
				info.addProperty("mid", String.valueOf(mid));
				info.addProperty("state", t.get("state").getAsInt());
				info.add("istop", t.get("istop"));
				info.addProperty("thumbup", t.getAsJsonArray("thumbups").size());
				info.addProperty("comscount", t.getAsJsonArray("comments").size());
				info.addProperty("sharecount", t.getAsJsonArray("shares").size());
				infos.add(info);
			}
			JsonObject data = new JsonObject();
			data.add("mInfo", infos);
			return result(data);
		});

		server.route(API + "MessageThumbup", r -> {
			JsonObject t = topicOf(server, r);
			int uid = r.intParam("uid", 0);
			if (t == null || member(server, t.get("cid").getAsInt(), uid) == null) {
				return error("话题不存在或用户不在圈子中");
			}
			JsonArray likes = t.getAsJsonArray("thumbups");
			JsonObject like = find(likes, "uid", uid);
			boolean liked = like == null;
			if (!liked) {
				likes.remove(like);
			} else {
				like = new JsonObject();
				like.addProperty("uid", uid);
				like.addProperty("addtime", System.currentTimeMillis() / 1000);
				like.addProperty("isread", false);
				likes.add(like);
			}
			JsonObject data = new JsonObject();
			data.addProperty("isthumbup", liked ? "1" : "0");
			data.addProperty("thumbup", String.valueOf(likes.size()));
			return ok(data);
		});

		server.route(API + "MessageShare", r -> {
			JsonObject t = topicOf(server, r);
			int uid = r.intParam("uid", 0);
			if (t == null || member(server, t.get("cid").getAsInt(), uid) == null) {
				return error("话题不存在或用户不在圈子中");
			}
			JsonArray shares = t.getAsJsonArray("shares");
			JsonObject share = new JsonObject();
			share.addProperty("sid", shares.size() + 1);
			share.addProperty("uid", uid);
			share.addProperty("addtime", System.currentTimeMillis() / 1000);
			shares.add(share);
			JsonObject data = new JsonObject();
			data.addProperty("allShareCount", String.valueOf(shares.size()));
			return ok(data);
		});

		server.route(API + "MessageDelete", r -> {
			JsonObject t = topicOf(server, r);
			int uid = r.intParam("uid", 0);
			if (t == null) {
				return error("话题不存在");
			}
			if (t.get("uid").getAsInt() != uid && role(server, t.get("cid").getAsInt(), uid) != 2) {
				return error("无权删除该话题");
			}
			t.addProperty("state", 1);
			return ok(null);
		});

		server.route(API + "MessageTop", r -> {
			JsonObject t = topicOf(server, r);
			String istop = r.param("istop", "");
			if (t == null || !("0".equals(istop) || "1".equals(istop))) {
				return error("参数错误");
			}
			if (role(server, t.get("cid").getAsInt(), r.intParam("uid", 0)) != 2) {
				return error("只有管理员可以置顶");
			}
			t.addProperty("istop", Integer.parseInt(istop));
			return ok(null);
		});

		server.route(API + "MessageReport", r -> {
			JsonObject t = topicOf(server, r);
			int uid = r.intParam("uid", 0);
			if (t == null || member(server, t.get("cid").getAsInt(), uid) == null
					|| r.param("reason", "").isEmpty()) {
				return error("参数错误");
			}
			JsonObject report = new JsonObject();
			report.add("mid", t.get("mid"));
			report.addProperty("uid", uid);
			report.addProperty("reason", r.param("reason"));
			report.addProperty("content", r.param("content", ""));
			snsc(server).getAsJsonArray("reports").add(report);
			return ok(null);
		});

		server.route(API + "MessageAboutMe", r -> {
			JsonObject circle = circle(server, r);
			int uid = r.intParam("uid", 0);
			if (circle == null || member(server, circle.get("cid").getAsInt(), uid) == null) {
				return error("圈子或用户不存在");
			}
			JsonArray list = new JsonArray();
			for (JsonObject m : aboutMe(server, circle, uid)) {
				JsonObject msg = new JsonObject();
				JsonObject user = user(server, m.get("uid").getAsInt());
				msg.add("type", m.get("type"));
				msg.addProperty("mid", m.get("mid").getAsString());
				msg.addProperty("uid", m.get("uid").getAsString());
				msg.add("uname", user.get("Name"));
				msg.add("headphoto", user.get("Photo"));
				msg.add("comments", m.get("comments"));
				msg.add("mcontent", m.get("mcontent"));
				msg.addProperty("addtime", m.get("addtime").getAsString());
				list.add(msg);
			}
			return ok(list);
		});

		server.route(API + "MessageCommentsIsRead", r -> {
			JsonObject circle = circle(server, r);
			int uid = r.intParam("uid", 0);
			if (circle == null || member(server, circle.get("cid").getAsInt(), uid) == null) {
				return error("圈子或用户不存在");
			}
			for (JsonObject m : aboutMe(server, circle, uid)) {
				m.get("item").getAsJsonObject().addProperty("isread", true);
			}
			return ok(null);
		});

		server.route(API + "GetCircleMembers", r -> {
			JsonObject circle = circle(server, r);
			if (circle == null) {
				return error("圈子不存在");
			}
			JsonArray list = new JsonArray();
			for (JsonElement e : circle.getAsJsonArray("members")) {
				int uid = e.getAsJsonObject().get("uid").getAsInt();
				JsonObject user = user(server, uid);
				JsonObject member = new JsonObject();
				member.addProperty("uid", uid);
				member.add("uname", user.get("Name"));
				member.add("msisdn", user.get("Msisdn"));
				member.add("headphoto", user.get("Photo"));
				member.add("role", e.getAsJsonObject().get("role"));
				list.add(member);
			}
			return ok(list);
		});

		server.route("/snsc/voice/", r -> new Reply(200, "audio/amr", "#!AMR\n".getBytes("ISO-8859-1")));
		server.route("/snsc/topic/", r -> Reply.html("<html><body>" + r.path + "</body></html>"));
	}

	static JsonObject snsc(StubServer server) {
		return server.data().getAsJsonObject("snsc");
	}

	/** The circle of the request's cid, or null; an api call with another ecid has none. */
	static JsonObject circle(StubServer server, Request r) {
		String ecid = r.param("ecid");
		if (ecid != null && !FrameworkEndpoints.ECID.equals(ecid)) {
			return null;
		}
		return find(snsc(server).getAsJsonArray("circles"), "cid", r.intParam("cid", -1));
	}

	/** The circle's topics that are not deleted, newest first. */
	static List<JsonObject> topics(StubServer server, JsonObject circle) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : snsc(server).getAsJsonArray("topics")) {
			JsonObject t = e.getAsJsonObject();
			if (t.get("cid").equals(circle.get("cid")) && t.get("state").getAsInt() == 0) {
				list.add(t);
			}
		}
		list.sort((a, b) -> b.get("mid").getAsInt() - a.get("mid").getAsInt());
		return list;
	}

	/** The topic of the request's cid and mid that is not deleted, or null. */
	static JsonObject topicOf(StubServer server, Request r) {
		JsonObject t = find(snsc(server).getAsJsonArray("topics"), "mid", r.intParam("mid", -1));
		return t != null && t.get("cid").getAsInt() == r.intParam("cid", -1) && t.get("state").getAsInt() == 0 ? t
				: null;
	}

	/** A topic as the app reads it, seen by uid. */
	static JsonObject topic(StubServer server, JsonObject circle, JsonObject t, int uid) {
		JsonObject e = new JsonObject();
		int author = t.get("uid").getAsInt();
		JsonObject user = user(server, author);
		for (String key : new String[] { "mid", "uid", "type", "mcontent", "istop", "imgurl", "phoneModel", "voice_url",
				"voice_duration", "voice_size", "product_id", "product_name", "product_imgurl", "product_price", "isDeal",
				"at_list" }) {
			if (t.has(key)) {
				e.add(key, t.get(key));
			}
		}
		e.addProperty("addtime", t.get("addtime").getAsString());
		e.add("uname", user.get("Name"));
		e.add("headphoto", user.get("Photo"));
		e.add("msisdn", circle.get("hideMsisdn").getAsInt() == 1 ? null : user.get("Msisdn"));
		e.addProperty("role", role(server, circle.get("cid").getAsInt(), author));
		e.addProperty("thumbup", t.getAsJsonArray("thumbups").size());
		e.addProperty("isthumbup", find(t.getAsJsonArray("thumbups"), "uid", uid) == null ? 0 : 1);
		e.addProperty("comscount", t.getAsJsonArray("comments").size());
		e.addProperty("sharecount", t.getAsJsonArray("shares").size());
		e.addProperty("topicUrl", server.base() + "/snsc/topic/" + t.get("mid").getAsInt());
		return e;
	}

	/**
	 * What others did about uid in the circle, newest first: comments on uid's topics or replies
	 * to uid (type 1), likes of uid's topics (type 2). "item" is the stored comment or like.
	 */
	static List<JsonObject> aboutMe(StubServer server, JsonObject circle, int uid) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject t : topics(server, circle)) {
			boolean mine = t.get("uid").getAsInt() == uid;
			for (String kind : new String[] { "comments", "thumbups" }) {
				for (JsonElement e : t.getAsJsonArray(kind)) {
					JsonObject item = e.getAsJsonObject();
					boolean toMe = mine || (item.has("touserid") && item.get("touserid").getAsInt() == uid);
					if (item.get("uid").getAsInt() != uid && toMe) {
						JsonObject m = new JsonObject();
						m.addProperty("type", "comments".equals(kind) ? 1 : 2);
						m.add("mid", t.get("mid"));
						m.add("uid", item.get("uid"));
						m.add("comments", item.has("comments") ? item.get("comments") : new JsonPrimitive(""));
						m.add("mcontent", t.get("mcontent"));
						m.add("addtime", item.get("addtime"));
						m.add("isread", item.get("isread"));
						m.add("item", item);
						list.add(m);
					}
				}
			}
		}
		list.sort((a, b) -> Long.compare(b.get("addtime").getAsLong(), a.get("addtime").getAsLong()));
		return list;
	}

	static JsonObject member(StubServer server, int cid, int uid) {
		JsonObject circle = find(snsc(server).getAsJsonArray("circles"), "cid", cid);
		return circle == null ? null : find(circle.getAsJsonArray("members"), "uid", uid);
	}

	/** The user's role in the circle: 2 admin, 1 member, 0 none. */
	static int role(StubServer server, int cid, int uid) {
		JsonObject member = member(server, cid, uid);
		return member == null ? 0 : member.get("role").getAsInt();
	}

	/** A user's profile (UserId, Msisdn, Name, Photo) from personalcentre or the circle's own. */
	static JsonObject user(StubServer server, int uid) {
		JsonObject user = PersonalCentreEndpoints.find(server, "UserId", String.valueOf(uid));
		return user != null ? user : find(snsc(server).getAsJsonArray("users"), "UserId", uid);
	}

	static JsonObject find(JsonArray array, String key, int value) {
		for (JsonElement e : array) {
			JsonObject o = e.getAsJsonObject();
			if (o.has(key) && o.get(key).getAsInt() == value) {
				return o;
			}
		}
		return null;
	}

	static Reply ok(JsonElement data) {
		JsonObject reply = new JsonObject();
		reply.addProperty("success", true);
		reply.addProperty("notice", "");
		reply.add("data", data);
		return Reply.json(reply);
	}

	/** The MessageUpdateCountInfo / MessageInfoUpdate form: {"result": true, "data": ...}. */
	static Reply result(JsonElement data) {
		JsonObject reply = new JsonObject();
		reply.addProperty("result", true);
		reply.add("data", data);
		return Reply.json(reply);
	}

	static Reply error(String notice) {
		JsonObject reply = new JsonObject();
		reply.addProperty("success", false);
		reply.addProperty("result", false);
		reply.addProperty("notice", notice);
		return Reply.json(reply);
	}
}
