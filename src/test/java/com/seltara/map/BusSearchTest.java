/*
 * Drives the bus search screens through AppDriver against the server that AppDriver.server() sets
 * up before each test, typing stop names, tapping labels and checking the screen's rendered text.
 * One test covers choosing stops and then reading, expanding, texting and re-sorting the routes
 * found. Another checks the toasts for missing or unmatched stop names, and others cover a line in
 * both directions, the lines through a stop, stops near the map's location, and the FROM_HERE /
 * GO_THERE extras. The last test checks time formatting and the route order taken from each
 * route's rankings string.
 */
package com.seltara.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.do1.thzhd.AppDriver;
import com.seltara.common.PublicFunctions;
import com.seltara.mapData.OcnMapAppData;
import com.seltara.mapData.OcnMapData;
import com.seltara.mapView.OcnMapView;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The bus jobs: stop to stop, a line and the lines through a stop, stops near me, from here / go there. */
@RunWith(RobolectricTestRunner.class)
public class BusSearchTest {

	@Before
	public void server() throws Exception {
		AppDriver.server();
	}

	/**
	 * Gives the text "null" when no toast has been shown, so the checks always compare Strings.
	 */
	private static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void stopToStopListsRoutesThatExpandSendAndReorder() throws Exception {
		AppDriver app = AppDriver.launch(BusSearchActivity.class);
		app.type(R.id.et_start, "Pearl Park").idle(1500);
		assertTrue(app.screen(), app.screen().contains("Pearl Park North | Pearl Park"));
		// "Pearl Park North" comes first and holds the name: the tapped "Pearl Park" must stay the start.
		ListView names = (ListView) app.current().findViewById(R.id.lv_bus_search);
		// Clicks list position 1, the second row in the order the screen shows.
		shadowOf(names).performItemClick(1);
		app.type(R.id.et_end, "Science Park").idle(1500).tap("搜索").idle(1500);
		assertEquals(LineSelectActivity.class, app.current().getClass());
		// The result screen must show the chosen start, the end, a count of two plans, and the
		// first route with its minutes.
		assertTrue(app.screen(), app.screen().contains("Pearl Park | 终点： | Science Park | 共找到2个方案 | Bus 23 (9 min)"));

		app.tap("Bus 23 (9 min)");
		// The first child of the stations list is the route just tapped, and its detail panel must
		// now be visible.
		View row = ((ListView) app.current().findViewById(R.id.bus_stations_list)).getChildAt(0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.ll_line_detail).getVisibility());
		row.findViewById(R.id.iv_msg).performClick();
		// The message button must start ACTION_SENDTO with an sms_body that names the bus, both
		// stops and the stop count.
		Intent sms = shadowOf(app.current()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").contains("TakeBus23fromPearlParktoSciencePark,3stops"));

		// Each tab re-sorts or filters the plans: the first tab tapped here leaves one plan, and
		// the second lists two with the bus-and-metro transfer first.
		app.tap("夜班车");
		assertTrue(app.screen(), app.screen().contains("共找到1个方案 | Bus 23 (9 min)"));
		app.tap("地铁优先");
		assertTrue(app.screen(), app.screen().contains("共找到2个方案 | Bus 1 > Metro 3 (24 min)"));
	}

	@Test
	public void stopNamesAreCheckedBeforeSearching() throws Exception {
		AppDriver app = AppDriver.launch(BusSearchActivity.class);
		// Each refused search stays on this screen and explains itself in a toast, in this order:
		// no start, a start with no match, no end, an end that does not match.
		app.tap("搜索");
		assertEquals(app.current().getString(R.string.str_start_not_found), toast());
		// "Nowhere" gets no suggestions, so the search reports no data rather than a missing
		// start.
		app.type(R.id.et_start, "Nowhere").idle(1500).tap("搜索");
		assertEquals(app.current().getString(R.string.str_not_data_found), toast());
		app.type(R.id.et_start, "Pearl Park").idle(1500).tap("搜索");
		assertEquals(app.current().getString(R.string.str_end_not_found), toast());
		// Suggestions are fetched for "Harbour", then the text becomes "Harbourside" with no idle,
		// so the search runs with an end name that was not among the fetched suggestions.
		app.type(R.id.et_end, "Harbour").idle(1500).type(R.id.et_end, "Harbourside").tap("搜索");
		assertEquals(app.current().getString(R.string.str_not_relative_end), toast());
		assertEquals(BusSearchActivity.class, app.current().getClass());
	}

	@Test
	public void lineBothWaysAndTheLinesThroughAStop() throws Exception {
		AppDriver app = AppDriver.launch(BusSearchActivity.class);
		// Opens the line tab, enters a line name and searches; the screen must list both end
		// stops, the first bus time, the operator and the numbered stops.
		app.tap("线路查询").type(R.id.et_line_search, "Bus 1").tap("搜索").idle(1500);
		String s = app.screen();
		assertTrue(s, s.contains("Bus 1 | Pearl Park North--City Library | 首班车 06:00"));
		assertTrue(s, s.contains("City Bus Company") && s.contains("共7站 | 1. Pearl Park North"));
		// Reversing must swap the two end stops in the heading.
		app.tap("反向").idle(1500);
		assertTrue(app.screen(), app.screen().contains("City Library--Pearl Park North"));
		// Tapping a stop in the line's list opens LineOfSiteActivity with every line through that
		// stop: three here, among them Bus 1 and Night 2.
		app.tap("Harbour Street").idle(1500);
		assertEquals(LineOfSiteActivity.class, app.current().getClass());
		s = app.screen();
		assertTrue(s, s.contains("Harbour Street | 途经本站的线路：3条 | Bus 1 | 共7站 | Pearl Park North--City Library | 首班车 06:00 末班车 22:30"));
		assertTrue(s, s.contains("Night 2 | 共4站"));
	}

	@Test
	public void stopsNearMeFromTheMap() throws Exception {
		// Set before the launch, as the map tests also do, so the map opens with the update
		// display turned off.
		OcnMapAppData.setUpdateShow(false);
		AppDriver app = AppDriver.launch(OcnMapActivity.class);
		// Longitude comes first, then latitude; the location is set after launch and before the
		// nearby tap reads it.
		AppDriver.location(113.2575, 23.1335);
		app.tap("公交").tap("附近站点").idle(1500);
		// The list begins with the place resolved for the location, followed by the nearby stops
		// in the order the server gives them.
		assertTrue(app.screen(), app.screen().contains("您的位置：Near Pearl Park | Pearl Park | Park Gate | Pearl Park North | River Hotel | West Gate"));
		app.tap("Park Gate").idle(500);
		assertEquals(OcnMapActivity.class, app.current().getClass());
		// entityName is a private static of OcnMapView, so it is read by reflection with
		// get(null); it must hold the stop that was tapped.
		Field name = OcnMapView.class.getDeclaredField("entityName");
		name.setAccessible(true);
		assertEquals("Park Gate", name.get(null));
	}

	@Test
	public void fromHereAndGoThereFillTheStartOrTheEnd() throws Exception {
		// The extras give the mode and a place name; FROM_HERE fills the start, so the screen
		// shows the name in the start field, followed by its suggestions.
		Intent from = new Intent(RuntimeEnvironment.getApplication(), BusSearchActivity.class)
				.putExtra("bundleType", "FROM_HERE").putExtra("entityName", "Harbour Mall");
		AppDriver app = AppDriver.launch(from).idle(1500);
		assertTrue(app.screen(), app.screen().contains("怎么去 | Harbour Mall | Harbour Mall | Harbour Mall Pier"));
		// A copy of the same intent with GO_THERE must leave the start empty and put the name in
		// the end field.
		app = AppDriver.launch(new Intent(from).putExtra("bundleType", "GO_THERE")).idle(1500);
		assertEquals("", ((EditText) app.current().findViewById(R.id.et_start)).getText().toString());
		assertEquals("Harbour Mall", ((EditText) app.current().findViewById(R.id.et_end)).getText().toString());
	}

	@Test
	public void timesShowAsHoursAndMinutesAndRoutesFollowTheirRankings() throws Exception {
		// Only the hours and minutes of the timestamp are kept.
		assertEquals("06:30", PublicFunctions.formatTime("2012-01-01 06:30:00"));
		// Each rankings value gives a route's position under one criterion, and 0 leaves the route
		// out. Under criterion 0 the values 2,1,3 give the order [1, 0, 2]. Under criterion 1 the
		// values 1,2,3 give [0, 1, 2]. Under criterion 2 the values 0,1,0 leave only route 1.
		JSONObject two = new JSONObject("{\"result\":{\"routes\":[{\"rankings\":\"2,1,0\"},{\"rankings\":\"1,2,1\"},{\"rankings\":\"3,3,0\"}]}}");
		OcnMapData data = OcnMapData.getInstance();
		assertEquals("[1, 0, 2]", java.util.Arrays.toString(data.getRouteIndexes(two, 0)));
		assertEquals("[0, 1, 2]", java.util.Arrays.toString(data.getRouteIndexes(two, 1)));
		assertEquals("[1]", java.util.Arrays.toString(data.getRouteIndexes(two, 2)));
		// A reply with no result.routes gives null, not an empty array.
		assertNull(data.getRouteIndexes(new JSONObject("{}"), 0));
	}
}
