// Stand-in for the map provider's search service (api.mapservice.example): keyword and type search
// (map.shtml act=search), a shop's details (map.shtml act=searchDetail) and the sub-types of a
// category (shenbian.shtml act=unitType), computed from MapSeed's places, the bus network's stops
// (BusRoutes) and the shops and services (units) and sub-types that this file adds to that seed.
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import stubserver.MapSeed.Place;
import stubserver.MapSeed.Stop;
import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

public class MapSearchRoutes {

	static final int PAGE_SIZE = 10;

	/** Sub-types of MapSeed.TYPES: {id, parent type id, name}. */
	static final List<Object[]> SUB_TYPES = Arrays.asList(
			new Object[] { 3511, 351, "Restaurants" }, new Object[] { 3512, 351, "Tea and coffee" },
			new Object[] { 3531, 353, "Parks" }, new Object[] { 3532, 353, "Cinemas" },
			new Object[] { 3641, 364, "Stations" }, new Object[] { 3642, 364, "Car parks" },
			new Object[] { 3601, 360, "Banks" }, new Object[] { 3602, 360, "Cash machines" },
			new Object[] { 3571, 357, "Hotels" }, new Object[] { 3572, 357, "Hostels" },
			new Object[] { 3521, 352, "Malls" }, new Object[] { 3522, 352, "Shops" },
			new Object[] { 3631, 363, "Post offices" }, new Object[] { 3632, 363, "Clinics" });

	/** A shop or service of map 1 (level-1 point) of one sub-type, inside a place or on its own. */
	static class Unit {
		final int id, subTypeId, x, y;
		final String name, addr, tel;

		Unit(int id, String name, int subTypeId, String addr, String tel, int x, int y) {
			this.id = id;
			this.name = name;
			this.subTypeId = subTypeId;
			this.addr = addr;
			this.tel = tel;
			this.x = x;
			this.y = y;
		}
	}

	static final List<Unit> UNITS = new ArrayList<Unit>();

	static {
		// The shops MapSeed lists inside Harbour Mall, at its centre and address.
		Place mall = MapSeed.place(1002);
		int[] shopTypes = { 3512, 3522 };
		for (int i = 0; i < mall.shops.size(); i++) {
			String[] shop = mall.shops.get(i);
			UNITS.add(new Unit(Integer.parseInt(shop[0]), shop[1], shopTypes[i % 2], mall.addr, i == 0 ? "020-" + shop[0] : "", mall.x, mall.y));
		}
		// Thirteen restaurants around Garden Square, where the map first opens; the last one farther than 3 km.
		Place square = MapSeed.place(3001);
		String[] kinds = { "Canton", "Noodle", "Dim Sum", "Seafood", "Hakka", "Rice Bowl", "Harbour", "Garden",
				"Riverside", "Night Market", "Bamboo", "Jade", "Far Hill" };
		for (int i = 0; i < kinds.length; i++) {
			int r = i == 12 ? 4200 : 150 + 180 * i;
			UNITS.add(new Unit(5101 + i, kinds[i] + " Restaurant", 3511, (57 + i) + " Market Street", "020-51" + (10 + i),
					square.x + (int) Math.round(r * Math.cos(i * 2.4)), square.y + (int) Math.round(r * Math.sin(i * 2.4))));
		}
		UNITS.add(new Unit(5201, "Riverside Cafe", 3512, "3 River Bank", "020-5201", mall.x - 350, mall.y + 120));
		UNITS.add(new Unit(5301, "Central Car Park", 3642, "1 Park Lane", "", square.x + 900, square.y - 500));
		UNITS.add(new Unit(5401, "Harbour Cash Machine", 3602, "12 Harbour Street", "", mall.x + 320, mall.y + 90));
		UNITS.add(new Unit(5501, "Youth Hostel", 3572, "40 Hill Road", "020-5501", square.x - 700, square.y + 800));
		UNITS.add(new Unit(5601, "Central Post Office", 3631, "2 Post Street", "020-5601", mall.x + 60, mall.y - 600));
		UNITS.add(new Unit(5602, "Community Clinic", 3632, "9 Well Road", "020-5602", square.x - 1200, square.y - 100));
	}

	static Unit unit(int id) {
		for (Unit u : UNITS) {
			if (u.id == id) return u;
		}
		return null;
	}

	/** The parent type of a sub-type, or 0 when there is no such sub-type. */
	static int parentType(int subTypeId) {
		for (Object[] t : SUB_TYPES) {
			if ((Integer) t[0] == subTypeId) return (Integer) t[1];
		}
		return 0;
	}

	static void register(StubServer s) {
		MapRoutes.act(s, "/map.shtml", "search", MapSearchRoutes::search);
		MapRoutes.act(s, "/map.shtml", "searchDetail", MapSearchRoutes::detail);
		MapRoutes.act(s, "/shenbian.shtml", "unitType", MapSearchRoutes::subTypes);
	}

	/** One found item: its JSON and its distance from the search's centre. */
	static class Hit {
		final String json;
		final double distance;

		Hit(int id, String name, String clazz, String uuid, String addr, int x, int y, double distance) {
			this.json = "{\"id\":" + id + ",\"name\":" + MapRoutes.q(name) + ",\"clazz\":\"" + clazz + "\",\"uuid\":"
					+ MapRoutes.q(uuid) + ",\"appenAddr\":" + MapRoutes.q(addr) + ",\"x\":" + x + ",\"y\":" + y + "}";
			this.distance = distance;
		}
	}

	/**
	 * With a keyword: places, units and bus stops whose name holds it (any case), the match marked
	 * red. With a type (a sub-type id): its units and the places of its category within distance of
	 * x/y, nearest first. Either way 10 a page.
	 */
	static Response search(Request req) {
		int mapId = integer(req, "mapId", 0), page = Math.max(1, integer(req, "pageNo", 1));
		List<Hit> hits = new ArrayList<Hit>();
		String keyword = req.param("keyword");
		if (keyword != null) {
			String k = keyword.trim().toLowerCase(Locale.ROOT);
			if (!k.isEmpty()) {
				for (Place p : MapSeed.PLACES) {
					if (p.mapId == mapId && has(p.name, k)) hits.add(new Hit(p.id, mark(p.name, k), "EntityLabel", "", p.addr, p.x, p.y, 0));
				}
				for (Unit u : UNITS) {
					if (mapId == 1 && has(u.name, k)) hits.add(new Hit(u.id, mark(u.name, k), "UnitLabelEx", "", u.addr, u.x, u.y, 0));
				}
				for (Stop st : BusRoutes.STOPS) {
					if (mapId == 1 && has(st.name, k)) hits.add(new Hit(st.id, mark(st.name, k), "BusStation", String.valueOf(st.id), "", st.x, st.y, 0));
				}
			}
		} else {
			int typeId = integer(req, "typeId", 0), x = integer(req, "x", 0), y = integer(req, "y", 0);
			int distance = integer(req, "distance", 3000), category = parentType(typeId);
			for (Place p : MapSeed.PLACES) {
				double d = Math.hypot(p.x - x, p.y - y);
				if (p.mapId == mapId && category != 0 && p.typeId == category && d <= distance) {
					hits.add(new Hit(p.id, p.name, "EntityLabel", "", p.addr, p.x, p.y, d));
				}
			}
			for (Unit u : UNITS) {
				double d = Math.hypot(u.x - x, u.y - y);
				if (mapId == 1 && u.subTypeId == typeId && d <= distance) hits.add(new Hit(u.id, u.name, "UnitLabelEx", "", u.addr, u.x, u.y, d));
			}
			hits.sort(Comparator.comparingDouble(h -> h.distance));
		}
		int pages = (hits.size() + PAGE_SIZE - 1) / PAGE_SIZE;
		StringBuilder b = new StringBuilder("{\"data\":{\"result\":[");
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(hits.size(), page * PAGE_SIZE); i++) {
			if (i > (page - 1) * PAGE_SIZE) b.append(',');
			b.append(hits.get(i).json);
		}
		return Response.text(b.append("],\"currentPageNo\":").append(page).append(",\"totalPageCount\":").append(pages)
				.append("}}").toString());
	}

	static boolean has(String name, String lowerKeyword) {
		return name.toLowerCase(Locale.ROOT).contains(lowerKeyword);
	}

	/** The name with its first match of the keyword in red, as the search list shows it. */
	static String mark(String name, String lowerKeyword) {
		int i = name.toLowerCase(Locale.ROOT).indexOf(lowerKeyword), j = i + lowerKeyword.length();
		return name.substring(0, i) + "<font color='red'>" + name.substring(i, j) + "</font>" + name.substring(j);
	}

	/** A unit's details: address, phone, photo and point. */
	static Response detail(Request req) {
		Unit u = unit(integer(req, "id", 0));
		if (u == null) return Response.status(404, "no such unit");
		return Response.text("{\"unit\":{\"id\":" + u.id + ",\"name\":" + MapRoutes.q(u.name) + ",\"address\":"
				+ MapRoutes.q(u.addr) + ",\"telOne\":" + MapRoutes.q(u.tel) + ",\"imageUrl\":"
				+ MapRoutes.q("/resource/entityimg/" + u.id + ".jpg") + ",\"x\":" + u.x + ",\"y\":" + u.y + "}}");
	}

	/** The sub-types of one category. */
	static Response subTypes(Request req) {
		int parent = integer(req, "parentTypeId", 0);
		StringBuilder b = new StringBuilder("{\"unitType\":{\"parentTypeId\":" + parent + ",\"subTypes\":[");
		boolean first = true;
		for (Object[] t : SUB_TYPES) {
			if ((Integer) t[1] != parent) continue;
			if (!first) b.append(',');
			first = false;
			b.append("{\"id\":").append(t[0]).append(",\"name\":").append(MapRoutes.q((String) t[2])).append('}');
		}
		return Response.text(b.append("]}}").toString());
	}

	static int integer(Request req, String name, int otherwise) {
		try {
			return Integer.parseInt(req.param(name).trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}
}
