// Stand-in for the map provider's servers (api., js. and tiles.mapservice.example, img.example,
// the update hosts), reached through the app's server_url: answers each request form of
// com.seltara.net.OcnMapNet from MapSeed. Tiles are computed images (colour by level, grid, the
// seed places' outlines), not stored pictures. Feedback and device ids are kept in memory.
// Other map route files add their acts with act(s, "/traffic.shtml", "trafficLineSearch", h).
package stubserver;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import stubserver.MapSeed.City;
import stubserver.MapSeed.Place;
import stubserver.StubServer.Handler;
import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

/**
 * Dispatches requests by path and then by their act parameter through ACTS. Each act call adds its
 * handler to the path's map and registers a route for the path that looks up act on every request.
 * Every route for a path holds the same map, so handlers added later are found too, and an unknown
 * act gets a 404. Requests for .jpg and .js files are matched against path patterns and answered
 * from MapSeed data. Tiles are drawn by shrinking place outlines by 2^(level-1) and shifting them
 * by the tile index times 256, and hot-spot and entity scripts are written as hand-built JSON
 * using q. The state shared between requests is latestVersion, FEEDBACK, DEVICES and searchCityId.
 */
public class MapRoutes {

	/** The newest app version the version check knows (checkVersion answers "update" below it). */
	public static String latestVersion = "1.1";
	/** Feedback texts sent so far, and device ids reported. */
	public static final List<String> FEEDBACK = Collections.synchronizedList(new ArrayList<String>());
	public static final Set<String> DEVICES = Collections.synchronizedSet(new LinkedHashSet<String>());
	/** The city each changeYpSearchCity set (the search's city), 0 until one is set. */
	public static volatile int searchCityId = 0;

	/** Handlers by path, then by the request's act parameter. */
	private static final Map<String, Map<String, Handler>> ACTS = new HashMap<String, Map<String, Handler>>();

	/** Answers requests of this path whose act parameter is act (the map APIs share paths such as map.shtml). */
	public static synchronized void act(StubServer s, final String path, String act, Handler h) {
		Map<String, Handler> acts = ACTS.get(path);
		if (acts == null) {
			acts = new HashMap<String, Handler>();
			ACTS.put(path, acts);
		}
		acts.put(act, h);
		final Map<String, Handler> byAct = acts;
		s.route(path, req -> {
			Handler handler = byAct.get(req.param("act"));
			return handler == null ? Response.status(404, "no act " + req.param("act") + " on " + path) : handler.handle(req);
		});
	}

	static void register(StubServer s) {
		System.setProperty("java.awt.headless", "true");
		act(s, "/version.shtml", "checkVersion", MapRoutes::checkVersion);
		act(s, "/version.shtml", "download", req -> Response.text("latest version " + latestVersion));
		act(s, "/shenbian.shtml", "cityList", req -> cityList(MapSeed.CITIES, false));
		act(s, "/shenbian.shtml", "changeYpSearchCity", MapRoutes::changeCity);
		act(s, "/shenbian.shtml", "cityByCoor", MapRoutes::cityByCoor);
		act(s, "/map.shtml", "cityList", MapRoutes::provinceCities);
		act(s, "/quanuser.shtml", "feedbackSubmit", MapRoutes::feedback);
		act(s, "/stat.shtml", "appStat", MapRoutes::appStat);
		s.route("/getxy.shtml", MapRoutes::getXY);
		s.route(".jpg", MapRoutes::image);
		s.route(".js", MapRoutes::script);
	}

	// ---- small JSON writing

	public static String q(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') b.append('\\');
			b.append(c);
		}
		return b.append('"').toString();
	}

	static double number(Request req, String name) {
		try {
			return Double.parseDouble(req.param(name));
		} catch (RuntimeException e) {
			return Double.NaN;
		}
	}

	// ---- version, stat, feedback

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Integer.parseInt(x[i].trim()) : 0, r = i < y.length ? Integer.parseInt(y[i].trim()) : 0;
			if (p != r) return Integer.compare(p, r);
		}
		return 0;
	}

	static Response checkVersion(Request req) {
		String v = req.param("version");
		if (v == null || !v.matches("\\s*\\d+(\\.\\d+)*\\s*")) return Response.status(400, "bad version");
		return Response.text(compareVersions(v, latestVersion) < 0 ? "update" : "newest");
	}

	static Response appStat(Request req) {
		String id = req.param("deviceId");
		if (id == null || id.trim().isEmpty()) return Response.text("error");
		DEVICES.add(id);
		return Response.text("ok");
	}

	static Response feedback(Request req) {
		String content = req.param("content");
		if (content == null || content.trim().length() < 5 || content.length() > 500) {
			return Response.status(400, "content must have 5 to 500 characters");
		}
		FEEDBACK.add(content);
		return Response.text("ok");
	}

	// ---- cities

	static Response cityList(List<City> cities, boolean full) {
		StringBuilder b = new StringBuilder("{\"cityList\":[");
		for (int i = 0; i < cities.size(); i++) {
			City c = cities.get(i);
			if (i > 0) b.append(',');
			b.append("{\"id\":").append(c.id).append(",\"name\":").append(q(c.name));
			if (full) {
				b.append(",\"map3d\":").append(c.map3d).append(",\"mapId\":").append(c.mapId)
						.append(",\"centerX\":").append(c.centerX).append(",\"centerY\":").append(c.centerY);
			}
			b.append('}');
		}
		return Response.text(b.append("]}").toString());
	}

	static Response provinceCities(Request req) {
		List<City> found = new ArrayList<City>();
		for (City c : MapSeed.CITIES) {
			if (c.province.equals(req.param("province"))) found.add(c);
		}
		return cityList(found, true);
	}

	static Response changeCity(Request req) {
		City c;
		try {
			c = MapSeed.city(Integer.parseInt(req.param("cityId")));
		} catch (RuntimeException e) {
			c = null;
		}
		if (c == null) return Response.status(404, "no such city");
		searchCityId = c.id;
		return Response.text("{\"result\":\"ok\",\"cityId\":" + c.id + "}");
	}

	static Response cityByCoor(Request req) {
		City c = MapSeed.cityAt(number(req, "lng"), number(req, "lat"));
		if (c == null) return Response.text("{}");
		StringBuilder b = new StringBuilder("{\"mapData\":{\"cityId\":" + c.id + ",\"cityName\":" + q(c.name));
		if (c.map3d) {
			int[] p = c.toMap(number(req, "lng"), number(req, "lat"));
			b.append(",\"mapId\":").append(c.mapId).append(",\"x\":").append(p[0]).append(",\"y\":").append(p[1]);
		}
		return Response.text(b.append("}}").toString());
	}

	static Response getXY(Request req) {
		City c = MapSeed.cityAt(number(req, "lng"), number(req, "lat"));
		if (c == null || !c.map3d) return Response.text("none");
		int[] p = c.toMap(number(req, "lng"), number(req, "lat"));
		return Response.text("{\"x\":" + p[0] + ",\"y\":" + p[1] + ",\"city\":{\"id\":" + c.id + ",\"name\":" + q(c.name) + "}}");
	}

	// ---- tiles and photos

	private static final Pattern TILE = Pattern.compile(".*/resource/mappic/(\\d+)/3/lv(\\d+)/(-?\\d+),(-?\\d+)\\.jpg");
	private static final Pattern PHOTO = Pattern.compile(".*/resource/entityimg/(\\d+)\\.jpg");

	/** Tile colours by level 1..7. */
	private static final Color[] LEVEL_COLOURS = { new Color(0xF4E9D8), new Color(0xE8F0D8), new Color(0xDDEFE8),
			new Color(0xDCE6F4), new Color(0xEADCF2), new Color(0xF2DCE2), new Color(0xEDEDED) };

	static Response image(Request req) throws Exception {
		Matcher m = TILE.matcher(req.path);
		if (m.matches()) {
			int level = Integer.parseInt(m.group(2));
			if (level < MapSeed.MIN_LEVEL || level > MapSeed.MAX_LEVEL) return Response.status(404, "no level " + level);
			return png(tile(Integer.parseInt(m.group(1)), level, Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4))));
		}
		m = PHOTO.matcher(req.path);
		if (m.matches() && (MapSeed.place(Integer.parseInt(m.group(1))) != null || MapSearchRoutes.unit(Integer.parseInt(m.group(1))) != null)) {
			BufferedImage img = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(new Color(Color.HSBtoRGB((Integer.parseInt(m.group(1)) % 7) / 7f, 0.4f, 0.9f)));
			g.fillRect(0, 0, 120, 90);
			g.dispose();
			return png(img);
		}
		return Response.status(404, "no image " + req.path);
	}

	/** A tile: the level's colour, the seed places' outlines on map 1, a grid of 64 px and the tile's name. */
	public static BufferedImage tile(int mapId, int level, int tx, int ty) {
		BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(LEVEL_COLOURS[level - 1]);
		g.fillRect(0, 0, 256, 256);
		int divider = 1 << (level - 1);
		for (Place p : MapSeed.PLACES) {
			if (p.mapId != mapId) continue;
			int n = p.xs.length;
			int[] xs = new int[n], ys = new int[n];
			for (int i = 0; i < n; i++) {
				xs[i] = p.xs[i] / divider - tx * 256;
				ys[i] = p.ys[i] / divider - ty * 256;
			}
			g.setColor(new Color(0x7FB47A));
			g.fillPolygon(xs, ys, n);
			g.setColor(new Color(0x2F5E2C));
			g.drawPolygon(xs, ys, n);
		}
		g.setColor(new Color(0xB0B0B0));
		for (int i = 0; i < 256; i += 64) {
			g.drawLine(i, 0, i, 255);
			g.drawLine(0, i, 255, i);
		}
		g.setColor(new Color(0x606060));
		g.setStroke(new BasicStroke(2));
		g.drawRect(0, 0, 255, 255);
		g.drawString(level + ": " + tx + "," + ty, 6, 16);
		g.dispose();
		return img;
	}

	/**
	 * Sent as octet-stream: the app reads tiles with URL.getContent(), which a desktop JVM turns
	 * into an image producer for image/* replies (Android gives the stream for either).
	 */
	static Response png(BufferedImage img) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return Response.bytes("application/octet-stream", out.toByteArray());
	}

	// ---- hot-spots and entity details

	private static final Pattern HOTSPOTS = Pattern.compile(".*/resource/js/(\\d+)/mapex/3/5/(\\d+)/(\\d+),(\\d+)\\.js");
	private static final Pattern ENTITY = Pattern.compile(".*/resource/js/(\\d+)/entityex/(\\d+)/(\\d+)\\.js");

	static Response script(Request req) {
		Matcher m = HOTSPOTS.matcher(req.path);
		if (m.matches()) {
			int x5 = Integer.parseInt(m.group(3)), y5 = Integer.parseInt(m.group(4));
			if (Integer.parseInt(m.group(2)) != x5 / 10) return Response.status(404, "wrong folder");
			return Response.text("var hotspots = " + hotspots(Integer.parseInt(m.group(1)), x5, y5) + ";");
		}
		m = ENTITY.matcher(req.path);
		if (m.matches()) {
			Place p = MapSeed.place(Integer.parseInt(m.group(3)));
			if (p == null || p.mapId != Integer.parseInt(m.group(1)) || p.id / 1000 != Integer.parseInt(m.group(2))) {
				return Response.status(404, "no entity " + m.group(3));
			}
			return Response.text("var entity = " + entity(p) + ";");
		}
		return Response.status(404, "no script " + req.path);
	}

	/** The places of one level-5 tile, under each of its 16 level-3 tiles ("3,i,j", 1024 level-1 px) by where their centre lies. */
	public static String hotspots(int mapId, int x5, int y5) {
		Map<String, List<Place>> byTile = new LinkedHashMap<String, List<Place>>();
		for (int i = 4 * x5; i < 4 * x5 + 4; i++) {
			for (int j = 4 * y5; j < 4 * y5 + 4; j++) {
				byTile.put("3," + i + "," + j, new ArrayList<Place>());
			}
		}
		for (Place p : MapSeed.PLACES) {
			List<Place> tile = byTile.get("3," + p.x / 1024 + "," + p.y / 1024);
			if (p.mapId == mapId && tile != null) tile.add(p);
		}
		StringBuilder b = new StringBuilder("{\"hotspot\":{");
		boolean first = true;
		for (Map.Entry<String, List<Place>> e : byTile.entrySet()) {
			if (!first) b.append(',');
			first = false;
			b.append(q(e.getKey())).append(":[");
			for (int k = 0; k < e.getValue().size(); k++) {
				Place p = e.getValue().get(k);
				if (k > 0) b.append(',');
				// xs and ys begin with the point count, then the outline's points.
				StringBuilder xs = new StringBuilder().append(p.xs.length), ys = new StringBuilder().append(p.ys.length);
				for (int n = 0; n < p.xs.length; n++) {
					xs.append(',').append(p.xs[n]);
					ys.append(',').append(p.ys[n]);
				}
				b.append("{\"id\":").append(p.id).append(",\"name\":").append(q(p.name)).append(",\"x\":").append(p.x)
						.append(",\"y\":").append(p.y).append(",\"xs\":").append(q(xs.toString())).append(",\"ys\":")
						.append(q(ys.toString())).append('}');
			}
			b.append(']');
		}
		return b.append("}}").toString();
	}

	public static String entity(Place p) {
		StringBuilder b = new StringBuilder("{\"id\":" + p.id + ",\"name\":" + q(p.name) + ",\"addr\":" + q(p.addr)
				+ ",\"tel\":" + q(p.tel) + ",\"x\":" + p.x + ",\"y\":" + p.y + ",\"img\":"
				+ q("/resource/entityimg/" + p.id + ".jpg") + ",\"list\":[");
		for (int i = 0; i < p.shops.size(); i++) {
			if (i > 0) b.append(',');
			b.append("{\"id\":").append(p.shops.get(i)[0]).append(",\"name\":").append(q(p.shops.get(i)[1])).append('}');
		}
		return b.append("]}").toString();
	}
}
