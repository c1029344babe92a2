/*
 * Part of the stand-in platform server (see StubServer): the pages the in-app browser shows (an
 * activity centre, a photo page that asks the app for an upload, a lottery that needs a login and
 * a bound phone, the login page the app intercepts), the upload endpoint, the user centre's
 * bind-phone action, and the short-link service.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.UUID;

import javax.imageio.ImageIO;

public class WebEndpoints {

	static void register(final StubServer server) {
		server.route("/wap/index.php", r -> page("活动中心",
				"<p><a href=\"" + server.base() + "/wap/upload.php?" + who(r) + "\">上传照片</a></p>"
				+ "<p><a href=\"" + server.base() + "/app/big_turntable!enter.action?" + who(r) + "\">幸运大转盘</a></p>"));

		server.route("/wap/upload.php", r -> {
			String userId = r.param("userId", "");
			if (PersonalCentreEndpoints.find(server, "UserId", userId) == null) {
				return loginPage(server, "upload");
			}
			String token = UUID.randomUUID().toString().replace("-", "");
			state(server, "tokens").addProperty(token, userId);
			String args = "{\"upload_url\":\"" + server.base() + "/wap/uploadFile\",\"content_type\":\"image/jpeg\","
					+ "\"token\":\"" + token + "\",\"width\":400}";
			return page("上传照片",
					"<p><button onclick='F3JSBridge.invoke(\"uploadLocalFile\", JSON.stringify(" + args
					+ "), \"onUploaded\")'>上传照片</button></p>"
					+ "<form method=\"post\" enctype=\"multipart/form-data\" action=\"" + server.base()
					+ "/wap/uploadFile\"><input type=\"hidden\" name=\"token\" value=\"" + token + "\">"
					+ "<input type=\"file\" name=\"file_data\" accept=\"image/*\"><input type=\"submit\" value=\"提交\"></form>"
					+ "<p id=\"result\"></p>"
					+ "<script>function onUploaded(reply){document.getElementById('result').innerText=reply;}</script>");
		});

		server.route("/wap/uploadFile", r -> {
			String userId = r.param("token") == null ? null
					: stringOrNull(state(server, "tokens"), r.param("token"));
			if (userId == null) {
				return Reply.text(403, "invalid token");
			}
			byte[] file = r.files.get("file_data");
			BufferedImage img = file == null ? null : ImageIO.read(new ByteArrayInputStream(file));
			if (img == null) {
				return Reply.text(400, "file_data is not a picture");
			}
			String name = userId + "_" + state(server, "uploads").size() + "_" + r.param("file_name", "photo.jpg");
			JsonObject stored = new JsonObject();
			stored.addProperty("userId", userId);
			stored.addProperty("width", img.getWidth());
			stored.addProperty("height", img.getHeight());
			stored.addProperty("data", Base64.getEncoder().encodeToString(file));
			state(server, "uploads").add(name, stored);
			JsonObject reply = new JsonObject();
			reply.addProperty("result", true);
			reply.addProperty("url", server.base() + "/upload/" + name);
			reply.addProperty("width", img.getWidth());
			reply.addProperty("height", img.getHeight());
			return Reply.json(reply);
		});

		server.route("/upload/", r -> {
			JsonObject stored = state(server, "uploads").getAsJsonObject(r.path.substring("/upload/".length()));
			return stored == null ? Reply.text(404, "no such file")
					: new Reply(200, "image/jpeg", Base64.getDecoder().decode(stored.get("data").getAsString()));
		});

		server.route("/app/big_turntable!enter.action", r -> {
			JsonObject user = PersonalCentreEndpoints.find(server, "UserId", r.param("userId", ""));
			if (user == null) {
				return loginPage(server, "turntable");
			}
			if (!user.get("Msisdn").getAsString().equals(r.param("msisdn"))
					|| !isMobile(r.param("msisdn"))) {
				return page("幸运大转盘", "<p>参与抽奖需要绑定手机号码</p>");
			}
			return page("幸运大转盘", "<p>" + user.get("Name").getAsString() + "，今天还可以抽奖 3 次</p>");
		});

		server.route("/app/terminal_login!login.action", r -> page("登录", "<p>请在客户端登录</p>"));

		server.route("/app/user!bindPhone.action", r -> {
			if (!FrameworkEndpoints.ECID.equals(r.param("ECID"))) {
				return code(0, "unknown ECID");
			}
			JsonObject user = PersonalCentreEndpoints.find(server, "UserId", r.param("userId", ""));
			if (user == null) {
				return code(0, "请先登录");
			}
			if (!"1".equals(r.param("opertype"))) {
				return code(0, "unknown opertype");
			}
			String msisdn = r.param("msisdn", "");
			if (!isMobile(msisdn)) {
				return code(0, "手机号码格式不正确");
			}
			JsonObject owner = PersonalCentreEndpoints.find(server, "Msisdn", msisdn);
			if (owner != null && owner != user) {
				return code(0, "该手机号码已被绑定");
			}
			user.addProperty("Msisdn", msisdn);
			JsonObject reply = new JsonObject();
			reply.addProperty("code", 1);
			reply.addProperty("msisdn", msisdn);
			return Reply.json(reply);
		});

		server.route("/shorturl/create", r -> {
			String longurl = r.param("longurl");
			JsonObject reply = new JsonObject();
			if (longurl == null || !md5("longurl=" + longurl).equals(r.param("signature"))) {
				reply.addProperty("result", false);
				reply.addProperty("data", "signature error");
				return Reply.json(reply);
			}
			JsonObject links = state(server, "shortLinks");
			String code = null;
			for (String key : links.keySet()) {
				if (links.get(key).getAsString().equals(longurl)) {
					code = key;
				}
			}
			if (code == null) {
				code = Integer.toString(1000 + links.size(), 36);
				links.addProperty(code, longurl);
			}
			reply.addProperty("result", true);
			reply.addProperty("data", server.base() + "/s/" + code);
			return Reply.json(reply);
		});

		server.route("/s/", r -> {
			String longurl = stringOrNull(state(server, "shortLinks"), r.path.substring("/s/".length()));
			return longurl == null ? Reply.text(404, "no such short link") : Reply.redirect(longurl);
		});
	}

	/** The page's user parameters for its links, as the app writes them ("&userId=…&msisdn=…"). */
	static String who(Request r) throws Exception {
		return "&userId=" + URLEncoder.encode(r.param("userId", ""), "UTF-8") + "&msisdn="
				+ URLEncoder.encode(r.param("msisdn", ""), "UTF-8");
	}

	static Reply loginPage(StubServer server, String oid) {
		return page("请先登录", "<p><a href=\"" + server.base() + "/app/terminal_login!login.action?oid=" + oid
				+ "\">登录</a>后参与</p>");
	}

	static Reply page(String title, String body) {
		return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
				+ "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>");
	}

	static JsonObject state(StubServer server, String key) {
		return server.data().getAsJsonObject("web").getAsJsonObject(key);
	}

	static String stringOrNull(JsonObject object, String key) {
		return object.has(key) ? object.get(key).getAsString() : null;
	}

	static boolean isMobile(String msisdn) {
		return msisdn != null && msisdn.matches("1[3-9]\\d{9}");
	}

	static Reply code(int code, String msg) {
		JsonObject reply = new JsonObject();
		reply.addProperty("code", code);
		reply.addProperty("msg", msg);
		return Reply.json(reply);
	}

	static String md5(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
