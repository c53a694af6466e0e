// Stand-in for the map provider's bus service (traffic.shtml): stop names as typed, a line by name
// and direction, the stops near a place, routes between two stops and the lines through a stop, all
// computed from the small seed bus network below, laid over the map stand-in's seed city.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

final class BusRoutes {

	static void register(StubServer s) {
		s.route("traffic.shtml", BusRoutes::traffic);
	}

	static final class Stop {
		final String id, name;
		final int x, y;

		Stop(String id, String name, int x, int y) {
			this.id = id;
			this.name = name;
			this.x = x;
			this.y = y;
		}
	}

	static final class Line {
		final String id, name, company, price, first, last;
		final boolean metro;
		final List<Stop> stops = new ArrayList<Stop>();

		Line(String id, String name, String company, String price, boolean metro, String first, String last, String... stopIds) {
			this.id = id;
			this.name = name;
			this.company = company;
			this.price = price;
			this.metro = metro;
			this.first = first;
			this.last = last;
			for (String s : stopIds) stops.add(stop(s));
		}

		/** Runs at night: its last trip leaves after 23:00 or past midnight. */
		boolean night() {
			return last.compareTo("23:00") > 0 || last.compareTo(first) < 0;
		}
	}

	/** Where the seed city's stops lie, in level-1 map pixels (a pixel taken as a metre). */
	static final int CX = 139860, CY = 137712;

	static final Stop[] STOPS = {
		new Stop("s01", "火车站", CX - 900, CY - 1200),
		new Stop("s02", "人民路北", CX - 600, CY - 700),
		new Stop("s03", "人民路", CX - 600, CY - 250),
		new Stop("s04", "人民路南", CX - 600, CY + 200),
		new Stop("s05", "中山广场", CX, CY),
		new Stop("s06", "市图书馆", CX + 300, CY + 700),
		new Stop("s07", "东门市场", CX + 700, CY - 100),
		new Stop("s08", "港湾", CX + 1300, CY + 300),
		new Stop("s09", "大学城", CX - 1500, CY - 300),
		new Stop("s10", "江滨公园", CX - 1050, CY - 250),
		new Stop("s11", "科学园", CX + 1200, CY - 800),
		new Stop("s12", "机场路", CX + 1800, CY - 1400),
		new Stop("s13", "老城", CX - 500, CY + 450),
		new Stop("s14", "西门", CX - 1200, CY + 700),
		new Stop("s15", "体育中心", CX + 200, CY + 1300),
		new Stop("s16", "港湾码头", CX + 1500, CY + 450),
	};

	static final Line[] LINES = {
		new Line("l1", "1路", "市公交公司", "2", false, "06:00", "22:30", "s01", "s02", "s03", "s04", "s05", "s06"),
		new Line("l9", "9路", "市公交公司", "1", false, "06:30", "21:00", "s14", "s13", "s05", "s07", "s08"),
		new Line("l23", "23路", "江滨客运", "2", false, "07:00", "23:30", "s09", "s10", "s03", "s07", "s11"),
		new Line("n2", "夜2路", "市公交公司", "3", false, "22:00", "05:00", "s01", "s05", "s07", "s16"),
		new Line("m3", "地铁3号线", "市地铁公司", "4", true, "06:00", "23:00", "s12", "s11", "s08", "s06", "s15"),
	};

	static Stop stop(String id) {
		for (Stop s : STOPS) if (s.id.equals(id)) return s;
		return null;
	}

	static StubServer.Response traffic(StubServer.Request r) throws Exception {
		String act = String.valueOf(r.param("act"));
		Object reply;
		if (act.equals("trafficPointFuzzySearch")) reply = points(r.param("name"));
		else if (act.equals("trafficLineSearch")) reply = line(r.param("name"), r.param("direction"));
		else if (act.equals("trafficNearbyStations")) reply = nearby(r.param("lng"), r.param("lat"), r.param("dist"));
		else if (act.equals("trafficTwoPointSearch")) reply = routes(stop(r.param("startId")), stop(r.param("endId")));
		else if (act.equals("trafficPointSearch")) reply = linesThrough(stop(r.param("id")));
		else return StubServer.Response.status(404, "no such act: " + act);
		return StubServer.Response.text(reply == null ? "none" : reply.toString());
	}

	/** Stops whose name holds the typed text, ignoring case and spaces; null when none. */
	static JSONObject points(String name) throws Exception {
		String key = fold(name);
		if (key.isEmpty()) return null;
		JSONArray list = new JSONArray();
		for (Stop s : STOPS) if (fold(s.name).contains(key)) list.put(point(s).put("type", "1"));
		return list.length() == 0 ? null : new JSONObject().put("pointList", list);
	}

	static String fold(String s) {
		return s == null ? "" : s.replace(" ", "").toLowerCase(Locale.ROOT);
	}

	static JSONObject point(Stop s) throws Exception {
		return new JSONObject().put("id", s.id).put("name", s.name)
				.put("coordinate", new JSONObject().put("x", s.x).put("y", s.y));
	}

	/** The line of that name, or of that number ("2" finds 夜2路), its stops in the asked direction ("down" runs back). */
	static JSONObject line(String name, String direction) throws Exception {
		String key = fold(name);
		Line found = null;
		for (Line l : LINES) if (found == null && fold(l.name).equals(key)) found = l;
		for (Line l : LINES) if (found == null && fold(l.name).replaceAll("\\D", "").equals(key)) found = l;
		if (key.isEmpty() || found == null) return null;
		List<Stop> stops = new ArrayList<Stop>(found.stops);
		if ("down".equals(direction)) Collections.reverse(stops);
		return new JSONObject().put("line", describe(found, stops));
	}

	static JSONObject describe(Line l, List<Stop> stops) throws Exception {
		JSONArray stations = new JSONArray();
		for (Stop s : stops) stations.put(new JSONObject().put("id", s.id).put("name", s.name));
		return new JSONObject().put("id", l.id).put("name", l.name).put("companyName", l.company).put("price", l.price)
				.put("startTime", "2012-01-01 " + l.first + ":00").put("endTime", "2012-01-01 " + l.last + ":00")
				.put("startStationName", stops.get(0).name).put("endStationName", stops.get(stops.size() - 1).name)
				.put("stations", stations);
	}

	/** The lines through a stop, each as it runs from its first stop; null for an unknown stop. */
	static JSONObject linesThrough(Stop s) throws Exception {
		if (s == null) return null;
		JSONArray list = new JSONArray();
		for (Line l : LINES) if (l.stops.contains(s)) list.put(describe(l, l.stops));
		return new JSONObject().put("lineList", list);
	}

	/** Up to 10 stops within dist metres (1000 when not given) of the place, nearest first; null when none. */
	static JSONObject nearby(String lng, String lat, String dist) throws Exception {
		if (lng == null || lat == null || lng.isEmpty() || lat.isEmpty()) return null;
		int[] p = toMap(Double.parseDouble(lng), Double.parseDouble(lat));
		double within = dist == null || dist.isEmpty() ? 1000 : Double.parseDouble(dist);
		List<Stop> near = new ArrayList<Stop>();
		for (Stop s : STOPS) if (Math.hypot(s.x - p[0], s.y - p[1]) <= within) near.add(s);
		if (near.isEmpty()) return null;
		near.sort(Comparator.comparingDouble(s -> Math.hypot(s.x - p[0], s.y - p[1])));
		JSONArray list = new JSONArray();
		for (Stop s : near.subList(0, Math.min(10, near.size()))) list.put(point(s));
		return new JSONObject().put("geo", near.get(0).name + "附近").put("stationList", list);
	}

	/** A place's longitude/latitude as a level-1 map point of the seed city. */
	static int[] toMap(double lng, double lat) {
		return new int[] { (int) Math.round(CX + (lng - 113.264) * 100000), (int) Math.round(CY - (lat - 23.129) * 100000) };
	}

	/** One ride of a route: a line from one stop to another. */
	static final class Leg {
		final Line line;
		final Stop from, to;
		final int stops;

		Leg(Line line, Stop from, Stop to) {
			this.line = line;
			this.from = from;
			this.to = to;
			this.stops = Math.abs(line.stops.indexOf(to) - line.stops.indexOf(from));
		}

		int minutes() {
			return stops * (line.metro ? 2 : 3);
		}
	}

	static final class Route {
		final List<Leg> legs = new ArrayList<Leg>();
		int walk;

		int minutes() {
			int m = walk / 80 + (legs.size() - 1) * 5;
			for (Leg l : legs) m += l.minutes();
			return m;
		}

		boolean night() {
			for (Leg l : legs) if (!l.line.night()) return false;
			return true;
		}

		boolean metro() {
			for (Leg l : legs) if (l.line.metro) return true;
			return false;
		}
	}

	/** Furthest walk between two stops to change lines, in metres. */
	static final int CHANGE_WALK = 300;

	/**
	 * The routes between two stops: the direct lines first, then one change (at a stop both lines
	 * serve, or a short walk apart), the best change for each pair of lines, quickest first, at
	 * most 6. Each route's "rankings" gives its place under the four preferences (faster, less
	 * walking, night buses, metro first); 0 leaves it out (a route not all on night lines).
	 */
	static JSONObject routes(Stop a, Stop b) throws Exception {
		if (a == null || b == null || a == b) return null;
		List<Route> direct = new ArrayList<Route>(), changes = new ArrayList<Route>();
		for (Line l : LINES) {
			if (l.stops.contains(a) && l.stops.contains(b)) {
				Route r = new Route();
				r.legs.add(new Leg(l, a, b));
				direct.add(r);
			}
		}
		for (Line l1 : LINES) {
			for (Line l2 : LINES) {
				if (l1 == l2 || !l1.stops.contains(a) || !l2.stops.contains(b) || l1.stops.contains(b) || l2.stops.contains(a)) continue;
				Route best = null;
				for (Stop t1 : l1.stops) {
					for (Stop t2 : l2.stops) {
						int walk = (int) Math.round(Math.hypot(t1.x - t2.x, t1.y - t2.y));
						if (t1 == a || t2 == b || walk > CHANGE_WALK) continue;
						Route r = new Route();
						r.legs.add(new Leg(l1, a, t1));
						r.legs.add(new Leg(l2, t2, b));
						r.walk = walk;
						if (best == null || r.minutes() < best.minutes()) best = r;
					}
				}
				if (best != null) changes.add(best);
			}
		}
		Comparator<Route> faster = Comparator.comparingInt(Route::minutes);
		direct.sort(faster);
		changes.sort(faster);
		List<Route> all = new ArrayList<Route>(direct);
		all.addAll(changes);
		if (all.isEmpty()) return null;
		all = all.subList(0, Math.min(6, all.size()));
		List<List<Route>> orders = new ArrayList<List<Route>>();
		orders.add(sorted(all, faster));
		orders.add(sorted(all, Comparator.comparingInt((Route r) -> r.walk).thenComparing(faster)));
		List<Route> night = new ArrayList<Route>();
		for (Route r : all) if (r.night()) night.add(r);
		orders.add(sorted(night, faster));
		orders.add(sorted(all, Comparator.comparing((Route r) -> !r.metro()).thenComparing(faster)));
		JSONArray list = new JSONArray();
		for (Route r : all) {
			StringBuilder rank = new StringBuilder();
			for (List<Route> o : orders) rank.append(rank.length() == 0 ? "" : ",").append(o.indexOf(r) + 1);
			list.put(new JSONObject().put("routHtml", title(r)).put("html", html(r)).put("rankings", rank.toString()));
		}
		return new JSONObject().put("result", new JSONObject().put("routes", list));
	}

	static List<Route> sorted(List<Route> routes, Comparator<Route> by) {
		List<Route> s = new ArrayList<Route>(routes);
		s.sort(by);
		return s;
	}

	static String title(Route r) {
		StringBuilder b = new StringBuilder();
		for (Leg l : r.legs) b.append(b.length() == 0 ? "" : " → ").append(l.line.name);
		return b.append("（约").append(r.minutes()).append("分钟）").toString();
	}

	static String html(Route r) {
		StringBuilder b = new StringBuilder();
		Leg prev = null;
		for (Leg l : r.legs) {
			if (prev != null) {
				b.append("<br/>").append(prev.to == l.from ? "在" + l.from.name + "换乘"
						: "从" + prev.to.name + "步行" + r.walk + "米到" + l.from.name).append("<br/>");
			}
			b.append("乘<b>").append(l.line.name).append("</b>从").append(l.from.name).append("到")
					.append(l.to.name).append("，").append(l.stops).append("站");
			prev = l;
		}
		return b.append("<br/>约").append(r.minutes()).append("分钟，步行").append(r.walk).append("米").toString();
	}
}
