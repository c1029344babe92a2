/*
 * Part of the stand-in platform server (see StubServer): newsa, the InfoA news list, its articles
 * and their files.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class InfoaEndpoints {

	static void register(final StubServer server) {
		server.route("/newsa/GetNewsList", r -> {
			if (!FrameworkEndpoints.ECID.equals(r.param("ECID"))) {
				return FrameworkEndpoints.error("unknown ECID");
			}
			int moduleType = r.intParam("ModuleType", -1);
			JsonArray list = new JsonArray();
			for (JsonElement e : news(server)) {
				JsonObject n = e.getAsJsonObject();
				if (n.get("ModuleType").getAsInt() == moduleType) {
					JsonObject item = new JsonObject();
					for (String key : new String[] { "MsgID", "Title", "Summary", "IconType", "IconFileID" }) {
						item.add(key, n.get(key));
					}
					list.add(item);
				}
			}
			JsonObject reply = new JsonObject();
			reply.addProperty("Result", 1);
			reply.add("NewsList", list);
			return Reply.json(reply);
		});
		server.route("/newsa/GetNewsContent", r -> {
			JsonObject n = null;
			for (JsonElement e : news(server)) {
				if (e.getAsJsonObject().get("MsgID").getAsString().equals(r.param("MsgID"))) {
					n = e.getAsJsonObject();
				}
			}
			if (n == null) {
				return FrameworkEndpoints.error("no such news");
			}
			String file = server.base() + "/newsa/GetFile?FileID=";
			JsonObject content = new JsonObject();
			for (String key : new String[] { "Title", "Content", "AddTime" }) {
				content.add(key, n.get(key));
			}
			content.addProperty("ShareUrl", server.base() + "/newsa/share/" + n.get("MsgID").getAsString());
			JsonArray images = new JsonArray();
			for (JsonElement f : n.getAsJsonArray("Files")) {
				JsonObject image = new JsonObject();
				image.addProperty("FileUrl", file + f.getAsJsonObject().get("Thumb").getAsString());
				image.addProperty("OriginalUrl", file + f.getAsJsonObject().get("Original").getAsString());
				images.add(image);
			}
			content.add("ImageFile", images);
			JsonArray contents = new JsonArray();
			contents.add(content);
			JsonObject reply = new JsonObject();
			reply.addProperty("Result", 1);
			reply.add("Content", contents);
			return Reply.json(reply);
		});
		server.route("/newsa/share/", r -> {
			for (JsonElement e : news(server)) {
				JsonObject n = e.getAsJsonObject();
				if (r.path.endsWith("/" + n.get("MsgID").getAsString())) {
					return Reply.html("<html><body><h3>" + n.get("Title").getAsString() + "</h3><p>"
							+ n.get("Content").getAsString() + "</p></body></html>");
				}
			}
			return Reply.text(404, "no such news");
		});
		server.route("/newsa/GetFile", r -> {
			JsonElement name = server.data().getAsJsonObject("newsa").getAsJsonObject("files").get(r.param("FileID", ""));
			if (name == null) {
				return Reply.text(404, "no such file");
			}
			return Reply.png(StubServer.placeholder(name.getAsString()));
		});
	}

	static JsonArray news(StubServer server) {
		return server.data().getAsJsonObject("newsa").getAsJsonArray("news");
	}
}
