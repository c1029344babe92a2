/*
 * Part of the stand-in platform server (see StubServer): SNSC, a topic's details. The topic by its
 * mid, its comments, likes and shares (each paged from its cursor, newest first), and commenting.
 * Its state is the topics of the "snsc" member of data.json, as SnscEndpoints keeps them.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

public class SnscDetailsEndpoints {

	/** A stored comment, like or share as the app reads it. */
	interface Item {
		JsonObject of(JsonObject stored, int id, JsonObject user);
	}

	static void register(final StubServer server) {
		server.route(SnscEndpoints.API + "MessagesInfoByMid", r -> {
			JsonObject t = SnscEndpoints.find(SnscEndpoints.snsc(server).getAsJsonArray("topics"), "mid",
					r.intParam("mid", -1));
			if (!FrameworkEndpoints.ECID.equals(r.param("ecid")) || t == null || t.get("state").getAsInt() != 0) {
				return SnscEndpoints.error("话题不存在");
			}
			JsonObject circle = SnscEndpoints.find(SnscEndpoints.snsc(server).getAsJsonArray("circles"), "cid",
					t.get("cid").getAsInt());
			return SnscEndpoints.ok(SnscEndpoints.topic(server, circle, t, 0));
		});

		server.route(SnscEndpoints.API + "GetMessageComments", r -> page(server, r, "comments", "mcid", "curmsgid",
				"msgcomtsInfo", (c, id, user) -> {
					JsonObject e = person(c, id, user, "mcid", "uname", "headphoto");
					e.add("msisdn", user.get("Msisdn"));
					e.addProperty("comments", c.get("comments").getAsString());
					e.addProperty("parentid", c.has("parentid") ? c.get("parentid").getAsString() : "0");
					int to = c.has("touserid") ? c.get("touserid").getAsInt() : 0;
					e.addProperty("touserid", String.valueOf(to));
					JsonObject toUser = SnscEndpoints.user(server, to);
					if (toUser != null) {
						e.add("tousername", toUser.get("Name"));
					}
					return e;
				}));

		server.route(SnscEndpoints.API + "GetMessageThumbup", r -> page(server, r, "thumbups", null, "curmsgid",
				"msgthumbup", (l, id, user) -> {
					JsonObject e = person(l, id, user, "mcid", "uname", "headphoto");
					e.add("msisdn", user.get("Msisdn"));
					e.addProperty("mid", r.param("mid"));
					return e;
				}));

		server.route(SnscEndpoints.API + "GetMessageShareInfo", r -> page(server, r, "shares", "sid", "cursid",
				"msgshareInfo", (s, id, user) -> person(s, id, user, "sid", "username", "userphoto")));

		server.route(SnscEndpoints.API + "MessageComments", r -> {
			JsonObject t = SnscEndpoints.topicOf(server, r);
			int uid = r.intParam("uid", 0);
			String content = r.param("content", "").trim();
			int parent = r.intParam("parentid", -1);
			if (!FrameworkEndpoints.ECID.equals(r.param("ecid")) || t == null
					|| SnscEndpoints.member(server, t.get("cid").getAsInt(), uid) == null || content.isEmpty()
					|| (parent != 0 && SnscEndpoints.find(t.getAsJsonArray("comments"), "mcid", parent) == null)) {
				return SnscEndpoints.error("评论失败");
			}
			int mcid = 0;
			for (JsonElement e : SnscEndpoints.snsc(server).getAsJsonArray("topics")) {
				for (JsonElement c : e.getAsJsonObject().getAsJsonArray("comments")) {
					mcid = Math.max(mcid, c.getAsJsonObject().get("mcid").getAsInt());
				}
			}
			JsonObject comment = new JsonObject();
			comment.addProperty("mcid", ++mcid);
			comment.addProperty("uid", uid);
			comment.addProperty("comments", content);
			comment.addProperty("parentid", parent);
			comment.addProperty("touserid", r.intParam("touserid", 0));
			comment.addProperty("addtime", System.currentTimeMillis() / 1000);
			comment.addProperty("isread", false);
			t.getAsJsonArray("comments").add(comment);
			if (content.contains("&已解决&")) {
				t.addProperty("isDeal", 1);
			}
			return SnscEndpoints.ok(new JsonPrimitive(String.valueOf(mcid)));
		});
	}

	/** The id, the writer's name and photo under the given keys, and the time of a stored item. */
	private static JsonObject person(JsonObject stored, int id, JsonObject user, String idKey, String nameKey,
			String photoKey) {
		JsonObject e = new JsonObject();
		e.addProperty(idKey, String.valueOf(id));
		e.addProperty("uid", stored.get("uid").getAsString());
		e.add(nameKey, user.get("Name"));
		e.add(photoKey, user.get("Photo"));
		e.addProperty("addtime", stored.get("addtime").getAsLong());
		return e;
	}

	/**
	 * One page of a topic's comments, likes or shares, newest first: those whose id is below the
	 * cursor ("0" the newest), at most pagesize. A like's id is its place in the topic's likes.
	 */
	private static Reply page(StubServer server, Request r, String kind, String idKey, String cursorKey,
			String listKey, Item item) {
		JsonObject t = SnscEndpoints.topicOf(server, r);
		int cursor = r.intParam(cursorKey, -1);
		int size = r.intParam("pagesize", 0);
		if (!FrameworkEndpoints.ECID.equals(r.param("ecid")) || t == null || cursor < 0 || size <= 0) {
			return SnscEndpoints.error("参数错误");
		}
		JsonArray stored = t.getAsJsonArray(kind);
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = stored.size() - 1; i >= 0; i--) {
			int id = idKey == null ? i + 1 : stored.get(i).getAsJsonObject().get(idKey).getAsInt();
			if (cursor == 0 || id < cursor) {
				ids.add(id);
			}
		}
		ids.sort((a, b) -> b - a);
		JsonArray list = new JsonArray();
		int min = cursor;
		for (int id : ids.subList(0, Math.min(size, ids.size()))) {
			JsonObject s = idKey == null ? stored.get(id - 1).getAsJsonObject()
					: SnscEndpoints.find(stored, idKey, id);
			list.add(item.of(s, id, SnscEndpoints.user(server, s.get("uid").getAsInt())));
			min = id;
		}
		JsonObject data = new JsonObject();
		data.addProperty("minmcid", String.valueOf(min));
		data.addProperty("hasmore", ids.size() > size);
		data.add(listKey, list);
		return SnscEndpoints.ok(data);
	}
}
