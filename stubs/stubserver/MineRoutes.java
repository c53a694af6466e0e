// Stand-in for the party-service server's "mine" paths (joining the Party, the points ranking, the
// quizzes, the democratic appraisal, the talent test and the app update): replies computed from the
// seed data below; applications, quiz points and appraisals are kept while the server runs.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineRoutes {

	static final String[][] BRANCHES = {{"b01", "第一党支部"}, {"b02", "第二党支部"}, {"b03", "机关第三党支部"},
			{"b04", "城区社区党支部"}, {"b05", "教育系统党支部"}, {"b06", "两新组织联合党支部"}};

	/** Party members: id, name, branch (the first three are the seeded users of Party). */
	static final String[][] MEMBERS = {{"dy1001", "张明", "b01"}, {"dy1002", "李华", "b02"}, {"ls2001", "王律师", "b01"},
			{"m001", "陈红", "b01"}, {"m002", "赵强", "b02"}, {"m003", "刘洋", "b01"}, {"m004", "孙丽", "b03"},
			{"m005", "周杰", "b02"}, {"m006", "吴芳", "b04"}};

	/** Points earned: member id, days before today, points; quizzes add to it. */
	static final List<Object[]> POINTS = new ArrayList<Object[]>();

	/** The applications to join the Party, as sent. */
	public static final List<JSONObject> APPLICATIONS = new ArrayList<JSONObject>();

	/** Quiz topics: SpecialID, SpecialName, SpeciaDescription. */
	static final String[][] TOPICS = {{"T1", "百年潮·中国梦", "中国梦的内涵与实现路径。"},
			{"T2", "党章党规专题", "党员的权利与义务、党的组织生活。"}, {"T3", "廉洁自律专题", "作风建设与廉洁自律。"}};

	/** Questions: bank (a category flag "1".."6" or a topic id), id, question, options a-d, answer. */
	static final String[][] QUESTIONS = {
			{"1", "q101", "中国共产党成立于哪一年？", "1919年", "1921年", "1927年", "1949年", "B"},
			{"1", "q102", "党的最高领导机关是？", "党的全国代表大会和它所产生的中央委员会", "中央纪律检查委员会", "国务院", "全国人民代表大会", "A"},
			{"1", "q103", "预备党员的预备期为多长？", "半年", "一年", "两年", "三年", "B"},
			{"2", "q201", "党的根本宗旨是什么？", "全心全意为人民服务", "发展经济", "依法治国", "改革开放", "A"},
			{"2", "q202", "群众路线的核心是？", "一切从实际出发", "实事求是", "一切为了群众，一切依靠群众", "独立自主", "C"},
			{"3", "q301", "中国共产主义青年团成立于哪一年？", "1920年", "1921年", "1922年", "1925年", "C"},
			{"3", "q302", "入团的年龄要求是？", "十周岁以上", "十二周岁以上", "十八周岁以上", "十四周岁以上、二十八周岁以下", "D"},
			{"4", "q401", "我国的根本大法是？", "刑法", "民法典", "宪法", "行政法", "C"},
			{"4", "q402", "国家宪法日是每年的哪一天？", "12月4日", "3月15日", "10月1日", "7月1日", "A"},
			{"5", "q501", "地球上面积最大的大洋是？", "太平洋", "大西洋", "印度洋", "北冰洋", "A"},
			{"5", "q502", "光在真空中的速度约为每秒多少千米？", "3万", "30万", "300万", "3000万", "B"},
			{"6", "q601", "“三严三实”中的“三严”是指？", "严以修身、严以用权、严以律己", "严格管理、严格教育、严格监督", "严守纪律、严守规矩、严守秘密", "严肃认真、严谨细致、严格把关", "A"},
			{"6", "q602", "“三严三实”中的“三实”是指？", "说实话、办实事、求实效", "重实际、讲实效、求实绩", "讲实情、出实招、办实事", "谋事要实、创业要实、做人要实", "D"},
			{"T1", "q911", "中国梦的基本内涵是？", "经济发展、社会和谐、文化繁荣", "国家富强、民族振兴、人民幸福", "科技进步、教育发达、环境优美", "政治清明、法治健全、生活富裕", "B"},
			{"T2", "q921", "党章规定党员必须履行几项义务？", "六项", "七项", "八项", "九项", "C"},
			{"T2", "q922", "党员无正当理由连续几个月不参加党的组织生活，被认为是自行脱党？", "三个月", "六个月", "九个月", "十二个月", "B"},
			{"T3", "q931", "中央八项规定出台于哪一年？", "2010年", "2012年", "2014年", "2016年", "B"}};

	/** Bodies appraised: ItemID, Content; every row has the same four options. */
	static final String[][] BODIES = {{"J1", "区委办公室"}, {"J2", "区人力资源和社会保障局"}, {"J3", "区市场监督管理局"}, {"J4", "区城市管理局"}};
	static final String[] OPTIONS = {"满意", "比较满意", "基本满意", "不满意"};
	/** The VoteResult code of options a-d. */
	static final String[] CODES = {"0", "2", "1", "3"};
	/** Earlier appraisals by others: per body, the count of each option a-d. */
	static final int[][] SEED_VOTES = {{12, 5, 2, 1}, {8, 7, 4, 1}, {6, 6, 5, 3}, {5, 4, 6, 5}};
	/** Appraisals sent: user id, then ItemID to {VoteResult, VoteDesc}. */
	static final Map<String, Map<String, JSONObject>> VOTES = new HashMap<String, Map<String, JSONObject>>();

	/** Releases of the app: client type, version, what changed. */
	static final String[][] RELEASES = {{"1", "1.1", "修复已知问题。"}, {"1", "1.2", "新增学习测试专题，优化积分排名。"}};

	static final String RENCAI_DESC = "人才测评帮助党员了解自身的能力特点和发展方向，测评结果仅供本人参考。"
			+ "人才测评共包含6个测评产品：职业兴趣、性格特点、管理能力、沟通能力、学习能力和心理健康。";
	static final String[] RENCAI_PRODUCTS = {"职业兴趣测评", "性格特点测评", "管理能力测评", "沟通能力测评", "学习能力测评", "心理健康测评"};

	static {
		int[][] seed = {{0, 40, 6}, {0, 10, 3}, {0, 2, 2}, {1, 35, 9}, {1, 3, 1}, {2, 50, 4}, {3, 20, 8}, {3, 1, 5},
				{4, 60, 12}, {5, 4, 7}, {6, 15, 3}, {6, 0, 2}, {7, 45, 10}, {8, 5, 6}};
		for (int[] p : seed) {
			POINTS.add(new Object[] {MEMBERS[p[0]][0], LocalDate.now().minusDays(p[1]), p[2]});
		}
	}

	public static void register(final StubServer s) {
		s.route("mine/getPartyList", MineRoutes::branches);
		s.route("mine/applyJoinParty", MineRoutes::apply);
		s.route("mine/personRank", r -> {
			JSONObject p = Party.params(r);
			return Party.page(ranking(p.optString("type"), p.optString("branch_id"), "2".equals(p.optString("order_type"))), r);
		});
		s.route("mine/myRank", MineRoutes::myRank);
		s.route("mine/testSpecialList", MineRoutes::topics);
		s.route("mine/testQuestions", MineRoutes::questions);
		s.route("mine/testSubmit", MineRoutes::score);
		s.route("mine/minzhuItems", MineRoutes::bodies);
		s.route("mine/minzhuSubmit", MineRoutes::appraise);
		s.route("mine/minzhuResult", MineRoutes::appraisalResult);
		s.route("mine/rencaiDesc", r -> Party.user(Party.params(r).optString("user_id")) == null
				? Party.fail("用户不存在") : ok(RENCAI_DESC, JSONObject.NULL));
		s.route("mine/rencaiTest", r -> {
			String userId = Party.params(r).optString("user_id");
			if (Party.user(userId) == null) return Party.fail("用户不存在");
			return Party.ok(new JSONObject().put("url", "http://127.0.0.1:" + s.port() + "/MS/mine/rencaiPage?user_id=" + userId));
		});
		s.route("mine/rencaiPage", MineRoutes::rencaiPage);
		s.route("mine/updateVersion", r -> latest(Party.params(r).optString("type"), s.port()));
		s.route("mine/download", r -> StubServer.Response.bytes("application/vnd.android.package-archive",
				("stand-in package of version " + r.param("version")).getBytes(StandardCharsets.UTF_8)));
	}

	/** A success whose desc is the reply's text. */
	static StubServer.Response ok(String desc, Object data) throws JSONException {
		return StubServer.Response.text(Party.encode(new JSONObject().put("code", 1).put("desc", desc).put("data", data).toString()));
	}

	/** Branches whose name holds BranchName (and whose id is BranchID when given). */
	static StubServer.Response branches(StubServer.Request r) throws JSONException {
		JSONObject p = Party.params(r);
		String name = p.optString("BranchName").trim(), id = p.optString("BranchID").trim();
		JSONArray all = new JSONArray();
		for (String[] b : BRANCHES) {
			if (b[1].contains(name) && (id.isEmpty() || id.equals(b[0]))) {
				all.put(new JSONObject().put("branchID", b[0]).put("branchName", b[1]));
			}
		}
		return Party.page(all, r);
	}

	static final String[] APPLICATION_FIELDS = {"UserName", "IdentityCard", "Gender", "Nation", "NativePlace", "MobileNo",
			"Educational", "Birthday", "StudyyAndWorkCompany", "WorkAddress", "Address", "BranchID", "Content"};

	static StubServer.Response apply(StubServer.Request r) throws JSONException {
		JSONObject p = Party.params(r);
		if (Party.user(p.optString("LoginID")) == null) return Party.fail("请先登录");
		for (String f : APPLICATION_FIELDS) {
			if (p.optString(f).trim().isEmpty()) return Party.fail("请把申请资料填写完整");
		}
		if (!p.getString("IdentityCard").matches("\\d{17}[\\dXx]")) return Party.fail("身份证号码格式不正确");
		if (!p.getString("MobileNo").matches("1\\d{10}")) return Party.fail("手机号码格式不正确");
		if (branchName(p.getString("BranchID")) == null) return Party.fail("所选党支部不存在");
		APPLICATIONS.add(p);
		return Party.ok(new JSONObject().put("apply_id", APPLICATIONS.size()));
	}

	static String branchName(String id) {
		for (String[] b : BRANCHES) {
			if (b[0].equals(id)) return b[1];
		}
		return null;
	}

	/**
	 * The members (all, or of branchId for type "2") with their points (of this month when monthly),
	 * most points first; equal points share a rank.
	 */
	static JSONArray ranking(String type, String branchId, boolean monthly) throws JSONException {
		LocalDate today = LocalDate.now();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (String[] m : MEMBERS) {
			if ("2".equals(type) && !m[2].equals(branchId)) continue;
			int total = 0;
			for (Object[] p : POINTS) {
				LocalDate day = (LocalDate) p[1];
				if (p[0].equals(m[0]) && (!monthly || (day.getYear() == today.getYear() && day.getMonth() == today.getMonth()))) {
					total += (Integer) p[2];
				}
			}
			rows.add(new JSONObject().put("party_id", m[0]).put("party_name", m[1]).put("total_int", total));
		}
		rows.sort((a, b) -> b.optInt("total_int") - a.optInt("total_int"));
		JSONArray all = new JSONArray();
		for (int i = 0; i < rows.size(); i++) {
			JSONObject row = rows.get(i);
			boolean tie = i > 0 && rows.get(i - 1).optInt("total_int") == row.optInt("total_int");
			row.put("rank_num", tie ? rows.get(i - 1).getInt("rank_num") : i + 1);
			all.put(row);
		}
		return all;
	}

	/** The whole ranking the user is in (all points). */
	static StubServer.Response myRank(StubServer.Request r) throws JSONException {
		JSONObject p = Party.params(r);
		JSONObject u = Party.user(p.optString("user_id"));
		if (u == null) return Party.fail("用户不存在");
		String type = p.optString("type");
		return Party.ok(ranking(type, "2".equals(type) ? u.getString("branch_id") : "", false));
	}

	static StubServer.Response topics(StubServer.Request r) throws JSONException {
		String id = Party.params(r).optString("SpecialID");
		JSONArray list = new JSONArray();
		for (String[] t : TOPICS) {
			if (id.isEmpty() || id.equals(t[0])) {
				list.put(new JSONObject().put("SpecialID", t[0]).put("SpecialName", t[1]).put("SpeciaDescription", t[2]));
			}
		}
		return Party.ok(list);
	}

	/** The questions of a bank; the empty flag is the party-knowledge bank "1". */
	static List<String[]> bank(String flag) {
		List<String[]> list = new ArrayList<String[]>();
		for (String[] q : QUESTIONS) {
			if (q[0].equals(flag.isEmpty() ? "1" : flag)) list.add(q);
		}
		return list;
	}

	static StubServer.Response questions(StubServer.Request r) throws JSONException {
		List<String[]> bank = bank(Party.params(r).optString("flag"));
		if (bank.isEmpty()) return Party.fail("该测试暂无题目");
		JSONArray list = new JSONArray();
		for (String[] q : bank) {
			list.put(new JSONObject().put("question_id", q[1]).put("question", q[2]).put("option_a", q[3])
					.put("option_b", q[4]).put("option_c", q[5]).put("option_d", q[6]));
		}
		return Party.ok(list);
	}

	/**
	 * Scores answers "id:letter,…"; each right answer is a point, but a user gains at most 1 point a
	 * day from quizzes.
	 */
	static StubServer.Response score(StubServer.Request r) throws JSONException {
		JSONObject p = Party.params(r);
		JSONObject u = Party.user(p.optString("user_id"));
		if (u == null) return Party.fail("请先登录");
		if (!"1".equals(u.optString("is_can_test"))) return Party.fail("您暂时没有参加学习测试的权限");
		Map<String, String> answers = new HashMap<String, String>();
		for (String pair : p.optString("answers").split(",")) {
			String[] kv = pair.split(":");
			if (kv.length == 2) answers.put(kv[0].trim(), kv[1].trim());
		}
		List<String[]> bank = bank(p.optString("flag"));
		int right = 0;
		JSONArray list = new JSONArray();
		for (String[] q : bank) {
			if (!Arrays.asList("A", "B", "C", "D").contains(answers.get(q[1]))) return Party.fail("请答完全部题目再提交");
			if (q[7].equals(answers.get(q[1]))) right++;
			list.put(new JSONObject().put("question_id", q[1]).put("right_answer", q[7]));
		}
		int today = 0;
		for (Object[] e : QUIZ_POINTS) {
			if (e[0].equals(u.getString("user_id")) && LocalDate.now().equals(e[1])) today += (Integer) e[2];
		}
		int points = Math.max(0, Math.min(right, 1 - today));
		if (points > 0) {
			Object[] e = {u.getString("user_id"), LocalDate.now(), points};
			QUIZ_POINTS.add(e);
			POINTS.add(e);
		}
		return Party.ok(new JSONObject().put("right", right).put("total", bank.size()).put("points", points).put("list", list));
	}

	/** Points gained from quizzes (also in POINTS). */
	static final List<Object[]> QUIZ_POINTS = new ArrayList<Object[]>();

	/** The bodies with the user's earlier appraisal. */
	static StubServer.Response bodies(StubServer.Request r) throws JSONException {
		Map<String, JSONObject> mine = VOTES.getOrDefault(Party.params(r).optString("user_id"), new HashMap<String, JSONObject>());
		JSONArray list = new JSONArray();
		for (String[] b : BODIES) {
			JSONObject row = new JSONObject().put("ItemID", b[0]).put("Content", b[1]).put("option_a", OPTIONS[0])
					.put("option_b", OPTIONS[1]).put("option_c", OPTIONS[2]).put("option_d", OPTIONS[3]);
			if (mine.containsKey(b[0])) {
				row.put("VoteResult", mine.get(b[0]).get("VoteResult")).put("VoteDesc", mine.get(b[0]).get("VoteDesc"));
			}
			list.put(row);
		}
		return Party.ok(list);
	}

	/** Keeps an appraisal of every body; "不满意" (code 3) needs a reason of 10 characters or more. */
	static StubServer.Response appraise(StubServer.Request r) throws JSONException {
		JSONObject p = Party.params(r);
		if (Party.user(p.optString("user_id")) == null) return Party.fail("请先登录");
		JSONArray votes = new JSONArray(p.optString("votes", "[]"));
		Map<String, JSONObject> kept = new LinkedHashMap<String, JSONObject>();
		for (int i = 0; i < votes.length(); i++) {
			JSONObject v = votes.getJSONObject(i);
			String code = v.optString("VoteResult"), desc = v.optString("VoteDesc").trim();
			if (!Arrays.asList(CODES).contains(code)) return Party.fail("评议结果不正确");
			if ("3".equals(code) && desc.length() < 10) return Party.fail("请填写不满意原因,不少于10个字!");
			kept.put(v.optString("ItemID"), new JSONObject().put("VoteResult", code).put("VoteDesc", desc));
		}
		for (String[] b : BODIES) {
			if (!kept.containsKey(b[0])) return Party.fail("请对所有机关进行评议");
		}
		VOTES.put(p.getString("user_id"), kept);
		return ok("评议已提交，感谢您的参与", JSONObject.NULL);
	}

	/** The count of each option for a body: the earlier ones and those sent. */
	static StubServer.Response appraisalResult(StubServer.Request r) throws JSONException {
		String id = Party.params(r).optString("ItemID");
		for (int i = 0; i < BODIES.length; i++) {
			if (!BODIES[i][0].equals(id)) continue;
			int[] counts = SEED_VOTES[i].clone();
			for (Map<String, JSONObject> mine : VOTES.values()) {
				if (mine.containsKey(id)) counts[Arrays.asList(CODES).indexOf(mine.get(id).getString("VoteResult"))]++;
			}
			JSONArray list = new JSONArray();
			int total = 0;
			for (int k = 0; k < OPTIONS.length; k++) {
				list.put(new JSONObject().put("name", OPTIONS[k]).put("count", counts[k]));
				total += counts[k];
			}
			return Party.ok(new JSONObject().put("Content", BODIES[i][1]).put("total", total).put("list", list));
		}
		return Party.fail("该机关不存在");
	}

	static StubServer.Response rencaiPage(StubServer.Request r) throws JSONException {
		JSONObject u = Party.user(r.param("user_id"));
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>人才测评</title></head><body>");
		if (u == null) {
			html.append("<p>用户不存在</p>");
		} else {
			html.append("<h3>").append(u.getString("name")).append("，请选择测评产品</h3><ol>");
			for (String product : RENCAI_PRODUCTS) html.append("<li>").append(product).append("</li>");
			html.append("</ol>");
		}
		StubServer.Response response = StubServer.Response.text(html.append("</body></html>").toString());
		response.contentType = "text/html; charset=utf-8";
		return response;
	}

	/** The newest release for a client type. */
	static StubServer.Response latest(String type, int port) throws JSONException {
		String[] newest = null;
		for (String[] release : RELEASES) {
			if (release[0].equals(type) && (newest == null || newer(release[1], newest[1]))) newest = release;
		}
		if (newest == null) return Party.fail("暂无该客户端的版本信息");
		return Party.ok(new JSONObject().put("version", newest[1]).put("desc", newest[2])
				.put("url", "http://127.0.0.1:" + port + "/MS/mine/download?version=" + newest[1]));
	}

	static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0) return d > 0;
		}
		return false;
	}
}
