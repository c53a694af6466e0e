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

import stubserver.MapSeed.Stop;

final class BusRoutes {

	static void register(StubServer s) {
		for (String act : new String[] { "trafficPointFuzzySearch", "trafficLineSearch", "trafficNearbyStations",
				"trafficTwoPointSearch", "trafficPointSearch" }) {
			MapRoutes.act(s, "/traffic.shtml", act, BusRoutes::traffic);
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

	/** The city of map 1, where the bus search works; its level-1 pixels are taken as metres. */
	static final MapSeed.City CITY = MapSeed.city(6);
	/** The city's centre (as in MapSeed), where its map opens. */
	static final int CX = 1118880, CY = 1101696;

	/** The map's own stops (MapSeed.STOPS), then more of the network. */
	static final List<Stop> STOPS = new ArrayList<Stop>();

	static {
		STOPS.addAll(MapSeed.STOPS);
		STOPS.add(new Stop(7101, "Pearl Park North", CX - 600, CY - 800));
		STOPS.add(new Stop(7102, "Pearl Park", CX - 650, CY - 450));
		STOPS.add(new Stop(7103, "River Hotel", CX - 50, CY - 250));
		STOPS.add(new Stop(7104, "Harbour Mall", CX + 450, CY + 700));
		STOPS.add(new Stop(7105, "Harbour Mall Pier", CX + 650, CY + 850));
		STOPS.add(new Stop(7106, "Lotus Lane", CX - 2000, CY + 1200));
		STOPS.add(new Stop(7107, "Old Town", CX - 1600, CY + 900));
		STOPS.add(new Stop(7108, "University Town", CX - 1800, CY - 300));
		STOPS.add(new Stop(7109, "Science Park", CX + 2000, CY - 700));
		STOPS.add(new Stop(7110, "Airport Road", CX + 2600, CY - 1300));
		STOPS.add(new Stop(7111, "City Library", CX + 100, CY + 1300));
		STOPS.add(new Stop(7112, "Sports Centre", CX + 900, CY + 1900));
		STOPS.add(new Stop(7113, "West Gate", CX - 1200, CY + 200));
	}

	/** Lines with their stops in the "up" direction; "down" runs them back. */
	static final Line[] LINES = {
		new Line("l1", "Bus 1", "City Bus Company", "2", false, "06:00", "22:30", "7101", "7102", "7001", "7103", "7002", "7104", "7111"),
		new Line("l9", "Bus 9", "City Bus Company", "1", false, "06:30", "21:00", "7106", "7107", "7004", "7113", "7001", "7002", "7003"),
		new Line("l23", "Bus 23", "Riverside Coaches", "2", false, "07:00", "23:30", "7108", "7102", "7103", "7003", "7109"),
		new Line("n2", "Night 2", "City Bus Company", "3", false, "22:00", "05:00", "7101", "7103", "7002", "7105"),
		new Line("m3", "Metro 3", "City Metro", "4", true, "06:00", "23:00", "7110", "7109", "7003", "7111", "7112"),
	};

	static Stop stop(String id) {
		for (Stop s : STOPS) if (String.valueOf(s.id).equals(id)) return s;
		return null;
	}

	static StubServer.Response traffic(StubServer.Request r) throws Exception {
		String act = r.param("act");
		Object reply;
		if (act.equals("trafficPointFuzzySearch")) reply = points(r.param("name"));
		else if (act.equals("trafficLineSearch")) reply = line(r.param("name"), r.param("direction"));
		else if (act.equals("trafficNearbyStations")) reply = nearby(r.param("lng"), r.param("lat"), r.param("dist"));
		else if (act.equals("trafficTwoPointSearch")) reply = routes(stop(r.param("startId")), stop(r.param("endId")));
		else reply = linesThrough(stop(r.param("id")));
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
		return new JSONObject().put("id", String.valueOf(s.id)).put("name", s.name)
				.put("coordinate", new JSONObject().put("x", s.x).put("y", s.y));
	}

	/** The line of that name, or of that number ("2" finds Night 2), its stops in the asked direction ("down" runs back). */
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
		for (Stop s : stops) stations.put(new JSONObject().put("id", String.valueOf(s.id)).put("name", s.name));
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
		int[] p = CITY.toMap(Double.parseDouble(lng), Double.parseDouble(lat));
		double within = dist == null || dist.isEmpty() ? 1000 : Double.parseDouble(dist);
		List<Stop> near = new ArrayList<Stop>();
		for (Stop s : STOPS) if (Math.hypot(s.x - p[0], s.y - p[1]) <= within) near.add(s);
		if (near.isEmpty()) return null;
		near.sort(Comparator.comparingDouble(s -> Math.hypot(s.x - p[0], s.y - p[1])));
		JSONArray list = new JSONArray();
		for (Stop s : near.subList(0, Math.min(10, near.size()))) list.put(point(s));
		return new JSONObject().put("geo", "Near " + near.get(0).name).put("stationList", list);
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
		for (Leg l : r.legs) b.append(b.length() == 0 ? "" : " > ").append(l.line.name);
		return b.append(" (").append(r.minutes()).append(" min)").toString();
	}

	static String html(Route r) {
		StringBuilder b = new StringBuilder();
		Leg prev = null;
		for (Leg l : r.legs) {
			if (prev != null) {
				b.append("<br/>").append(prev.to == l.from ? "Change at " + l.from.name
						: "Walk " + r.walk + " m from " + prev.to.name + " to " + l.from.name).append("<br/>");
			}
			b.append("Take <b>").append(l.line.name).append("</b> from ").append(l.from.name).append(" to ")
					.append(l.to.name).append(", ").append(l.stops).append(l.stops == 1 ? " stop" : " stops");
			prev = l;
		}
		return b.append("<br/>About ").append(r.minutes()).append(" min, walking ").append(r.walk).append(" m").toString();
	}
}
