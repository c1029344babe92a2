/*
 * Part of the stand-in platform server (see StubServer): posting SNSC topics. publishmessage
 * stores a topic with its pictures, voice clip or product (one of the shop's products) and answers
 * its mid and addresses; CheckPublishStatus answers which of a client's topics it holds;
 * GetUserRelations lists the circle's users one may @. Uploaded files are kept, base64, in
 * "snsc"."files" and served under /snsc/file/.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;

public class SnscPublishEndpoints {

	static void register(final StubServer server) {
		server.route(SnscEndpoints.API + "publishmessage", r -> {
			JsonObject circle = SnscEndpoints.circle(server, r);
			int uid = r.intParam("uid", 0);
			if (circle == null || SnscEndpoints.member(server, circle.get("cid").getAsInt(), uid) == null) {
				return SnscEndpoints.error("圈子或用户不存在");
			}
			int type = r.intParam("type", -1);
			String content = r.param("content", "");
			String timestamp = r.param("clientTimestamp", "");
			JsonObject goods = SnscEndpoints.find(server.data().getAsJsonObject("ecb").getAsJsonArray("products"),
					"productid", r.intParam("productId", 0));
			boolean ok = type == 0 ? !content.isEmpty() || r.param("image0") != null
					: type == 1 ? !r.param("voice", "").isEmpty() : type == 3 && goods != null;
			if (!ok || timestamp.isEmpty()) {
				return SnscEndpoints.error("参数错误");
			}
			String at = r.param("touserids", "");
			for (String id : at.isEmpty() ? new String[0] : at.split(",")) {
				if (SnscEndpoints.member(server, circle.get("cid").getAsInt(), Integer.parseInt(id)) == null) {
					return SnscEndpoints.error("@的用户不在圈子中");
				}
			}
			JsonArray topics = SnscEndpoints.snsc(server).getAsJsonArray("topics");
			int mid = 0;
			for (JsonElement e : topics) {
				mid = Math.max(mid, e.getAsJsonObject().get("mid").getAsInt());
			}
			mid++;
			JsonObject t = new JsonObject();
			t.addProperty("mid", mid);
			t.add("cid", circle.get("cid"));
			t.addProperty("uid", uid);
			t.addProperty("type", type);
			t.addProperty("mcontent", content);
			t.addProperty("addtime", System.currentTimeMillis() / 1000);
			t.addProperty("istop", 0);
			t.addProperty("state", 0);
			t.addProperty("phoneModel", r.param("UA", ""));
			t.addProperty("clientTimestamp", timestamp);
			t.addProperty("at_list", at);
			JsonArray images = new JsonArray();
			for (int i = 0; type == 0 && r.param("image" + i) != null; i++) {
				images.add(store(server, mid + "_" + i + ".jpg", r.param("image" + i)));
			}
			t.add("imgurl", images);
			if (type == 1) {
				t.addProperty("voice_url", store(server, mid + ".amr", r.param("voice")));
				t.addProperty("voice_duration", r.intParam("voiceDuration", 0));
				t.addProperty("voice_size", r.intParam("voiceSize", 0));
			} else if (type == 3) {
				t.add("product_id", goods.get("productid"));
				t.add("product_name", goods.get("productName"));
				t.add("product_price", goods.get("salesPrice"));
				t.add("product_imgurl", goods.get("imgUrl"));
			}
			for (String key : new String[] { "thumbups", "comments", "shares" }) {
				t.add(key, new JsonArray());
			}
			topics.add(t);
			return SnscEndpoints.ok(published(server, t));
		});

		server.route(SnscEndpoints.API + "CheckPublishStatus", r -> {
			if (!FrameworkEndpoints.ECID.equals(r.param("ecid")) || !r.jsonObject().has("info")) {
				return SnscEndpoints.error("参数错误");
			}
			JsonObject data = new JsonObject();
			for (JsonElement e : r.jsonObject().getAsJsonArray("info")) {
				String key = e.getAsJsonObject().get("uid").getAsInt() + "_"
						+ e.getAsJsonObject().get("clientTimestamp").getAsString();
				for (JsonElement topic : SnscEndpoints.snsc(server).getAsJsonArray("topics")) {
					JsonObject t = topic.getAsJsonObject();
					if (t.has("clientTimestamp") && key.equals(t.get("uid").getAsInt() + "_" + t.get("clientTimestamp").getAsString())
							&& t.get("state").getAsInt() == 0) {
						data.add(key, published(server, t));
					}
				}
			}
			return SnscEndpoints.ok(data);
		});

		server.route("/snsc/api/GetUserRelations", r -> {
			JsonObject circle = SnscEndpoints.circle(server, r);
			int uid = r.intParam("uid", 0);
			if (circle == null || SnscEndpoints.member(server, circle.get("cid").getAsInt(), uid) == null) {
				return SnscEndpoints.error("圈子或用户不存在");
			}
			JsonArray list = new JsonArray();
			for (JsonElement e : circle.getAsJsonArray("members")) {
				int member = e.getAsJsonObject().get("uid").getAsInt();
				if (member != uid) {
					JsonObject user = new JsonObject();
					user.addProperty("userId", String.valueOf(member));
					user.add("userName", SnscEndpoints.user(server, member).get("Name"));
					list.add(user);
				}
			}
			return SnscEndpoints.ok(list);
		});

		server.route("/snsc/file/", r -> {
			String name = r.path.substring("/snsc/file/".length());
			JsonObject files = SnscEndpoints.snsc(server).getAsJsonObject("files");
			if (!files.has(name)) {
				return Reply.text(404, "no such file");
			}
			return new Reply(200, name.endsWith(".amr") ? "audio/amr" : "image/jpeg",
					Base64.getDecoder().decode(files.get(name).getAsString()));
		});
	}

	/** Keeps an uploaded file; returns its address. */
	static String store(StubServer server, String name, String base64) {
		Base64.getDecoder().decode(base64);
		SnscEndpoints.snsc(server).getAsJsonObject("files").addProperty(name, base64);
		return server.base() + "/snsc/file/" + name;
	}

	/** What a client learns of its published topic. */
	static JsonObject published(StubServer server, JsonObject t) {
		JsonObject data = new JsonObject();
		data.add("mid", t.get("mid"));
		data.addProperty("topicUrl", server.base() + "/snsc/topic/" + t.get("mid").getAsInt());
		StringBuilder images = new StringBuilder();
		for (JsonElement e : t.getAsJsonArray("imgurl")) {
			images.append(images.length() == 0 ? "" : ",").append(e.getAsString());
		}
		data.addProperty("imgurl", images.toString());
		data.addProperty("voiceurl", t.has("voice_url") ? t.get("voice_url").getAsString() : "");
		data.add("phoneModel", t.get("phoneModel"));
		return data;
	}
}
