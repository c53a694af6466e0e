// Stand-in for the study server (its file lists and the files themselves) and for the news
// services of the party-service server (infomation_list/_detail, getyouthlist/info,
// GetSJDDataList/Detail). Study lists are static pages: a JSON body with the rows
// name/size/url and no success code, as the app reads them. The files are filler bytes of the
// listed size. News lists are filtered by their parameters and paged; details answer with the
// address of the item's page, which this server also serves.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudyRoutes {

	/** A study list page: its path under /study/, the label of its files, whether they are videos. */
	static final Object[][] LISTS = {
		{ "gui/tiaoli/tiaoli.html", "条例", false }, { "gui/banfa/banfa.html", "办法", false },
		{ "gui/zhunze/zhunze.html", "准则", false }, { "gui/guiding/guiding.html", "规定", false },
		{ "gui/guifanxingwenjian/guifanxingwenjian.html", "规范性文件", false }, { "gui/xize/xize.html", "细则", false },
		{ "gui/jiexidafu/jiexidafu.html", "解释答复", false }, { "zhang/1/1.html", "十九大党章", false },
		{ "zhang/2/2.html", "历次党章", false }, { "jianghua/jianghua.html", "讲话", false },
		{ "jianghua/jianghua2.html", "党风廉政论述", false }, { "jianghua/jianghua3.html", "系列重要讲话", false },
		{ "jianghua/3/3.html", "讲话视频", true }, { "jianghua/6/zhongyaoword.html", "讲话听学", true },
		{ "zhang/5/1.html", "话党章", true }, { "4/topic.html", "专题视频", true },
	};

	/** Files per list; sizes from 0.20 MB up. */
	static final int FILES = 3;

	/**
	 * News seed: list, count, title stem, category. Lists "1".."7" are infomation_list's types,
	 * "sjd1".."sjd3" GetSJDDataList's.
	 */
	static final Object[][] NEWS = {
		{ "1", 12, "关于做好党员学习教育工作的通知", "通知" }, { "3", 2, "群众路线教育实践活动简报", "简报" },
		{ "4", 2, "党员先锋事迹", "" }, { "5", 2, "基层组织风采", "" }, { "6", 2, "干部工作动态", "" },
		{ "7", 2, "人才工作动态", "" }, { "sjd1", 12, "十九大精神学习资讯", "1" }, { "sjd2", 3, "十九大报告解读", "2" },
		{ "sjd3", 3, "十九大代表风采", "3" },
	};

	static void register(StubServer s) {
		Map<String, JSONArray> lists = new LinkedHashMap<String, JSONArray>();
		for (Object[] l : LISTS) {
			lists.put((String) l[0], list(s, (String) l[0], (String) l[1], (Boolean) l[2]));
		}
		// The two pages of the 党章 menu that open in the web view link the files of these lists.
		s.route("/mobile/index.html", r -> html(r, "mobile/index.html", "党章", lists.get("zhang/1/1.html")));
		s.route("/study/dzlchgtpz/index.html", r -> html(r, "study/dzlchgtpz/index.html", "党章", lists.get("zhang/2/2.html")));
		for (int n = 1; n <= 18; n++) {
			list(s, "jianghua/1/" + n + "/1.html", "治国理政专题" + n, false);
		}
		// The chapter pages of zhang/zuzhi sit in folders named after the chapter; they end in "/<n>.html".
		for (int n = 0; n <= 11; n++) {
			final JSONArray rows = rows("zhang/zuzhi/v" + n, "党章第" + n + "章", true, s);
			s.route("/" + n + ".html", r -> r.path.contains("/study/zhang/zuzhi/") ? page(rows)
					: StubServer.Response.status(404, "no such page"));
		}
		Map<String, JSONObject> items = seedNews(s);
		s.route("/infomation_list", r -> Party.page(news(items, Party.params(r).optString("type", "1")), r));
		s.route("/GetSJDDataList", r -> Party.page(news(items, "sjd" + Party.params(r).optString("type", "1")), r));
		StubServer.Handler detail = r -> detail(items, r);
		s.route("/infomation_detail", detail);
		s.route("/GetSJDDataDetail", detail);
	}

	private static JSONArray list(StubServer s, String path, String label, boolean video) {
		JSONArray rows = rows(path.substring(0, path.lastIndexOf('/')), label, video, s);
		s.route("/study/" + path, r -> page(rows));
		return rows;
	}

	/** A web page at the server's address + page, linking the files of a list. */
	private static StubServer.Response html(StubServer.Request r, String page, String title, JSONArray rows) throws Exception {
		String base = r.path.substring(0, r.path.length() - page.length()) + "study";
		StringBuilder b = new StringBuilder("<html><body><h3>" + title + "</h3><ul>");
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			b.append("<li><a href=\"").append(base).append(row.getString("url")).append("\">").append(row.getString("name")).append("</a></li>");
		}
		return StubServer.Response.bytes("text/html; charset=utf-8", b.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The rows of one list and the routes of their files. */
	private static JSONArray rows(String dir, String label, boolean video, StubServer s) {
		JSONArray rows = new JSONArray();
		for (int k = 1; k <= FILES; k++) {
			// A video is saved under the last part of its url, so that part names the list too.
			String file = "/" + dir + "/" + dir.replace('/', '-') + "-" + k + (video ? ".mp4" : ".txt");
			final int length = (200 + (dir.hashCode() & 0x7f) + 60 * k) * 1024;
			rows.put(new JSONObject(Map.of("name", label + "（" + k + "）" + (video ? ".mp4" : ".txt"),
					"size", String.format("%.2f", length / 1048576.0), "url", file)));
			s.route("/study" + file, r -> StubServer.Response.bytes(video ? "video/mp4" : "text/plain; charset=utf-8",
					filler(label, length)));
		}
		return rows;
	}

	private static byte[] filler(String label, int length) {
		byte[] line = (label + "\n").getBytes(StandardCharsets.UTF_8);
		byte[] body = new byte[length];
		for (int i = 0; i < length; i++) body[i] = line[i % line.length];
		return body;
	}

	/** A study list page: the rows as data, in the party-service encoding, with no code. */
	private static StubServer.Response page(JSONArray rows) {
		return StubServer.Response.text(Party.encode("{\"data\":" + rows + "}"));
	}

	/** The items of one list, newest first. */
	private static JSONArray news(Map<String, JSONObject> items, String type) {
		JSONArray all = new JSONArray();
		for (JSONObject item : items.values()) {
			if (item.optString("list").equals(type)) all.put(item);
		}
		return all;
	}

	/** An item's page address, or a refusal for an id that names no item. */
	private static StubServer.Response detail(Map<String, JSONObject> items, StubServer.Request r) throws Exception {
		JSONObject item = items.get(Party.params(r).optString("msg_id"));
		if (item == null) return Party.fail("该信息不存在");
		return Party.ok(new JSONObject().put("content_url", item.getString("page")));
	}

	private static Map<String, JSONObject> seedNews(StubServer s) {
		Map<String, JSONObject> items = new LinkedHashMap<String, JSONObject>();
		int id = 100;
		for (Object[] n : NEWS) {
			String list = (String) n[0];
			boolean sjd = list.startsWith("sjd");
			for (int k = 1; k <= (Integer) n[1]; k++, id++) {
				String msgId = String.valueOf(id), title = n[2] + "（" + k + "）";
				String day = String.format("2026-12-%02d", 28 - k);
				String path = "/news/" + msgId + ".html";
				Map<String, Object> item = new LinkedHashMap<String, Object>(Map.of("list", list, "msg_id", msgId,
						"title", title, "category", n[3], "page", "http://127.0.0.1:" + s.port() + "/MS" + path));
				if (sjd) {
					item.putAll(Map.of("id", msgId, "releaseTime", day));
				} else {
					// push_time in milliseconds, as the app turns it into a date.
					long time = LocalDate.parse(day).atTime(10, 30).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
					item.putAll(Map.of("branch_id", "", "push_time", String.valueOf(time), "isfirst", k == 1 ? "1" : "0"));
				}
				items.put(msgId, new JSONObject(item));
				s.route(path, r -> StubServer.Response.bytes("text/html; charset=utf-8",
						("<html><body><h3>" + title + "</h3><p>" + day + "</p></body></html>").getBytes(StandardCharsets.UTF_8)));
			}
		}
		return items;
	}
}
