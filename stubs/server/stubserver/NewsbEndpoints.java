/*
 * Part of the stand-in platform server (see StubServer): newsb, the NewsB categories, their
 * carousels, their paged article lists and the articles.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class NewsbEndpoints {

	static void register(final StubServer server) {
		server.route("/newsb/GetCatagory", r -> {
			if (!FrameworkEndpoints.ECID.equals(r.param("ecid"))) {
				return error("unknown ecid");
			}
			int moduleType = r.intParam("ModuleType", -1);
			JsonArray list = new JsonArray();
			for (JsonElement e : newsb(server).getAsJsonArray("categories")) {
				JsonObject c = e.getAsJsonObject();
				if (c.get("moduletype").getAsInt() == moduleType) {
					JsonObject item = new JsonObject();
					item.add("categoryid", c.get("categoryid"));
					item.add("categoryname", c.get("categoryname"));
					list.add(item);
				}
			}
			return Reply.json(ok(list));
		});
		server.route("/newsb/GetCarousel", r -> {
			if (!FrameworkEndpoints.ECID.equals(r.param("ecid"))) {
				return error("unknown ecid");
			}
			JsonArray list = new JsonArray();
			for (JsonObject a : articles(server, r.intParam("categoryid", -1))) {
				if (a.has("carousel") && a.get("carousel").getAsBoolean()) {
					list.add(item(server, a));
				}
			}
			return Reply.json(ok(list));
		});
		server.route("/newsb/GetNewsListByPage", r -> {
			int size = r.intParam("size", 0);
			int page = r.intParam("pageindex", 0);
			if (!FrameworkEndpoints.ECID.equals(r.param("ecid")) || size < 1 || page < 1) {
				return error("wrong request");
			}
			List<JsonObject> all = articles(server, r.intParam("categoryid", -1));
			JsonArray list = new JsonArray();
			for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
				list.add(item(server, all.get(i)));
			}
			JsonObject reply = ok(list);
			reply.addProperty("hasmore", page * size < all.size());
			return Reply.json(reply);
		});
		server.route("/newsb/GetNewsContent", r -> {
			for (JsonElement e : newsb(server).getAsJsonArray("articles")) {
				JsonObject a = e.getAsJsonObject();
				if (a.get("articleid").getAsString().equals(r.param("articleid"))) {
					JsonObject reply = new JsonObject();
					reply.addProperty("result", true);
					for (String key : new String[] { "articleid", "title", "addtime", "content" }) {
						reply.add(key, a.get(key));
					}
					reply.addProperty("shareurl", server.base() + "/newsb/share/" + a.get("articleid").getAsString());
					return Reply.json(reply);
				}
			}
			return error("no such article");
		});
		server.route("/newsb/share/", r -> {
			for (JsonElement e : newsb(server).getAsJsonArray("articles")) {
				JsonObject a = e.getAsJsonObject();
				if (r.path.endsWith("/" + a.get("articleid").getAsString())) {
					return Reply.html("<html><body><h3>" + a.get("title").getAsString() + "</h3>"
							+ a.get("content").getAsString() + "</body></html>");
				}
			}
			return Reply.text(404, "no such article");
		});
	}

	private static JsonObject newsb(StubServer server) {
		return server.data().getAsJsonObject("newsb");
	}

	/** The category's articles, in the order of the data. */
	private static List<JsonObject> articles(StubServer server, int categoryId) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : newsb(server).getAsJsonArray("articles")) {
			if (e.getAsJsonObject().get("categoryid").getAsInt() == categoryId) {
				list.add(e.getAsJsonObject());
			}
		}
		return list;
	}

	/** An article as the lists show it, with its picture. */
	private static JsonObject item(StubServer server, JsonObject a) {
		JsonObject item = new JsonObject();
		for (String key : new String[] { "articleid", "title", "summary", "addtime" }) {
			item.add(key, a.get(key));
		}
		item.addProperty("imgurl", server.base() + "/img/newsb" + a.get("articleid").getAsString() + ".png");
		return item;
	}

	private static JsonObject ok(JsonArray list) {
		JsonObject reply = new JsonObject();
		reply.addProperty("result", true);
		reply.add("list", list);
		return reply;
	}

	private static Reply error(String message) {
		JsonObject reply = new JsonObject();
		reply.addProperty("result", false);
		reply.addProperty("message", message);
		return Reply.json(reply);
	}
}
