// Seed data of the map provider's stand-in (MapRoutes and the other map route files): a small
// country of cities and, for the city of map 1, a few places with outlines and a few bus stops.
// Coordinates are level-1 map pixels (level n divides them by 2^(n-1)); tiles are 256 px.
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MapSeed {

	/** Level-1 map pixels per degree of longitude/latitude, around a city's centre. */
	public static final int PX_PER_DEGREE = 100000;
	/** The map levels the tile server draws (1 finest .. 7 coarsest). */
	public static final int MIN_LEVEL = 1, MAX_LEVEL = 7;

	public static class City {
		public final int id;
		public final String name;
		public final String province;
		public final int mapId;
		public final boolean map3d;
		public final int centerX, centerY;
		public final double lng, lat;

		City(int id, String name, String province, int mapId, boolean map3d, int centerX, int centerY, double lng, double lat) {
			this.id = id;
			this.name = name;
			this.province = province;
			this.mapId = mapId;
			this.map3d = map3d;
			this.centerX = centerX;
			this.centerY = centerY;
			this.lng = lng;
			this.lat = lat;
		}

		/** The level-1 point of a place on this city's map. */
		public int[] toMap(double lng, double lat) {
			return new int[] { centerX + (int) Math.round((lng - this.lng) * PX_PER_DEGREE),
					centerY - (int) Math.round((lat - this.lat) * PX_PER_DEGREE) };
		}

		/** The longitude and latitude of a level-1 point of this city's map. */
		public double[] toLngLat(int x, int y) {
			return new double[] { lng + (double) (x - centerX) / PX_PER_DEGREE, lat - (double) (y - centerY) / PX_PER_DEGREE };
		}
	}

	/** A place of map 1: its outline (level-1 points), its type (one of TYPES' ids) and details. */
	public static class Place {
		public final int id;
		public final String name;
		public final int typeId;
		public final String addr;
		public final String tel;
		public final int mapId;
		public final int[] xs, ys;
		public final int x, y;
		/** Shops inside it: {id, name} pairs. */
		public final List<String[]> shops = new ArrayList<String[]>();

		Place(int id, String name, int typeId, String addr, String tel, int[] xs, int[] ys) {
			this.id = id;
			this.name = name;
			this.typeId = typeId;
			this.addr = addr;
			this.tel = tel;
			this.mapId = 1;
			this.xs = xs;
			this.ys = ys;
			int sx = 0, sy = 0;
			for (int i = 0; i < xs.length; i++) {
				sx += xs[i];
				sy += ys[i];
			}
			this.x = sx / xs.length;
			this.y = sy / ys.length;
		}
	}

	/** A bus stop of map 1 (level-1 point). */
	public static class Stop {
		public final int id;
		public final String name;
		public final int x, y;

		Stop(int id, String name, int x, int y) {
			this.id = id;
			this.name = name;
			this.x = x;
			this.y = y;
		}
	}

	/** The five preset cities of the change-city screen come first, then a few more. */
	public static final List<City> CITIES = Arrays.asList(
			new City(2, "Beijing", "BEIJING", 2, true, 1084728, 1097604, 116.40, 39.90),
			new City(6, "Guangzhou", "GUANGDONG", 1, true, 1118880, 1101696, 113.264, 23.129),
			new City(4, "Shanghai", "SHANGHAI", 4, true, 1042604, 1079744, 121.47, 31.23),
			new City(7, "Shenzhen", "GUANGDONG", 14, true, 1012244, 1121560, 114.06, 22.54),
			new City(207, "Wuhan", "HUBEI", 21, true, 562476, 555420, 114.30, 30.59),
			new City(9, "Zhuhai", "GUANGDONG", 15, true, 990000, 1050000, 113.58, 22.27),
			new City(8, "Foshan", "GUANGDONG", 0, false, 0, 0, 113.12, 23.02),
			new City(210, "Yichang", "HUBEI", 0, false, 0, 0, 111.29, 30.69));

	public static City city(int id) {
		for (City c : CITIES) {
			if (c.id == id) return c;
		}
		return null;
	}

	/** The city whose centre is nearest to the point, if within half a degree. */
	public static City cityAt(double lng, double lat) {
		City best = null;
		double bestD = 0.5;
		for (City c : CITIES) {
			double d = Math.max(Math.abs(c.lng - lng), Math.abs(c.lat - lat));
			if (d <= bestD) {
				best = c;
				bestD = d;
			}
		}
		return best;
	}

	/** Place types: {id, name}; the ids are those of the search screen's categories. */
	public static final List<Object[]> TYPES = Arrays.asList(
			new Object[] { 351, "Food" }, new Object[] { 353, "Fun" }, new Object[] { 364, "Traffic" },
			new Object[] { 360, "Bank" }, new Object[] { 357, "Hotel" }, new Object[] { 352, "Shopping" },
			new Object[] { 363, "Services" });

	/** The preset centre of the city of map 1, and where its map first opens (level 2, base 563741,557867). */
	private static final int CX = 1118880, CY = 1101696, SX = 1127482, SY = 1115734;

	public static final List<Place> PLACES = new ArrayList<Place>();
	public static final List<Stop> STOPS = new ArrayList<Stop>();

	static {
		PLACES.add(new Place(1001, "Pearl Park", 353, "1 Park Road", "020-1001",
				new int[] { CX - 900, CX - 300, CX - 250, CX - 950 }, new int[] { CY - 700, CY - 700, CY - 250, CY - 300 }));
		PLACES.add(new Place(1002, "Harbour Mall", 352, "8 Harbour Street", "020-1002",
				new int[] { CX + 200, CX + 700, CX + 700, CX + 450, CX + 200 }, new int[] { CY + 150, CY + 150, CY + 500, CY + 650, CY + 500 }));
		PLACES.add(new Place(1003, "East Station", 364, "2 Station Square", "020-1003",
				new int[] { CX + 1100, CX + 1500, CX + 1500, CX + 1100 }, new int[] { CY - 400, CY - 400, CY - 100, CY - 100 }));
		PLACES.add(new Place(1004, "River Hotel", 357, "20 River Bank", "",
				new int[] { CX - 200, CX + 100, CX + 100, CX - 200 }, new int[] { CY - 200, CY - 200, CY + 60, CY + 60 }));
		PLACES.add(new Place(2005, "Old Town Bank", 360, "5 Old Street", "020-2005",
				new int[] { CX - 1500, CX - 1150, CX - 1150, CX - 1500 }, new int[] { CY + 600, CY + 600, CY + 900, CY + 900 }));
		PLACES.add(new Place(3001, "Garden Square", 353, "3 Garden Road", "020-3001",
				new int[] { SX - 200, SX + 100, SX + 100, SX - 200 }, new int[] { SY - 200, SY - 200, SY + 60, SY + 60 }));
		PLACES.add(new Place(3002, "Art Museum", 353, "12 Museum Road", "020-3002",
				new int[] { SX + 200, SX + 700, SX + 700, SX + 450, SX + 200 }, new int[] { SY + 150, SY + 150, SY + 500, SY + 650, SY + 500 }));
		PLACES.add(new Place(3003, "North Market", 352, "40 North Street", "",
				new int[] { SX - 900, SX - 300, SX - 250, SX - 950 }, new int[] { SY - 700, SY - 700, SY - 250, SY - 300 }));
		PLACES.get(1).shops.add(new String[] { "5001", "Tea House" });
		PLACES.get(1).shops.add(new String[] { "5002", "Book Corner" });
		STOPS.add(new Stop(7001, "Park Gate", CX - 600, CY - 200));
		STOPS.add(new Stop(7002, "Harbour Street", CX + 300, CY + 100));
		STOPS.add(new Stop(7003, "East Station", CX + 1300, CY - 50));
		STOPS.add(new Stop(7004, "Old Street", CX - 1300, CY + 550));
	}

	public static Place place(int id) {
		for (Place p : PLACES) {
			if (p.id == id) return p;
		}
		return null;
	}
}
