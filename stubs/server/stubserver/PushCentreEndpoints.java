/*
 * Part of the stand-in platform server (see StubServer): PushB, the message inbox. Replies are
 * XML (Result, Notice and the nodes each call reads). Messages and commands enter through the
 * sending console's endpoints (/PushB/Console/...); the server makes none up.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class PushCentreEndpoints {

	static void register(final StubServer server) {
		server.route("/PushB/SyncMsgType", r -> {
			if (!FrameworkEndpoints.ECID.equals(r.param("ECID"))) {
				return error("unknown ECID");
			}
			StringBuilder xml = new StringBuilder();
			for (JsonElement e : state(server).getAsJsonArray("types")) {
				JsonObject type = e.getAsJsonObject();
				xml.append("<MsgType Id=\"").append(type.get("MsgTypeID").getAsInt()).append("\" Version=\"")
						.append(type.get("Version").getAsInt()).append("\"/>");
			}
			return ok(xml);
		});
		server.route("/PushB/GetMsgTypeInfo", r -> {
			if (!FrameworkEndpoints.ECID.equals(r.param("ECID"))) {
				return error("unknown ECID");
			}
			JsonObject type = type(server, r.intParam("MsgTypeID", -1));
			if (type == null) {
				return error("没有该消息类型");
			}
			StringBuilder xml = new StringBuilder();
			node(xml, "ECID", FrameworkEndpoints.ECID);
			for (String key : new String[] { "IconKey", "Name", "Version", "Order" }) {
				node(xml, key, type.get(key).getAsString());
			}
			return ok(xml);
		});
		server.route("/PushB/MsgTypeSet", r -> {
			String msisdn = user(server, r);
			JsonObject type = type(server, r.intParam("MsgTypeID", -1));
			int action = r.intParam("Action", -1);
			if (msisdn == null || type == null || (action != 0 && action != 1)) {
				return error(msisdn == null ? "用户不存在" : "请求有误");
			}
			if (action == 1 && type.has("Fixed") && type.get("Fixed").getAsBoolean()) {
				return error("该类消息不能屏蔽");
			}
			String block = msisdn + ":" + type.get("MsgTypeID").getAsInt();
			JsonArray blocks = state(server).getAsJsonArray("blocks");
			blocks.remove(new JsonPrimitive(block));
			if (action == 1) {
				blocks.add(block);
			}
			return ok(new StringBuilder());
		});
		server.route("/PushB/SearchNMSPushs", r -> {
			String msisdn = user(server, r);
			if (msisdn == null || !"1".equals(r.param("SearchType"))) {
				return error(msisdn == null ? "用户不存在" : "请求有误");
			}
			StringBuilder xml = new StringBuilder();
			List<String> reported = Arrays.asList(r.param("ReportMsgId", "").split(","));
			long since = System.currentTimeMillis() - r.intParam("DaySpan", 3) * 86400000L;
			JsonArray blocks = state(server).getAsJsonArray("blocks");
			for (JsonElement e : state(server).getAsJsonArray("messages")) {
				JsonObject msg = e.getAsJsonObject();
				if (!msisdn.equals(msg.get("To").getAsString())) {
					continue;
				}
				String id = msg.get("MsgId").getAsString();
				boolean delivered = msg.get("Delivered").getAsBoolean();
				if (delivered && reported.contains(id)) {
					msg.addProperty("Read", true);
					xml.append("<Report MsgId=\"").append(id).append("\" Status=\"2\"/>");
				} else if (!delivered && msg.get("Sent").getAsLong() >= since
						&& !blocks.contains(new JsonPrimitive(msisdn + ":" + msg.get("MsgTypeID").getAsInt()))) {
					xml.append("<NMSPush From=\"").append(esc(msg.get("From").getAsString()))
							.append("\" Content=\"").append(id).append("\"/>");
				}
			}
			for (Iterator<JsonElement> it = state(server).getAsJsonArray("commands").iterator(); it.hasNext();) {
				JsonObject cmd = it.next().getAsJsonObject();
				if (msisdn.equals(cmd.get("To").getAsString())) {
					xml.append("<Cmd Id=\"").append(cmd.get("Id").getAsInt()).append("\">")
							.append(esc(cmd.get("Cmd").getAsString())).append("</Cmd>");
					it.remove();
				}
			}
			return ok(xml);
		});
		server.route("/PushB/ReceiveNMS", r -> {
			JsonObject msg = message(server, r);
			if (msg == null) {
				return error("没有该消息");
			}
			StringBuilder xml = new StringBuilder();
			for (String key : new String[] { "MsgId", "MsgTypeID", "Title", "SendTime", "Lock" }) {
				node(xml, key, msg.get(key).getAsString());
			}
			return ok(xml);
		});
		server.route("/PushB/ReceiveNMSContent", r -> {
			JsonObject msg = message(server, r);
			if (msg == null) {
				return error("没有该消息");
			}
			msg.addProperty("Delivered", true);
			return ok(node(new StringBuilder(), "Content", msg.get("Content").getAsString()));
		});
		server.route("/PushB/SubmitUserLog", r -> {
			String msisdn = user(server, r);
			if (msisdn == null || r.param("Log") == null) {
				return error("请求有误");
			}
			JsonObject log = new JsonObject();
			log.addProperty("From", msisdn);
			log.addProperty("IMEI", r.param("IMEI", ""));
			log.addProperty("Log", r.param("Log"));
			state(server).getAsJsonArray("logs").add(log);
			return ok(new StringBuilder());
		});
		server.route("/PushB/File", r -> {
			for (JsonElement e : state(server).getAsJsonArray("types")) {
				if (e.getAsJsonObject().get("IconKey").getAsString().equals(r.param("fileid"))) {
					return Reply.png(StubServer.placeholder(r.param("fileid")));
				}
			}
			return Reply.text(404, "no such file");
		});
		// The platform's sending console: sends a message or a command to one user.
		server.route("/PushB/Console/SendMessage", r -> {
			String to = r.param("To");
			JsonObject type = type(server, r.intParam("MsgTypeID", -1));
			if (PersonalCentreEndpoints.find(server, "Msisdn", to) == null || type == null
					|| r.param("Title") == null || r.param("Content") == null) {
				return error("请求有误");
			}
			JsonArray messages = state(server).getAsJsonArray("messages");
			JsonObject msg = new JsonObject();
			msg.addProperty("MsgId", "" + (1000 + messages.size()));
			msg.addProperty("To", to);
			msg.addProperty("From", r.param("From", "console"));
			msg.addProperty("MsgTypeID", type.get("MsgTypeID").getAsInt());
			msg.addProperty("Title", r.param("Title"));
			msg.addProperty("Content", r.param("Content"));
			msg.addProperty("Lock", r.intParam("Lock", 0) == 1 ? 1 : 0);
			msg.addProperty("SendTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			msg.addProperty("Sent", System.currentTimeMillis());
			msg.addProperty("Delivered", false);
			msg.addProperty("Read", false);
			messages.add(msg);
			return ok(node(new StringBuilder(), "MsgId", msg.get("MsgId").getAsString()));
		});
		server.route("/PushB/Console/SendCmd", r -> {
			String to = r.param("To");
			String cmd = r.param("Cmd", "");
			if (PersonalCentreEndpoints.find(server, "Msisdn", to) == null || !cmd.startsWith("CMD_")) {
				return error("请求有误");
			}
			JsonArray commands = state(server).getAsJsonArray("commands");
			JsonObject command = new JsonObject();
			command.addProperty("Id", commands.size() + 1);
			command.addProperty("To", to);
			command.addProperty("Cmd", cmd);
			commands.add(command);
			return ok(new StringBuilder());
		});
	}

	static JsonObject state(StubServer server) {
		return server.data().getAsJsonObject("pushcentre");
	}

	private static JsonObject type(StubServer server, int id) {
		for (JsonElement e : state(server).getAsJsonArray("types")) {
			if (e.getAsJsonObject().get("MsgTypeID").getAsInt() == id) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The msisdn of the request's user (ECID and LoginMsisdn), or null. */
	private static String user(StubServer server, Request r) {
		String msisdn = r.param("LoginMsisdn");
		if (!FrameworkEndpoints.ECID.equals(r.param("ECID"))
				|| PersonalCentreEndpoints.find(server, "Msisdn", msisdn) == null) {
			return null;
		}
		return msisdn;
	}

	/** The request's message (MsgId) when it was sent to the request's user, or null. */
	private static JsonObject message(StubServer server, Request r) {
		String msisdn = user(server, r);
		for (JsonElement e : state(server).getAsJsonArray("messages")) {
			JsonObject msg = e.getAsJsonObject();
			if (msg.get("MsgId").getAsString().equals(r.param("MsgId")) && msg.get("To").getAsString().equals(msisdn)) {
				return msg;
			}
		}
		return null;
	}

	private static StringBuilder node(StringBuilder xml, String name, String text) {
		return xml.append('<').append(name).append('>').append(esc(text)).append("</").append(name).append('>');
	}

	private static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static Reply ok(StringBuilder nodes) {
		return Reply.xml("<?xml version=\"1.0\" encoding=\"utf-8\"?><Response><Result>1</Result><Notice></Notice>"
				+ nodes + "</Response>");
	}

	static Reply error(String notice) {
		return Reply.xml("<?xml version=\"1.0\" encoding=\"utf-8\"?><Response><Result>0</Result><Notice>"
				+ esc(notice) + "</Notice></Response>");
	}
}
