/*
 * Part of the stand-in platform server (see StubServer): PicA, picture albums by category, with
 * favourite counts. Requests are JSON bodies; replies use the lower-case keys the app reads.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class PicaEndpoints {

	static void register(final StubServer server) {
		server.route("/pica/GetCategory", r -> {
			if (!FrameworkEndpoints.ECID.equals(r.param("ECID"))) {
				return FrameworkEndpoints.error("unknown ECID");
			}
			JsonArray categories = categories(server, r.intParam("ModuleType", -1));
			if (categories.size() == 0) {
				return FrameworkEndpoints.error("unknown ModuleType");
			}
			JsonObject reply = ok();
			reply.add("category", categories);
			return Reply.json(reply);
		});
		server.route("/pica/GetList", r -> {
			int categoryId = r.intParam("categoryid", -1);
			int size = r.intParam("size", 0);
			int page = r.intParam("pageindex", 0);
			if (!FrameworkEndpoints.ECID.equals(r.param("ECID"))) {
				return FrameworkEndpoints.error("unknown ECID");
			}
			if (!hasCategory(server, r.intParam("ModuleType", -1), categoryId) || size < 1 || page < 1) {
				return FrameworkEndpoints.error("bad categoryid, size or pageindex");
			}
			JsonArray all = new JsonArray();
			for (JsonElement album : albums(server)) {
				if (album.getAsJsonObject().get("categoryid").getAsInt() == categoryId) {
					all.add(album);
				}
			}
			JsonArray list = new JsonArray();
			for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
				JsonObject row = all.get(i).getAsJsonObject().deepCopy();
				row.remove("details");
				list.add(row);
			}
			JsonObject reply = ok();
			reply.addProperty("hasmore", page * size < all.size());
			reply.add("list", list);
			return Reply.json(reply);
		});
		server.route("/pica/GetDetailList", r -> {
			JsonObject album = album(server, r.intParam("ModuleType", -1), r.intParam("msgid", -1));
			if (album == null) {
				return FrameworkEndpoints.error("unknown msgid");
			}
			JsonObject reply = ok();
			for (String key : new String[] { "title", "shareurl", "actionurl", "actiontxt", "details" }) {
				if (album.has(key)) {
					reply.add(key, album.get(key).deepCopy());
				}
			}
			return Reply.json(reply);
		});
		server.route("/pica/AddCount", r -> {
			JsonObject album = album(server, r.intParam("ModuleType", -1), r.intParam("msgid", -1));
			if (album == null || r.intParam("type", 0) != 1) {
				return FrameworkEndpoints.error("unknown msgid or type");
			}
			int count = album.get("favoritescount").getAsInt() + 1;
			album.addProperty("favoritescount", count);
			JsonObject reply = ok();
			reply.addProperty("count", count);
			return Reply.json(reply);
		});
		server.route("/pica/page/", r -> {
			String id = r.path.substring(r.path.lastIndexOf('/') + 1);
			for (JsonElement album : albums(server)) {
				if (album.getAsJsonObject().get("msgid").getAsString().equals(id)) {
					return Reply.html("<html><body><h1>" + album.getAsJsonObject().get("title").getAsString()
							+ "</h1></body></html>");
				}
			}
			return Reply.text(404, "no such album: " + id);
		});
	}

	private static JsonObject ok() {
		JsonObject reply = new JsonObject();
		reply.addProperty("result", true);
		return reply;
	}

	private static JsonArray albums(StubServer server) {
		return server.data().getAsJsonObject("pica").getAsJsonArray("albums");
	}

	/** The module type's categories, as the app reads them. */
	private static JsonArray categories(StubServer server, int moduleType) {
		JsonArray result = new JsonArray();
		for (JsonElement e : server.data().getAsJsonObject("pica").getAsJsonArray("categories")) {
			JsonObject category = e.getAsJsonObject();
			if (category.get("moduletype").getAsInt() == moduleType) {
				JsonObject row = category.deepCopy();
				row.remove("moduletype");
				result.add(row);
			}
		}
		return result;
	}

	private static boolean hasCategory(StubServer server, int moduleType, int categoryId) {
		for (JsonElement category : categories(server, moduleType)) {
			if (category.getAsJsonObject().get("categoryid").getAsInt() == categoryId) {
				return true;
			}
		}
		return false;
	}

	/** The album with this id in one of the module type's categories, or null. */
	private static JsonObject album(StubServer server, int moduleType, int msgId) {
		for (JsonElement e : albums(server)) {
			JsonObject album = e.getAsJsonObject();
			if (album.get("msgid").getAsInt() == msgId
					&& hasCategory(server, moduleType, album.get("categoryid").getAsInt())) {
				return album;
			}
		}
		return null;
	}
}
