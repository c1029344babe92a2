/*
 * Part of the stand-in platform server (see StubServer): the user centre's wap actions on the
 * personalcentre users: the photo upload and the nickname/photo update. Uploaded files are kept
 * in memory and served under /userfiles/.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class UsercentreEndpoints {

	private static final List<byte[]> files = new ArrayList<byte[]>();

	static void register(final StubServer server) {
		server.route("/app/upload!index.action", r -> {
			JsonObject user = PersonalCentreEndpoints.find(server, "UserId", r.param("UserId", ""));
			byte[] file = r.files.get("file");
			if (!FrameworkEndpoints.ECID.equals(r.param("ECID")) || user == null || file == null || file.length == 0) {
				return reply(false, "上传失败", null);
			}
			files.add(file);
			JsonObject bean = new JsonObject();
			bean.addProperty("icon", server.base() + "/userfiles/" + (files.size() - 1) + ".jpg");
			return reply(true, "上传成功", bean);
		});

		server.route("/userfiles/", r -> {
			int n = Integer.parseInt(r.path.replaceAll("\\D", ""));
			return n < files.size() ? new Reply(200, "image/jpeg", files.get(n)) : Reply.text(404, "no such file");
		});

		server.route("/app/app_terminal_user!updateUserInfo.action", r -> {
			JsonObject user = PersonalCentreEndpoints.find(server, "UserId", r.param("UserId", ""));
			String name = r.param("Name", "").trim();
			if (!FrameworkEndpoints.ECID.equals(r.param("ECID")) || user == null) {
				return reply(false, "用户不存在", null);
			}
			if (name.isEmpty()) {
				return reply(false, "昵称不能为空", null);
			}
			user.addProperty("Name", name);
			if (!r.param("Icon", "").isEmpty()) {
				user.addProperty("Photo", r.param("Icon"));
			}
			return reply(true, "修改成功", null);
		});
	}

	static Reply reply(boolean success, String notice, JsonObject bean) {
		JsonObject reply = new JsonObject();
		reply.addProperty("success", success);
		reply.addProperty("notice", notice);
		if (bean != null) {
			reply.add("bean", bean);
		}
		return Reply.json(reply);
	}
}
