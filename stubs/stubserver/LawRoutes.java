// Stand-in for the law and expert services of the party-service server (SERVER_URL + law/..., wc/...)
// and for the grid portal on the same host (thwg/portal/...), with the outside sites the service
// menu opens (site/...): volunteer lawyers with their details and points, consultations with
// replies and follow-ups, likes and comments, cases and case types, legal knowledge, the reading
// link, the experts and their messages, and the portal page with its photo upload. Replies are
// computed from the seed data below and filtered and paged by the request; what is submitted is
// checked and kept while the server runs.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps every record as a JSONObject row in static lists, which the static initialiser seeds.
 * register sets root from the server's port and binds each path to a handler, so addresses built
 * by cases and study stay empty until it has run. Handlers read parameters through Party.params,
 * select rows with where and sort them with newestFirst by the CreateTime string. page then
 * filters the rows by Keywords, cuts out the asked page and returns copies, so editing a page (as
 * cases does when it fills in {ROOT}) leaves the stored rows unchanged. Consultation and like
 * counts, summed points and average scores are recomputed on each lawyerRow call. A lawyer's reply
 * also adds a point row of type 1, and a comment adds a type 2 row holding the rounded mean of its
 * three stars. Consultation, reply and message ids and upload names all draw on the one counter
 * nextId, which starts at 100.
 */
public class LawRoutes {

	static final List<JSONObject> LAWYERS = new ArrayList<JSONObject>();
	static final List<JSONObject> CONSULTATIONS = new ArrayList<JSONObject>();
	static final List<JSONObject> SCORES = new ArrayList<JSONObject>();
	static final List<JSONObject> COMMENTS = new ArrayList<JSONObject>();
	static final List<JSONObject> LIKES = new ArrayList<JSONObject>();
	static final List<JSONObject> CASES = new ArrayList<JSONObject>();
	static final List<JSONObject> TYPES = new ArrayList<JSONObject>();
	static final List<JSONObject> KNOWLEDGE = new ArrayList<JSONObject>();
	static final List<JSONObject> EXPERTS = new ArrayList<JSONObject>();
	static final List<JSONObject> MESSAGES = new ArrayList<JSONObject>();
	static final List<JSONObject> UPLOADS = new ArrayList<JSONObject>();
	/** The host's root (http://127.0.0.1:PORT/), for the addresses the replies carry. */
	static String root = "";
	private static int nextId = 100;

	static {
		try {
			lawyer("ls2001", "王律师", "明正律师事务所", "14401200810000001", "婚姻家庭、劳动争议", "执业十五年，长期为社区居民提供法律援助。",
					"020-55501001", "周一至周五 9:00-17:00", "13800002001");
			lawyer("ls2002", "陈律师", "公信律师事务所", "14401201110000002", "合同纠纷、房产纠纷", "擅长民商事诉讼，参与多起社区调解。",
					"020-55501002", "周二、周四 14:00-18:00", "13800002002");
			lawyer("ls2003", "刘律师", "华南律师事务所", "14401201510000003", "刑事辩护、交通事故", "曾任法律援助中心值班律师。",
					"020-55501003", "周末 9:00-12:00", "13800002003");
			JSONObject c = consult("dy1001", "ls2001", "单位拖欠工资三个月，应该怎么维权？", "2026/11/02 09:30");
			reply(c, "ls2001", "1", "可以先向劳动监察大队投诉，也可申请劳动仲裁，注意保留工资条和考勤记录。", "2026/11/02 15:10");
			consult("dy1001", "ls2002", "租房合同未到期，房东要求提前收房，押金能退吗？", "2026/11/20 10:05");
			consult("dy1002", "ls2001", "离婚时婚前房产如何分割？", "2026/12/01 16:40");
			score("ls2001", "1", 1, "2026/11/02 15:10");
			score("ls2001", "2", 5, "2026/10/15 11:00");
			score("ls2001", "0", 2, "2026/09/30 08:20");
			score("ls2002", "2", 4, "2026/10/20 09:00");
			comment("dy1002", "ls2002", "回复及时，解答清楚。", 4, 4, 5, "2026/10/20 09:00");
			lawCase("c1", "1", "拖欠工资案", "某公司以经营困难为由拖欠员工工资三个月。<img src='{ROOT}MS/law/caseimg'/>",
					"《劳动合同法》第三十条：用人单位应当按照劳动合同约定和国家规定，向劳动者及时足额支付劳动报酬。",
					"用人单位拖欠工资的，劳动者可以依法向劳动行政部门投诉或申请仲裁。", "2026/12/10");
			lawCase("c2", "2", "婚前房产分割案", "夫妻离婚时，一方主张分割另一方婚前购买的房产。",
					"《民法典》第一千零六十三条：一方的婚前财产为夫妻一方的个人财产。",
					"婚前个人财产不因婚姻关系的延续而转化为共同财产。", "2026/11/28");
			lawCase("c3", "3", "买卖合同违约案", "卖方未按期交货，买方要求支付违约金。",
					"《民法典》第五百七十七条：当事人一方不履行合同义务的，应当承担违约责任。",
					"约定的违约金过分高于损失的，可以请求适当减少。", "2026/10/08");
			lawCase("c4", "1", "工伤认定案", "员工下班途中遭遇非本人主要责任的交通事故。",
					"《工伤保险条例》第十四条：在上下班途中受到非本人主要责任的交通事故伤害的，应当认定为工伤。",
					"上下班途中的合理时间和合理路线均在认定范围内。", "2026/09/16");
			type("SXT.Law.CaseType", "劳动争议", "1");
			type("SXT.Law.CaseType", "婚姻家庭", "2");
			type("SXT.Law.CaseType", "合同纠纷", "3");
			knowledge("什么是法律援助？", "法律援助是国家为经济困难公民和特殊案件当事人免费提供的法律服务。");
			knowledge("劳动合同必须书面订立吗？", "建立劳动关系应当订立书面劳动合同，用工一个月内未订立的应支付二倍工资。");
			knowledge("诉讼时效是多久？", "向人民法院请求保护民事权利的诉讼时效期间一般为三年。");
			knowledge("遗嘱有哪些形式？", "遗嘱有自书、代书、打印、录音录像、口头和公证等形式。");
			knowledge("租房押金何时退还？", "租赁期满且承租人无违约的，出租人应按约定退还押金。");
			knowledge("交通事故如何处理？", "发生交通事故应立即停车、保护现场并报警，依法承担相应责任。");
			knowledge("消费者有哪些权利？", "消费者享有安全保障权、知情权、自主选择权、公平交易权等权利。");
			expert("zj3001", "黄医生", "内科");
			expert("zj3002", "周老师", "心理咨询");
			message("dy1001", "zj3001", "血压偏高，日常饮食要注意什么？", "少盐少油，多吃蔬菜水果，按时测量血压。", "2026/11/12 08:45");
			message("dy1002", "zj3002", "最近睡眠不好怎么办？", "", "2026/12/05 21:10");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void register(StubServer s) {
		root = "http://127.0.0.1:" + s.port() + "/";
		s.route("law/getlawerlist", LawRoutes::lawyers);
		s.route("law/getlawyerdetail", LawRoutes::lawyerDetail);
		s.route("law/addadvise", LawRoutes::advise);
		s.route("law/getchangnelist", LawRoutes::consultations);
		s.route("law/commentLawyer", LawRoutes::commentLawyer);
		s.route("law/getmyscorelist", LawRoutes::scores);
		s.route("law/getlawinfo", r -> Party.ok(page(KNOWLEDGE, r, "Title", "Content")));
		s.route("law/getlawcase", LawRoutes::cases);
		s.route("law/getpartyType", LawRoutes::types);
		s.route("law/caseimg", r -> StubServer.Response.bytes("image/png", png()));
		s.route("law/yun_study", LawRoutes::study);
		s.route("wc/GetPartyWCDoctorList", r -> Party.ok(page(EXPERTS, r)));
		s.route("wc/GetPartyWCDoctorLeaveMassageList", LawRoutes::messages);
		s.route("wc/InsertWCDoctorLeaveMassage", LawRoutes::insertMessage);
		s.route("thwg/portal/homepage.jsp", LawRoutes::portal);
		s.route("thwg/portal/upload/uploadfileAction!uploadFile.action", LawRoutes::upload);
		s.route("site/study", r -> page("书籍阅览", "读者：" + Party.params(r).optString("user_id")));
		s.route("site/guangzhou.wxcs.cn", r -> page("无线生活", "guangzhou.wxcs.cn"));
		s.route("site/125cn.net/", r -> page("广州志愿时", "125cn.net"));
	}

	// ---- lawyers

	static JSONObject lawyer(String id) {
		for (JSONObject l : LAWYERS) {
			if (l.optString("LawyerID").equals(id)) return l;
		}
		return null;
	}

	/** A lawyer as listed: with consultations, likes, points and average scores counted now. */
	static JSONObject lawyerRow(JSONObject l) throws JSONException {
		String id = l.getString("LawyerID");
		JSONObject row = new JSONObject(l.toString());
		row.put("ConsultationCount", count(CONSULTATIONS, "LawyerID", id));
		row.put("DianZan", count(LIKES, "LawyerID", id));
		row.put("ScoreLove", allScore(id));
		for (String key : new String[] { "ScoreReplyspeed", "ScoreBusinessLevel", "WorkingAttitude" }) {
			double sum = 0;
			int n = 0;
			for (JSONObject c : COMMENTS) {
				if (c.getString("LawyerID").equals(id)) {
					sum += c.getInt(key);
					n++;
				}
			}
			row.put(key, n == 0 ? "5.0" : String.format(Locale.ROOT, "%.1f", sum / n));
		}
		return row;
	}

	static StubServer.Response lawyers(StubServer.Request r) throws JSONException {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject l : LAWYERS) rows.add(lawyerRow(l));
		return Party.ok(page(rows, r));
	}

	static StubServer.Response lawyerDetail(StubServer.Request r) throws JSONException {
		JSONObject l = lawyer(Party.params(r).optString("LawyerID"));
		return l == null ? Party.fail("没有这位律师") : Party.ok(lawyerRow(l));
	}

	static int allScore(String lawyerId) throws JSONException {
		int sum = 0;
		for (JSONObject s : SCORES) {
			if (s.getString("LawyerID").equals(lawyerId)) sum += s.getInt("Score");
		}
		return sum;
	}

	static StubServer.Response scores(StubServer.Request r) throws JSONException {
		String id = Party.params(r).optString("ID");
		if (lawyer(id) == null) return Party.fail("没有这位律师");
		JSONObject data = page(newestFirst(where(SCORES, "LawyerID", id)), r);
		return Party.ok(data.put("AllScore", allScore(id)));
	}

	// ---- consultations, replies, likes and comments

	static JSONObject consultation(String id) {
		for (JSONObject c : CONSULTATIONS) {
			if (c.optString("ConsultationID").equals(id)) return c;
		}
		return null;
	}

	/** A user's consultations (LoginID) or those put to a lawyer (LawyerID), matching Keywords. */
	static StubServer.Response consultations(StubServer.Request r) throws JSONException {
		JSONObject p = Party.params(r);
		String login = p.optString("LoginID"), lawyerId = p.optString("LawyerID");
		if (login.isEmpty() && lawyerId.isEmpty()) return Party.fail("请先登录");
		List<JSONObject> rows = login.isEmpty() ? where(CONSULTATIONS, "LawyerID", lawyerId) : where(CONSULTATIONS, "LoginID", login);
		return Party.ok(page(newestFirst(rows), r, "Content"));
	}

	/** Type 1: a new consultation; type 2: a follow-up by its asker (ReplyByType 2) or a reply by its lawyer (1). */
	static StubServer.Response advise(StubServer.Request r) throws JSONException {
		JSONObject p = Party.params(r);
		if ("1".equals(p.optString("Type"))) {
			String content = p.optString("Content").trim();
			if (content.isEmpty()) return Party.fail("请输入咨询的内容");
			if (Party.user(p.optString("LoginID")) == null) return Party.fail("咨询用户不存在");
			if (lawyer(p.optString("LawyerID")) == null) return Party.fail("请选择律师");
			JSONObject c = consult(p.getString("LoginID"), p.getString("LawyerID"), content, now());
			return Party.ok(new JSONObject().put("ConsultationID", c.getString("ConsultationID")));
		}
		if (!"2".equals(p.optString("Type"))) return Party.fail("未知的类型");
		JSONObject c = consultation(p.optString("ConsultationID"));
		if (c == null) return Party.fail("没有这条咨询");
		String text = p.optString("RContent").trim();
		if (text.isEmpty()) return Party.fail("请输入追问内容");
		String by = p.optString("ReplyBy"), type = p.optString("ReplyByType");
		if ("2".equals(type) && by.equals(c.getString("LoginID"))) {
			reply(c, by, "2", text, now());
			return Party.ok(null);
		}
		if ("1".equals(type) && by.equals(c.getString("LawyerID"))) {
			reply(c, by, "1", text, now());
			score(by, "1", 1, now());
			return Party.ok(null);
		}
		return Party.fail("只能追问自己的咨询或回复向自己提出的咨询");
	}

	/** Type 1: a comment with scores on a lawyer who replied to the user; type 2: a like of a consultation's lawyer. */
	static StubServer.Response commentLawyer(StubServer.Request r) throws JSONException {
		JSONObject p = Party.params(r);
		String by = p.optString("CreateBy"), lawyerId = p.optString("LawyerID");
		if (Party.user(by) == null) return Party.fail("请先登录");
		if (lawyer(lawyerId) == null) return Party.fail("没有这位律师");
		if ("2".equals(p.optString("Type"))) {
			JSONObject c = consultation(p.optString("ConsultationID"));
			if (c == null || !c.getString("LawyerID").equals(lawyerId)) return Party.fail("没有这条咨询");
			for (JSONObject like : LIKES) {
				if (like.getString("CreateBy").equals(by) && like.getString("ConsultationID").equals(c.getString("ConsultationID"))) {
					return Party.fail("您已经点过赞了");
				}
			}
			LIKES.add(new JSONObject().put("CreateBy", by).put("LawyerID", lawyerId).put("ConsultationID", c.getString("ConsultationID")));
			return Party.ok(null);
		}
		String content = p.optString("Content").trim();
		if (content.isEmpty()) return Party.fail("请输入点评内容");
		int[] stars = new int[3];
		String[] keys = { "ScoreReplyspeed", "ScoreBusinessLevel", "WorkingAttitude" };
		for (int i = 0; i < 3; i++) {
			stars[i] = p.optInt(keys[i], 0);
			if (stars[i] < 1 || stars[i] > 5) return Party.fail("请为律师评分");
		}
		// Refusals the app words itself: code 1 with the reason as desc.
		if (by.equals(lawyerId)) return said("Self");
		boolean replied = false;
		for (JSONObject c : where(CONSULTATIONS, "LoginID", by)) {
			if (c.getString("LawyerID").equals(lawyerId) && where(list(c.getJSONArray("list")), "ReplyByType", "1").size() > 0) replied = true;
		}
		if (!replied) return said("Lawyer-noReply");
		if (where(where(COMMENTS, "CreateBy", by), "LawyerID", lawyerId).size() > 0) return said("Onlyone-Evaluation");
		for (JSONObject c : where(COMMENTS, "CreateBy", by)) {
			if (System.currentTimeMillis() - c.getLong("at") < 30 * 60 * 1000L) return said("action-more");
		}
		comment(by, lawyerId, content, stars[0], stars[1], stars[2], now()).put("Level", p.optString("Level")).put("at", System.currentTimeMillis());
		score(lawyerId, "2", Math.round((stars[0] + stars[1] + stars[2]) / 3f), now());
		return Party.ok(null);
	}

	static StubServer.Response said(String desc) throws JSONException {
		return StubServer.Response.text(Party.encode(new JSONObject().put("code", 1).put("desc", desc).toString()));
	}

	// ---- cases, types, knowledge, reading

	static StubServer.Response cases(StubServer.Request r) throws JSONException {
		String type = Party.params(r).optString("CaseType");
		List<JSONObject> rows = type.isEmpty() ? CASES : where(CASES, "CaseType", type);
		JSONObject data = page(rows, r, "Title", "Content");
		JSONArray list = data.getJSONArray("list");
		for (int i = 0; i < list.length(); i++) {
			JSONObject row = list.getJSONObject(i);
			row.put("Content", row.getString("Content").replace("{ROOT}", root));
		}
		return Party.ok(data);
	}

	static StubServer.Response types(StubServer.Request r) throws JSONException {
		return Party.ok(page(where(TYPES, "Type", Party.params(r).optString("Type")), r));
	}

	/** The reading site's address for a known user. */
	static StubServer.Response study(StubServer.Request r) throws JSONException {
		String user = Party.params(r).optString("user_id");
		if (Party.user(user) == null) return Party.fail("请先登录");
		return Party.ok(new JSONObject().put("wap_url", root + "MS/site/study?user_id=" + user));
	}

	// ---- experts and their messages

	static StubServer.Response messages(StubServer.Request r) throws JSONException {
		JSONObject p = Party.params(r);
		String login = p.optString("LoginID"), expert = p.optString("ExpertsID");
		if (login.isEmpty() && expert.isEmpty()) return Party.fail("请先登录");
		List<JSONObject> rows = login.isEmpty() ? where(MESSAGES, "ExpertsID", expert) : where(MESSAGES, "LoginID", login);
		return Party.ok(page(newestFirst(rows), r));
	}

	static StubServer.Response insertMessage(StubServer.Request r) throws JSONException {
		JSONObject p = Party.params(r);
		String content = p.optString("Content").trim();
		if (content.isEmpty()) return Party.fail("请输入咨询的内容");
		if (Party.user(p.optString("user_id")) == null) return Party.fail("咨询用户不存在");
		if (where(EXPERTS, "ExpertsID", p.optString("ExpertsID")).isEmpty()) return Party.fail("请选择专家");
		message(p.getString("user_id"), p.getString("ExpertsID"), content, "", now());
		return Party.ok(null);
	}

	// ---- the grid portal

	static StubServer.Response portal(StubServer.Request r) throws JSONException {
		String user = r.param("userName") == null ? "" : r.param("userName");
		JSONObject u = Party.user(user);
		StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset='utf-8'><title>网格</title>"
				+ "<script>function uploadCallback(r){var o=JSON.parse(r);document.getElementById('msg').innerText="
				+ "o.success?'已上传 '+o.fileName:o.msg;}</script></head><body><h3>网格</h3><p>网格员：");
		b.append(u == null ? "未登录" : esc(u.getString("name"))).append("</p>");
		b.append("<button onclick='AppJs.uploadPhotos(3)'>上传照片</button><p id='msg'></p><ul>");
		for (JSONObject up : UPLOADS) b.append("<li>").append(esc(up.getString("fileName"))).append("</li>");
		b.append("</ul></body></html>");
		StubServer.Response response = StubServer.Response.text(b.toString());
		response.contentType = "text/html; charset=utf-8";
		return response;
	}

	/** A multipart post whose part "file" is a JPEG or PNG picture; the reply is JSON for the page. */
	static StubServer.Response upload(StubServer.Request r) throws JSONException {
		byte[] file = filePart(r);
		JSONObject reply = new JSONObject();
		if (file == null || file.length == 0) {
			reply.put("success", false).put("msg", "没有收到文件");
		} else if (!isPicture(file)) {
			reply.put("success", false).put("msg", "只能上传图片");
		} else {
			String name = "grid_" + (nextId++) + (file[0] == (byte) 0xFF ? ".jpg" : ".png");
			UPLOADS.add(new JSONObject().put("fileName", name).put("size", file.length));
			reply.put("success", true).put("fileName", name).put("size", file.length);
		}
		StubServer.Response response = StubServer.Response.text(reply.toString());
		response.contentType = "application/json; charset=utf-8";
		return response;
	}

	static boolean isPicture(byte[] b) {
		return b.length > 3 && ((b[0] == (byte) 0xFF && b[1] == (byte) 0xD8) || (b[0] == (byte) 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G'));
	}

	/** The bytes of the multipart part named "file", or null. */
	static byte[] filePart(StubServer.Request r) {
		String type = r.contentType == null ? "" : r.contentType;
		int at = type.indexOf("boundary=");
		if (!type.startsWith("multipart/") || at < 0) return null;
		byte[] boundary = ("--" + type.substring(at + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
		byte[] body = r.bytes;
		for (int start = indexOf(body, boundary, 0); start >= 0;) {
			int next = indexOf(body, boundary, start + boundary.length);
			if (next < 0) break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd > 0 && headEnd < next) {
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				if (head.contains("name=\"file\"")) {
					byte[] part = new byte[Math.max(0, next - 2 - (headEnd + 4))];
					System.arraycopy(body, headEnd + 4, part, 0, part.length);
					return part;
				}
			}
			start = next;
		}
		return null;
	}

	static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) continue outer;
			}
			return i;
		}
		return -1;
	}

	// ---- helpers

	/** The page that page_no (from 1) and page_count or page_size (default 10) ask for, of the rows matching Keywords in the fields given. */
	static JSONObject page(List<JSONObject> rows, StubServer.Request r, String... keywordFields) throws JSONException {
		JSONObject p = Party.params(r);
		String kw = p.optString("Keywords").trim();
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject row : rows) {
			boolean match = kw.isEmpty();
			for (String f : keywordFields) match |= row.optString(f).contains(kw);
			if (match) found.add(row);
		}
		int size = Math.max(1, p.optInt("page_count", p.optInt("page_size", 10)));
		int no = Math.max(1, p.optInt("page_no", 1));
		JSONArray list = new JSONArray();
		for (int i = (no - 1) * size; i < Math.min(found.size(), no * size); i++) list.put(new JSONObject(found.get(i).toString()));
		return new JSONObject().put("list", list).put("total_pages", (found.size() + size - 1) / size);
	}

	static List<JSONObject> where(List<JSONObject> rows, String key, String value) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject row : rows) {
			if (row.optString(key).equals(value)) found.add(row);
		}
		return found;
	}

	static int count(List<JSONObject> rows, String key, String value) {
		return where(rows, key, value).size();
	}

	static List<JSONObject> list(JSONArray array) throws JSONException {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) rows.add(array.getJSONObject(i));
		return rows;
	}

	/** The rows by CreateTime, newest first. */
	static List<JSONObject> newestFirst(List<JSONObject> rows) {
		List<JSONObject> sorted = new ArrayList<JSONObject>(rows);
		sorted.sort((a, b) -> b.optString("CreateTime").compareTo(a.optString("CreateTime")));
		return sorted;
	}

	static String now() {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ROOT).format(new Date());
	}

	static String id() {
		return String.valueOf(nextId++);
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static StubServer.Response page(String title, String text) {
		StubServer.Response response = StubServer.Response.text("<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + esc(title)
				+ "</title></head><body><h3>" + esc(title) + "</h3><p>" + esc(text) + "</p></body></html>");
		response.contentType = "text/html; charset=utf-8";
		return response;
	}

	/** A small grey PNG, the picture the cases show inline. */
	static byte[] png() {
		return java.util.Base64.getDecoder().decode(
				"iVBORw0KGgoAAAANSUhEUgAAABgAAAAYCAIAAABvFaqvAAAAHUlEQVR42mOYRyXAMGrQqEGjBo0aNGrQqEEDbxAASrYqvQNzxg8AAAAASUVORK5CYII=");
	}

	// ---- seeding and keeping

	static void lawyer(String id, String name, String firm, String reg, String talents, String profiles, String phone,
			String workTime, String mobile) throws JSONException {
		LAWYERS.add(new JSONObject().put("LawyerID", id).put("LawyerName", name).put("LawFirmName", firm).put("RegistrationNum", reg)
				.put("Talents", talents).put("Profiles", profiles).put("Phone", phone).put("WorkTime", workTime).put("MobileNo", mobile)
				.put("PicturID", ""));
	}

	static JSONObject consult(String login, String lawyerId, String content, String time) throws JSONException {
		JSONObject l = lawyer(lawyerId);
		JSONObject c = new JSONObject().put("ConsultationID", id()).put("LoginID", login).put("LawyerID", lawyerId)
				.put("LawyerName", l.getString("LawyerName")).put("PicturID", l.getString("PicturID")).put("Content", content)
				.put("CreateTime", time).put("list", new JSONArray());
		CONSULTATIONS.add(c);
		return c;
	}

	static void reply(JSONObject c, String by, String byType, String content, String time) throws JSONException {
		c.getJSONArray("list").put(new JSONObject().put("ReplyID", id()).put("ReplyBy", by).put("ReplyByType", byType)
				.put("Content", content).put("CreateTime", time));
	}

	static void score(String lawyerId, String type, int score, String time) throws JSONException {
		SCORES.add(new JSONObject().put("LawyerID", lawyerId).put("ScoreType", type).put("Score", score).put("CreateTime", time));
	}

	static JSONObject comment(String by, String lawyerId, String content, int speed, int level, int attitude, String time)
			throws JSONException {
		JSONObject c = new JSONObject().put("CreateBy", by).put("LawyerID", lawyerId).put("Content", content).put("ScoreReplyspeed", speed)
				.put("ScoreBusinessLevel", level).put("WorkingAttitude", attitude).put("CreateTime", time)
				.put("at", 0L);
		COMMENTS.add(c);
		return c;
	}

	static void lawCase(String id, String type, String title, String content, String law, String analysis, String time)
			throws JSONException {
		CASES.add(new JSONObject().put("CaseID", id).put("CaseType", type).put("Title", title).put("Content", content)
				.put("LawContent", law).put("AnalysisContent", analysis).put("CreateTime", time));
	}

	static void type(String type, String name, String value) throws JSONException {
		TYPES.add(new JSONObject().put("Type", type).put("typeName", name).put("typeValue", value));
	}

	static void knowledge(String title, String content) throws JSONException {
		KNOWLEDGE.add(new JSONObject().put("Title", title).put("Content", content));
	}

	static void expert(String id, String name, String field) throws JSONException {
		EXPERTS.add(new JSONObject().put("ExpertsID", id).put("ExpertName", name).put("Field", field));
	}

	static void message(String login, String expertId, String content, String answer, String time) throws JSONException {
		JSONObject e = where(EXPERTS, "ExpertsID", expertId).get(0);
		MESSAGES.add(new JSONObject().put("MessageID", id()).put("LoginID", login).put("ExpertsID", expertId)
				.put("ExpertName", e.getString("ExpertName")).put("Content", content).put("RContent", answer).put("CreateTime", time));
	}
}
