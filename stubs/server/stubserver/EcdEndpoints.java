/*
 * Part of the stand-in platform server (see StubServer): ECD, the mall's web pages. The store page
 * lists the goods and links to the app's modules through JSBridge.gotoModule.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class EcdEndpoints {

	static void register(final StubServer server) {
		server.route("/mall/mobile/index.php", r -> {
			if (!FrameworkEndpoints.ECID.equals(r.param("ecid"))) {
				return Reply.text(400, "unknown ecid");
			}
			JsonObject user = PersonalCentreEndpoints.find(server, "UserId", r.param("userId", ""));
			if (user == null) {
				return Reply.text(403, "unknown user");
			}
			String query = "&ecid=" + r.param("ecid") + "&msisdn=" + r.param("msisdn", "") + "&userId="
					+ r.param("userId");
			String page = server.base() + "/mall/mobile/index.php";
			JsonObject ecd = server.data().getAsJsonObject("ecd");
			if ("goods".equals(r.param("act"))) {
				for (JsonElement e : ecd.getAsJsonArray("goods")) {
					JsonObject goods = e.getAsJsonObject();
					if (goods.get("id").getAsString().equals(r.param("goods_id"))) {
						return WebEndpoints.page(goods.get("name").getAsString(), "<p>￥" + goods.get("price").getAsString()
								+ "</p><p><a href=\"" + page + "?act=store&op=f3_store" + query + "\">返回商城</a></p>");
					}
				}
				return Reply.text(404, "no such goods");
			}
			if (!"store".equals(r.param("act"))) {
				return Reply.text(400, "unknown act");
			}
			StringBuilder body = new StringBuilder();
			for (JsonElement e : ecd.getAsJsonArray("goods")) {
				JsonObject goods = e.getAsJsonObject();
				body.append("<p><a href=\"").append(page).append("?act=goods&goods_id=").append(goods.get("id").getAsString())
						.append(query).append("\">").append(goods.get("name").getAsString()).append(" ￥")
						.append(goods.get("price").getAsString()).append("</a></p>");
			}
			for (JsonElement e : ecd.getAsJsonArray("modules")) {
				JsonObject module = e.getAsJsonObject();
				body.append("<p><a href=\"javascript:JSBridge.gotoModule('").append(module.get("Url").getAsString())
						.append("','").append(module.get("ModuleID").getAsString()).append("','")
						.append(module.get("ModuleTypeID").getAsString()).append("','")
						.append(module.get("Title").getAsString()).append("')\">")
						.append(module.get("Title").getAsString()).append("</a></p>");
			}
			return WebEndpoints.page("商城", body.toString());
		});
	}
}
