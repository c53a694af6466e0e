// Stand-in for the party-service server's mass-line (群众路线) paths: the notices, diaries and
// study notes by type (paged) with their detail pages, the surveys with their questions, the
// answers kept and the results counted from them, the departments a message can be addressed to,
// and the feedback messages, checked and kept.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MassesRoutes {

	/** Notices by msg_id: type 1 民情日记, 2 学习心得, 3 先进典型, 4 活动简报, 5 整改方案, 6 建章立制. */
	private static final Map<String, JSONObject> NOTICES = new LinkedHashMap<String, JSONObject>();
	private static final Map<String, JSONObject> SURVEYS = new LinkedHashMap<String, JSONObject>();
	/** Each survey's questions: {exam_id, title, options:[{option_id, content}]}. */
	private static final Map<String, JSONArray> QUESTIONS = new LinkedHashMap<String, JSONArray>();
	/** The answers kept, by option_id (seeded with earlier answers). */
	private static final Map<String, Integer> COUNTS = new LinkedHashMap<String, Integer>();
	private static final String[] DEPARTMENTS = { "组织部", "宣传部", "纪委", "社区服务中心" };
	/** The feedback messages kept, oldest first. */
	public static final List<JSONObject> FEEDBACK = new ArrayList<JSONObject>();

	static {
		try {
			notice("1", "走访困难党员王大爷，帮助解决取暖问题", "2026-12-10 09:30", 15);
			notice("1", "社区老旧楼道照明改造情况回访", "2026-12-06 15:00", null);
			notice("1", "倾听居民对垃圾分类点设置的意见", "2026-12-02 10:20", 8);
			notice("2", "学习群众路线教育实践活动的体会", "2026-12-09 20:00", 21);
			notice("2", "读《之江新语》心得", "2026-12-03 19:45", 4);
			for (int i = 12; i >= 1; i--) {
				notice("3", "先进典型事迹（第" + i + "期）", String.format("2026-%02d-15 09:00", i), i * 3);
			}
			notice("4", "第一党支部开展“我为群众办实事”活动", "2026-12-08 16:30", 30);
			notice("4", "党员志愿者清扫社区积雪", "2026-12-05 11:00", null);
			notice("4", "群众路线专题组织生活会召开", "2026-11-28 14:00", 12);
			notice("5", "关于精简会议文件的整改方案", "2026-11-20 09:00", 40);
			notice("5", "关于改进窗口服务作风的整改方案", "2026-11-12 09:00", 18);
			notice("6", "党员干部联系群众制度", "2026-10-30 09:00", 25);
			notice("6", "基层党组织服务群众办法", "2026-10-18 09:00", 9);

			survey("s1", "社区服务满意度调查", "了解群众对社区服务工作的评价，改进服务作风。", "2026-12-01", "2026-12-31",
					"您对社区办事效率是否满意？", "满意:12", "基本满意:6", "不满意:2", "",
					"您最希望改进的方面是？", "办事流程:5", "服务态度:7", "信息公开:8", "",
					"您是否参加过社区组织的活动？", "经常参加:4", "偶尔参加:10", "从未参加:6");
			survey("s2", "党员干部作风评议", "请对党员干部联系群众、转变作风的情况进行评议。", "2026-11-15", "2026-12-15",
					"您认为党员干部联系群众是否密切？", "密切:9", "一般:8", "不密切:3", "",
					"您认为“四风”问题整改效果如何？", "明显:10", "一般:7", "不明显:3");
			survey("s3", "志愿服务意向调查", "问卷正在准备中。", "2026-12-20", "2027-01-20");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void notice(String type, String title, String pushTime, Integer scanTimes) throws JSONException {
		String id = "m" + (NOTICES.size() + 1);
		JSONObject n = new JSONObject().put("msg_id", id).put("type", type).put("title", title).put("push_time", pushTime);
		if (scanTimes != null) n.put("Scan_times", scanTimes);
		NOTICES.put(id, n);
	}

	/** A survey and its questions: each question's text, then its options "content:earlier answers", then "". */
	private static void survey(String id, String title, String depict, String start, String stop, String... questions)
			throws JSONException {
		SURVEYS.put(id, new JSONObject().put("Survey_id", id).put("title", title).put("image_url", "")
				.put("Survey_depict", depict).put("start_time", start + " 08:00:00").put("stop_time", stop + " 18:00:00"));
		JSONArray list = new JSONArray();
		JSONObject q = null;
		for (String s : questions) {
			if (q == null) {
				q = new JSONObject().put("exam_id", id + "q" + (list.length() + 1)).put("title", s).put("options", new JSONArray());
				list.put(q);
			} else if (s.isEmpty()) {
				q = null;
			} else {
				JSONArray options = q.getJSONArray("options");
				String optionId = q.getString("exam_id") + "o" + (options.length() + 1);
				options.put(new JSONObject().put("option_id", optionId).put("content", s.substring(0, s.indexOf(':'))));
				COUNTS.put(optionId, Integer.valueOf(s.substring(s.indexOf(':') + 1)));
			}
		}
		QUESTIONS.put(id, list);
	}

	static void register(StubServer s) {
		final String base = "http://127.0.0.1:" + s.port() + "/MS/";
		s.route("masses/getMasslineInfoList", MassesRoutes::list);
		s.route("masses/getMasslineInfoDetail", r -> detail(r, base));
		s.route("masses/page", MassesRoutes::page);
		s.route("masses/getMassDiaochaList", r -> Party.page(new JSONArray(SURVEYS.values()), r));
		s.route("masses/questionNaireInfo", MassesRoutes::questions);
		s.route("masses/questionNaireSubmit", MassesRoutes::answer);
		s.route("masses/questionNaireResult", MassesRoutes::results);
		s.route("masses/getDepartments", MassesRoutes::departments);
		s.route("masses/submitFeedback", MassesRoutes::feedback);
	}

	/** The notices of one type, newest first, a page at a time. */
	static synchronized StubServer.Response list(StubServer.Request r) throws JSONException {
		String type = Party.params(r).optString("type");
		JSONArray all = new JSONArray();
		for (JSONObject n : NOTICES.values()) {
			if (n.getString("type").equals(type)) all.put(n);
		}
		return Party.page(all, r);
	}

	/** One notice by {msg_id, type}: counts the view and gives the address of its page. */
	static synchronized StubServer.Response detail(StubServer.Request r, String base) throws JSONException {
		JSONObject p = Party.params(r);
		JSONObject n = NOTICES.get(p.optString("msg_id"));
		if (n == null || !n.getString("type").equals(p.optString("type"))) return Party.fail("信息不存在");
		n.put("Scan_times", n.optInt("Scan_times") + 1);
		return Party.ok(new JSONObject().put("msg_id", n.get("msg_id")).put("title", n.get("title"))
				.put("content_url", base + "masses/page?msg_id=" + n.get("msg_id")));
	}

	/** A notice's page (what content_url shows). */
	static synchronized StubServer.Response page(StubServer.Request r) {
		JSONObject n = NOTICES.get(r.param("msg_id"));
		if (n == null) return StubServer.Response.status(404, "no such notice");
		return StubServer.Response.bytes("text/html; charset=utf-8", ("<html><body><h3>" + n.optString("title")
				+ "</h3><p>" + n.optString("push_time") + "</p><p>" + n.optString("title") + "。</p></body></html>")
				.getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	/** A survey's questions (an empty list for a survey not yet set up). */
	static StubServer.Response questions(StubServer.Request r) throws JSONException {
		JSONArray list = QUESTIONS.get(Party.params(r).optString("Survey_id"));
		if (list == null) return Party.fail("问卷不存在");
		return Party.ok(new JSONObject().put("list", list));
	}

	/** One answer {Survey_id, Title_Id, option_ids}: the option must be one of that question's. */
	static synchronized StubServer.Response answer(StubServer.Request r) throws JSONException {
		JSONObject p = Party.params(r);
		JSONObject q = question(p.optString("Survey_id"), p.optString("Title_Id"));
		if (q == null) return Party.fail("问卷不存在");
		String optionId = p.optString("option_ids");
		if (!optionId.startsWith(q.getString("exam_id") + "o") || !COUNTS.containsKey(optionId)) {
			return Party.fail("请将调查答完整");
		}
		COUNTS.put(optionId, COUNTS.get(optionId) + 1);
		return StubServer.Response.text(Party.encode(new JSONObject().put("code", 1)
				.put("desc", "提交成功，感谢您的参与！").put("data", JSONObject.NULL).toString()));
	}

	private static JSONObject question(String surveyId, String examId) throws JSONException {
		JSONArray list = QUESTIONS.get(surveyId);
		for (int i = 0; list != null && i < list.length(); i++) {
			if (list.getJSONObject(i).getString("exam_id").equals(examId)) return list.getJSONObject(i);
		}
		return null;
	}

	/** Each question with, for every option, the answers kept and their share of the question's. */
	static synchronized StubServer.Response results(StubServer.Request r) throws JSONException {
		JSONArray list = QUESTIONS.get(Party.params(r).optString("Survey_id"));
		if (list == null) return Party.fail("问卷不存在");
		JSONArray out = new JSONArray();
		for (int i = 0; i < list.length(); i++) {
			JSONObject q = list.getJSONObject(i);
			JSONArray options = q.getJSONArray("options");
			int total = 0;
			for (int j = 0; j < options.length(); j++) total += COUNTS.get(options.getJSONObject(j).getString("option_id"));
			JSONArray counted = new JSONArray();
			for (int j = 0; j < options.length(); j++) {
				JSONObject o = new JSONObject(options.getJSONObject(j).toString());
				int count = COUNTS.get(o.getString("option_id"));
				counted.put(o.put("count", count).put("percent", total == 0 ? 0 : Math.round(count * 100f / total)));
			}
			out.put(new JSONObject().put("exam_id", q.get("exam_id")).put("title", q.get("title")).put("total", total)
					.put("options", counted));
		}
		return Party.ok(new JSONObject().put("list", out));
	}

	static StubServer.Response departments(StubServer.Request r) throws JSONException {
		JSONArray list = new JSONArray();
		for (int i = 0; i < DEPARTMENTS.length; i++) {
			list.put(new JSONObject().put("dept_id", "d" + (i + 1)).put("name", DEPARTMENTS[i]));
		}
		return Party.ok(new JSONObject().put("list", list));
	}

	/** A message {Sign_mode, Name, Mobile, Sort_1, [Sort_2], Department, Message_Content, User_ID}, checked and kept. */
	static synchronized StubServer.Response feedback(StubServer.Request r) throws JSONException {
		JSONObject p = Party.params(r);
		String mobile = p.optString("Mobile");
		if (p.optString("Message_Content").trim().isEmpty()) return Party.fail("留言内容不能为空");
		if (!java.util.Arrays.asList(DEPARTMENTS).contains(p.optString("Department"))) return Party.fail("请先@部门");
		if (!mobile.isEmpty() && !mobile.matches("1\\d{10}")) return Party.fail("请输入正确的手机号码");
		if (!p.optString("Sign_mode").matches("[01]") || !p.optString("Sort_1").matches("[0-3]")
				|| ("0".equals(p.optString("Sort_1")) && !p.optString("Sort_2").matches("[0-4]"))) {
			return Party.fail("留言类别不正确");
		}
		FEEDBACK.add(p.put("feedback_id", "f" + (FEEDBACK.size() + 1)));
		return Party.ok(new JSONObject().put("feedback_id", p.get("feedback_id")));
	}
}
