/*
 * Part of the stand-in platform server (see StubServer): Csa, the customer-service chat. The user
 * side lists a module's agents, stores the user's messages and pictures, and hands out the agents'
 * messages that the user has not had yet (pushmessage, getmessage). The agents' desk
 * (/Csa/desk/...) is the agent side: it lists a conversation and stores an agent's reply (text,
 * picture URL and, when given, its add time as sent). The
 * server makes up no replies. A conversation is keyed by the user's Msisdn, or IMEI without one.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

public class CsaEndpoints {

	static void register(final StubServer server) {
		server.route("/Csa/getcustomerservice", r -> {
			String wrong = check(server, r, false);
			if (wrong != null) {
				return error(wrong);
			}
			JsonObject reply = ok();
			reply.add("info", agents(server, r).deepCopy());
			return Reply.json(reply);
		});
		server.route("/Csa/sendmessage", r -> send(server, r, false));
		server.route("/Csa/SendMessageImage", r -> send(server, r, true));
		server.route("/Csa/pushmessage", r -> {
			JsonObject reply = new JsonObject();
			reply.addProperty("pollTime", csa(server).get("pollTime").getAsInt());
			String wrong = check(server, r, true);
			if (wrong == null && !md5(r.body).equals(r.param("Md5Verify", ""))) {
				wrong = "Md5Verify does not match the request";
			}
			if (wrong != null) {
				reply.addProperty("result", false);
				reply.addProperty("message", wrong);
				return Reply.json(reply);
			}
			JsonArray info = new JsonArray();
			for (JsonObject m : conversation(server, r)) {
				if ("agent".equals(m.get("from").getAsString()) && !m.get("delivered").getAsBoolean()) {
					m.addProperty("delivered", true);
					JsonObject item = item(m);
					item.addProperty("conid", m.get("conid").getAsInt());
					info.add(item);
				}
			}
			reply.addProperty("result", true);
			reply.add("info", info);
			return Reply.json(reply);
		});
		server.route("/Csa/getmessage", r -> {
			String wrong = check(server, r, true);
			if (wrong != null) {
				return error(wrong);
			}
			int since = r.intParam("SinceID", 0);
			JsonArray info = new JsonArray();
			for (JsonObject m : conversation(server, r)) {
				if ("agent".equals(m.get("from").getAsString()) && m.get("msgid").getAsInt() > since) {
					info.add(item(m));
				}
			}
			JsonObject reply = ok();
			reply.add("info", info);
			return Reply.json(reply);
		});
		server.route("/Csa/NotifyTrans", r -> {
			String wrong = check(server, r, false);
			if (wrong == null && !"confirm".equals(r.param("cmd"))) {
				wrong = "unknown cmd";
			}
			if (wrong != null) {
				JsonObject reply = error(wrong, "notice");
				return Reply.json(reply);
			}
			int confirmed = 0;
			for (String id : r.param("message", "").split(",")) {
				JsonObject m = byId(server, id.trim());
				if (m == null || !user(r).equals(m.get("user").getAsString())) {
					return Reply.json(error("no such message: " + id, "notice"));
				}
				m.addProperty("confirmed", true);
				confirmed++;
			}
			JsonObject reply = ok();
			reply.addProperty("notice", "已确认" + confirmed + "条消息");
			return Reply.json(reply);
		});
		server.route("/Csa/picture/", r -> {
			String name = r.path.substring(r.path.lastIndexOf('/') + 1).replace(".png", "");
			JsonObject m = byId(server, name);
			if (m == null || !m.has("imgdata")) {
				return Reply.text(404, "no such picture");
			}
			return Reply.png(Base64.getMimeDecoder().decode(m.get("imgdata").getAsString()));
		});

		// The agents' desk.
		server.route("/Csa/desk/messages", r -> {
			if (agent(server, r, r.intParam("csid", -1)) == null || r.param("user", "").isEmpty()) {
				return error("unknown agent or user");
			}
			JsonArray info = new JsonArray();
			for (JsonObject m : conversation(server, r.param("ModuleType"), r.intParam("csid", -1), r.param("user"))) {
				JsonObject item = item(m);
				item.add("from", m.get("from"));
				info.add(item);
			}
			JsonObject reply = ok();
			reply.add("info", info);
			return Reply.json(reply);
		});
		server.route("/Csa/desk/reply", r -> {
			int csid = r.intParam("csid", -1);
			if (agent(server, r, csid) == null || r.param("user", "").isEmpty()) {
				return error("unknown agent or user");
			}
			if (r.param("message", "").isEmpty() && r.param("imgurl", "").isEmpty()) {
				return error("empty message");
			}
			JsonObject m = store(server, r.param("ModuleType"), r.param("user"), csid, "agent",
					r.param("message", ""), r.param("imgurl", ""));
			if (!r.param("addtime", "").isEmpty()) {
				m.addProperty("addtime", r.param("addtime"));
			}
			JsonObject reply = ok();
			reply.add("msgid", m.get("msgid"));
			return Reply.json(reply);
		});
	}

	/** Stores the user's message, or picture (Base64 PNG in imgurl), and answers its id. */
	private static Reply send(StubServer server, Request r, boolean picture) {
		String wrong = check(server, r, true);
		if (wrong == null && r.param("guid", "").isEmpty()) {
			wrong = "missing guid";
		}
		byte[] png = null;
		if (wrong == null && picture) {
			try {
				png = Base64.getMimeDecoder().decode(r.param("imgurl", ""));
			} catch (IllegalArgumentException e) {
				png = new byte[0];
			}
			if (png.length < 8 || png[1] != 'P' || png[2] != 'N' || png[3] != 'G') {
				wrong = "imgurl holds no PNG picture";
			}
		} else if (wrong == null && r.param("Message", "").isEmpty()) {
			wrong = "empty message";
		}
		if (wrong != null) {
			return error(wrong);
		}
		JsonObject m = store(server, r.param("ModuleType"), user(r), csid(r), "user",
				picture ? "" : r.param("Message"), "");
		if (picture) {
			m.addProperty("imgdata", Base64.getEncoder().encodeToString(png));
			m.addProperty("imgurl", server.base() + "/Csa/picture/" + m.get("msgid").getAsInt() + ".png");
		}
		JsonObject reply = ok();
		reply.add("msgid", m.get("msgid"));
		return Reply.json(reply);
	}

	private static JsonObject store(StubServer server, String moduleType, String user, int csid,
			String from, String message, String imgurl) {
		JsonObject csa = csa(server);
		int id = csa.get("nextMsgId").getAsInt();
		csa.addProperty("nextMsgId", id + 1);
		JsonObject m = new JsonObject();
		m.addProperty("msgid", id);
		m.addProperty("moduletype", moduleType);
		m.addProperty("user", user);
		m.addProperty("csid", csid);
		m.addProperty("conid", 1);
		m.addProperty("from", from);
		m.addProperty("message", message);
		m.addProperty("imgurl", imgurl);
		m.addProperty("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		m.addProperty("delivered", false);
		m.addProperty("confirmed", false);
		csa.getAsJsonArray("messages").add(m);
		return m;
	}

	/**
	 * Null when the request is right: the ECID, a module type with agents and, when asked, a user
	 * and one of the module's agents as CSID.
	 */
	private static String check(StubServer server, Request r, boolean needAgent) {
		if (!FrameworkEndpoints.ECID.equals(r.param("ECID"))) {
			return "unknown ECID";
		}
		if (agents(server, r) == null) {
			return "unknown ModuleType";
		}
		if (user(r).isEmpty()) {
			return "missing Msisdn and IMEI";
		}
		if (needAgent && agent(server, r, csid(r)) == null) {
			return "unknown CSID";
		}
		return null;
	}

	private static JsonObject csa(StubServer server) {
		return server.data().getAsJsonObject("csa");
	}

	private static JsonArray agents(StubServer server, Request r) {
		JsonObject all = csa(server).getAsJsonObject("agents");
		String type = r.param("ModuleType", "");
		return all.has(type) ? all.getAsJsonArray(type) : null;
	}

	private static JsonObject agent(StubServer server, Request r, int csid) {
		JsonArray agents = agents(server, r);
		if (agents != null) {
			for (JsonElement e : agents) {
				if (e.getAsJsonObject().get("csid").getAsInt() == csid) {
					return e.getAsJsonObject();
				}
			}
		}
		return null;
	}

	private static String user(Request r) {
		String msisdn = r.param("Msisdn", "");
		return msisdn.isEmpty() ? r.param("IMEI", "") : msisdn;
	}

	private static int csid(Request r) {
		return r.intParam("CSID", -1);
	}

	private static java.util.List<JsonObject> conversation(StubServer server, Request r) {
		return conversation(server, r.param("ModuleType"), csid(r), user(r));
	}

	private static java.util.List<JsonObject> conversation(StubServer server, String moduleType, int csid,
			String user) {
		java.util.List<JsonObject> list = new java.util.ArrayList<JsonObject>();
		for (JsonElement e : csa(server).getAsJsonArray("messages")) {
			JsonObject m = e.getAsJsonObject();
			if (m.get("moduletype").getAsString().equals(moduleType) && m.get("csid").getAsInt() == csid
					&& m.get("user").getAsString().equals(user)) {
				list.add(m);
			}
		}
		return list;
	}

	private static JsonObject byId(StubServer server, String id) {
		for (JsonElement e : csa(server).getAsJsonArray("messages")) {
			if (e.getAsJsonObject().get("msgid").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** A message as the client reads it. */
	private static JsonObject item(JsonObject m) {
		JsonObject item = new JsonObject();
		for (String key : new String[] { "msgid", "csid", "message", "imgurl", "addtime" }) {
			item.add(key, m.get(key));
		}
		item.addProperty("msgid", m.get("msgid").getAsString());
		return item;
	}

	private static String md5(byte[] body) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : java.security.MessageDigest.getInstance("MD5").digest(body)) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	private static JsonObject ok() {
		JsonObject reply = new JsonObject();
		reply.addProperty("result", true);
		return reply;
	}

	private static Reply error(String message) {
		return Reply.json(error(message, "message"));
	}

	private static JsonObject error(String message, String key) {
		JsonObject reply = new JsonObject();
		reply.addProperty("result", false);
		reply.addProperty(key, message);
		return reply;
	}
}
