/*
 * Part of the stand-in platform server (see StubServer): EComB, the shop. A product by its id,
 * from the "ecb" member of data.json.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class EcbEndpoints {

	static void register(final StubServer server) {
		server.route("/EComB/ashx/GetProductByID.ashx", r -> {
			JsonObject reply = new JsonObject();
			for (JsonElement e : server.data().getAsJsonObject("ecb").getAsJsonArray("products")) {
				if (e.getAsJsonObject().get("productid").getAsString().equals(r.param("productid"))) {
					reply.addProperty("success", true);
					reply.add("data", e);
					return Reply.json(reply);
				}
			}
			reply.addProperty("success", false);
			reply.addProperty("notice", "商品不存在或已下架");
			return Reply.json(reply);
		});
	}
}
