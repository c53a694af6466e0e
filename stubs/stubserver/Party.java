// Stand-in for the party-service server (SERVER_URL, the setting server_url): its reply envelope
// {code, desc, data} in the Entryption encoding (Base64 of the UTF-8 text), its paging, the
// parameters as the app sends them, and the seeded users with sign-in. Each area adds its own
// paths with these helpers.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Party {

	/** The seeded users by user_id (the account name they sign in with). */
	private static final Map<String, JSONObject> USERS = new LinkedHashMap<String, JSONObject>();

	static {
		seed("dy1001", "123456", "1", "张明", "b01", "第一党支部", "13800001001", "440101198001010011", "1");
		seed("dy1002", "654321", "1", "李华", "b02", "第二党支部", "13800001002", "440101198502020022", "0");
		seed("ls2001", "888888", "2", "王律师", "b01", "第一党支部", "13800002001", "440101197803030033", "0");
	}

	private static void seed(String id, String pwd, String type, String name, String branchId, String branchName,
			String mobile, String idCard, String canTest) {
		try {
			USERS.put(id, new JSONObject().put("user_id", id).put("login_name", id).put("pwd", pwd).put("type", type)
					.put("user_name", id).put("name", name).put("branch_id", branchId).put("branch_name", branchName)
					.put("mobile", mobile).put("id_card", idCard).put("is_can_test", canTest));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void register(StubServer s) {
		s.route("user/login", Party::login);
	}

	/** Sign-in: {login_name, pwd, type}; data is the user without the password. */
	static StubServer.Response login(StubServer.Request r) throws Exception {
		JSONObject p = params(r);
		String name = p.optString("login_name").trim();
		String pwd = p.optString("pwd");
		if (name.isEmpty() || pwd.isEmpty()) return fail("请输入用户名和密码");
		JSONObject u = user(name);
		if (u == null || !u.getString("pwd").equals(pwd)) return fail("用户名或密码错误");
		JSONObject data = new JSONObject(u.toString());
		data.remove("pwd");
		return ok(data);
	}

	/** The seeded user with this user_id, or null. */
	static JSONObject user(String userId) {
		return userId == null ? null : USERS.get(userId);
	}

	/** A success reply carrying data. */
	static StubServer.Response ok(Object data) throws JSONException {
		return reply(new JSONObject().put("code", 1).put("desc", "成功").put("data", data == null ? JSONObject.NULL : data));
	}

	/** A refusal: code 0 and the reason. */
	static StubServer.Response fail(String desc) throws JSONException {
		return reply(new JSONObject().put("code", 0).put("desc", desc));
	}

	/**
	 * The page of all that the request asks for (page_no from 1, page_size, default 10) as data
	 * {list, total_pages}.
	 */
	static StubServer.Response page(JSONArray all, StubServer.Request r) throws JSONException {
		JSONObject p = params(r);
		int size = Math.max(1, p.optInt("page_size", 10));
		int no = Math.max(1, p.optInt("page_no", 1));
		JSONArray list = new JSONArray();
		for (int i = (no - 1) * size; i < Math.min(all.length(), no * size); i++) {
			list.put(all.get(i));
		}
		int pages = (all.length() + size - 1) / size;
		return ok(new JSONObject().put("list", list).put("total_pages", pages));
	}

	/**
	 * The request's parameters: its query and form values, else its body (an Entryption-encoded
	 * JSON object).
	 */
	static JSONObject params(StubServer.Request r) throws JSONException {
		if (!r.params.isEmpty()) return new JSONObject(r.params);
		String body = r.body == null ? "" : r.body.trim();
		if (body.isEmpty()) return new JSONObject();
		return new JSONObject(decode(body));
	}

	static String encode(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	static String decode(String text) {
		return new String(Base64.getMimeDecoder().decode(text), StandardCharsets.UTF_8);
	}

	private static StubServer.Response reply(JSONObject envelope) {
		return StubServer.Response.text(encode(envelope.toString()));
	}
}
