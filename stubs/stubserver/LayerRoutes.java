// Stand-in for the party map's layer server (front/layer/layerJson.shtml and
// front/mobile/layerJson.shtml, reached through the app's server_url): the party organisations of
// the seed city (map 1 of MapSeed), each with its branch, name, level-1 map point and score. Lists
// are ranked by score (orderValue is the place), filtered to the asked rectangle and paged.
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

public class LayerRoutes {

	/**
	 * {id, branchId, name, dx, dy, score}: dx, dy from the seed city's centre in level-1 pixels. The
	 * first five lie where the map view opens (level-1 1127482, 1115734), the rest around the
	 * city's places.
	 */
	static final List<Object[]> ORGANIZES = Arrays.asList(
			new Object[] { 1, "b01", "第一党支部", 8450, 13900, 104 },
			new Object[] { 2, "b02", "第二党支部", 8800, 14150, 95 },
			new Object[] { 3, "b03", "港湾社区党支部", 9100, 14500, 88 },
			new Object[] { 4, "b04", "公园社区党支部", 8100, 14600, 76 },
			new Object[] { 5, "b05", "东站党支部", 1200, -300, 63 },
			new Object[] { 6, "b06", "老街党支部", -1100, 700, 55 },
			new Object[] { 7, "b07", "河岸党支部", 8660, 13720, 91 },
			new Object[] { 8, "b08", "北郊党支部", -300, -2600, 82 },
			new Object[] { 9, "b09", "西村党支部", -3200, 400, 69 },
			new Object[] { 10, "b10", "南岛党支部", 900, 3100, 100 },
			new Object[] { 11, "b11", "新城党支部", 2900, -1800, 47 });

	static void register(StubServer s) {
		MapRoutes.act(s, "/layer/layerJson.shtml", "getJsonLabelMap", r -> list(r, false));
		MapRoutes.act(s, "/mobile/layerJson.shtml", "aroundXY", r -> list(r, true));
	}

	/** The organisations in the asked rectangle (lowX..highX, lowY..highY; needed when needRect), best score first. */
	static Response list(Request r, boolean needRect) throws Exception {
		long[] rect = new long[] { Long.MIN_VALUE, Long.MIN_VALUE, Long.MAX_VALUE, Long.MAX_VALUE };
		String[] keys = { "lowX", "lowY", "highX", "highY" };
		for (int i = 0; i < keys.length; i++) {
			String v = r.param(keys[i]);
			if (v == null && !needRect) continue;
			try {
				rect[i] = Long.parseLong(v.trim());
			} catch (RuntimeException e) {
				return Response.status(400, keys[i] + " must be a whole number");
			}
		}
		int size = positive(r.param("pageSize"), 100), page = positive(r.param("currentPage"), 1);
		List<Object[]> ranked = new ArrayList<Object[]>(ORGANIZES);
		ranked.sort((a, b) -> Integer.compare((Integer) b[5], (Integer) a[5]));
		MapSeed.City city = MapSeed.city(6); // the city of map 1
		JSONArray found = new JSONArray();
		for (int i = 0; i < ranked.size(); i++) {
			Object[] o = ranked.get(i);
			int x = city.centerX + (Integer) o[3], y = city.centerY + (Integer) o[4];
			if (x < rect[0] || y < rect[1] || x > rect[2] || y > rect[3]) continue;
			found.put(new JSONObject().put("id", o[0]).put("orderValue", i + 1).put("branchId", o[1]).put("name", o[2])
					.put("competeValue", o[5]).put("x", x).put("y", y).put("fileUrl", ""));
		}
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(found.length(), page * size); i++) {
			list.put(found.get(i));
		}
		return Response.text(new JSONObject().put("list", list).put("totalCount", found.length()).put("currentPage", page).toString());
	}

	private static int positive(String v, int otherwise) {
		try {
			return Math.max(1, Integer.parseInt(v.trim()));
		} catch (RuntimeException e) {
			return otherwise;
		}
	}
}
