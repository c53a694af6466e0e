// Stand-in for the party-service server's party-school paths (学堂简介, 课程表, 师资一览 pages and the
// 教学风采 list with its item pages), from the seed below.
package stubserver;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartySchoolRoutes {

	/** The pages of GetPartySchoolData by its type: 0 学堂简介, 1 课程表, 2 师资一览. */
	private static final String[][] PAGES = {
			{ "学堂简介", "党章学堂面向全体党员，每月开设专题党课与讨论。" },
			{ "课程表", "每周三晚 19:30 专题党课；每月第一个周六上午 党章学习讨论。" },
			{ "师资一览", "由各党支部书记与特邀讲师授课。" } };

	private static final String[] TOPICS = { "学习党章", "党的历史", "理想信念", "为民服务", "廉洁自律", "组织生活",
			"党员义务", "党员权利", "民主集中制", "党的纪律", "基层党建", "志愿服务", "学习交流" };

	private static final JSONArray ITEMS = new JSONArray();

	static {
		try {
			for (int i = 0; i < TOPICS.length; i++) {
				ITEMS.put(new JSONObject().put("ID", "ts" + (i + 1)).put("title", "教学风采第" + (i + 1) + "期：" + TOPICS[i]));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	static void register(StubServer s) {
		final String base = "http://127.0.0.1:" + s.port() + "/MS/";
		s.route("partyschool/data", r -> {
			int type = Party.params(r).optInt("type", -1);
			if (type < 0 || type >= PAGES.length) return Party.fail("没有该栏目");
			return Party.ok(new JSONObject().put("content_url", base + "partyschool/page?type=" + type));
		});
		s.route("partyschool/teachstyle/list", r -> Party.page(ITEMS, r));
		s.route("partyschool/teachstyle/detail", r -> {
			JSONObject item = item(Party.params(r).optString("msg_id"));
			if (item == null) return Party.fail("该内容不存在");
			return Party.ok(new JSONObject().put("content_url", base + "partyschool/page?msg_id=" + item.getString("ID"))
					.put("title", item.getString("title")));
		});
		s.route("partyschool/page", r -> {
			String title, text;
			JSONObject item = item(r.param("msg_id"));
			if (item != null) {
				title = item.getString("title");
				text = title;
			} else {
				int type = Integer.parseInt(r.param("type") == null ? "-1" : r.param("type"));
				if (type < 0 || type >= PAGES.length) return StubServer.Response.status(404, "no such page");
				title = PAGES[type][0];
				text = PAGES[type][1];
			}
			String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
					+ "</h3><p>" + text + "</p></body></html>";
			return StubServer.Response.bytes("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		});
	}

	private static JSONObject item(String id) throws JSONException {
		for (int i = 0; i < ITEMS.length(); i++) {
			if (ITEMS.getJSONObject(i).getString("ID").equals(id)) return ITEMS.getJSONObject(i);
		}
		return null;
	}
}
