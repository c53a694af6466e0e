/*
 * Runs the city map's screens end to end through AppDriver: the splash's network choices, tiles,
 * panning, zooming, picking a hot-spot, locating, GPS fixes, stopping the loader thread, changing
 * city, feedback and the options menu. setUp resets the map surface shadow and, by reflection, the
 * static singletons of OcnMapNet and SettingManager and the static view state of OcnMapView, so no
 * test inherits another's state. The helpers poll the looper until a condition holds and read
 * private statics. MapRoutes and MapSeed hold the server's data and record what it received.
 */
package com.seltara.map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.do1.thzhd.AppDriver;
import com.seltara.common.SettingManager;
import com.seltara.gps.GpsLocation;
import com.seltara.mapData.MapPic;
import com.seltara.mapData.OcnMapAppData;
import com.seltara.mapView.OcnMapView;

import stubserver.MapRoutes;
import stubserver.MapSeed;

/** The city map's jobs, run as a person would from its screens against the map stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapJobsTest {

	/**
	 * The Robolectric application, used for system services, strings and the settings singleton.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		AppDriver.server();
		// Each test is a new start of the app: the last test's map surfaces end, and the
		// process-wide singletons and the map's level begin anew.
		ShadowMapSurface.reset();
		set(com.seltara.net.OcnMapNet.class, "_self", null);
		set(SettingManager.class, "_self", null);
		set(OcnMapView.class, "level", 2);
		set(OcnMapView.class, "divider", 2);
		set(OcnMapView.class, "entityName", null);
		OcnMapAppData.setUpdateShow(false);
	}

	private static void set(Class<?> c, String field, Object value) throws Exception {
		Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	/**
	 * Polls up to 100 times with 100 ms idles, about ten seconds of looper time, then asserts with
	 * the given text so a timeout names what never happened.
	 */
	private static void until(AppDriver app, String what, BooleanSupplier done) {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) app.idle(100);
		assertTrue(what, done.getAsBoolean());
	}

	private String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	private static OcnMapView map(AppDriver app) {
		return (OcnMapView) app.current().findViewById(R.id.map_view);
	}

	@Test
	public void loadingOpensTheMapAsTheNetworkAllows() {
		// Sets the connection type that the splash sees; it is set again before each launch.
		AppDriver.network("wifi");
		AppDriver wifi = AppDriver.launch(LoadingActivity.class).idle(2500);
		assertTrue(wifi.current() instanceof OcnMapActivity);

		AppDriver.network("none");
		// With no network, a notice dialog appears, and confirming it still opens the map.
		AppDriver none = AppDriver.launch(LoadingActivity.class).idle(300);
		assertTrue(none.screen(), none.screen().contains("[dialog] | 温馨提示"));
		none.tap("确定").idle(300);
		assertTrue(none.current() instanceof OcnMapActivity);

		AppDriver.network("mobile");
		AppDriver mobile = AppDriver.launch(LoadingActivity.class).idle(2000);
		// On mobile data the splash asks first, and cancelling finishes it without opening the
		// map.
		assertTrue(mobile.screen(), mobile.screen().contains("您正在使用移动数据网络"));
		mobile.tap("取消");
		assertTrue(mobile.current() instanceof LoadingActivity);
		assertTrue(mobile.current().isFinishing());

		// Back during the splash: the map does not open after the person left.
		AppDriver.network("wifi");
		// Back is pressed before the 2.5 s idle runs out, so the splash's delayed opening of the
		// map must not happen.
		AppDriver left = AppDriver.launch(LoadingActivity.class).back().idle(2500);
		assertTrue(left.current() instanceof LoadingActivity);
	}

	@Test
	public void mapShowsTilesPansZoomsAndNamesAHotSpot() throws Exception {
		AppDriver app = AppDriver.launch(OcnMapActivity.class);
		OcnMapView view = map(app);
		final Point start = view.getBasePt();
		// Map units per screen pixel: at level 2 div is 2, so a base x of 1024 becomes 512 screen
		// pixels and falls in tile column 2.
		final int div = 1 << (OcnMapView.getLevel() - 1);
		until(app, "the tile under the base point", () -> MapPic.getInstance().getPic(start.x / div / 256, start.y / div / 256) != null);

		// The finger moves from (200,200) to (100,150), that is -100, -50 on screen; the base
		// point moves the opposite way, scaled by div into map units.
		app.drag(R.id.map_view, 200, 200, 150, 180, 100, 150);
		assertEquals(new Point(start.x + 100 * div, start.y + 50 * div), view.getBasePt());

		int level = OcnMapView.getLevel();
		// The "-" button raises the level number by one, and pinching brings it back.
		app.tap("-").idle(1000);
		assertEquals(level + 1, OcnMapView.getLevel());
		app.pinch(R.id.map_view, 160, 200, 60, 160).idle(500);
		assertEquals(level, OcnMapView.getLevel());
		while (OcnMapView.getLevel() < 3) app.tap("-").idle(1000);

		// The loop above leaves the map at level 3 or higher before the hot-spot is looked for.
		MapSeed.Place square = MapSeed.place(3001);
		Point base = view.getBasePt();
		int d = 1 << (OcnMapView.getLevel() - 1);
		// The place's screen position is its map offset from the base point divided by d, plus
		// half the screen; for example, 100 units right of the base at d = 4 lands 25 px right of
		// centre.
		float x = (square.x - base.x) / d + OcnMapView.scrW / 2, y = (square.y - base.y) / d + OcnMapView.scrH / 2;
		Field name = OcnMapView.class.getDeclaredField("entityName");
		name.setAccessible(true);
		// Taps can come before the hot-spot data has loaded, so the tap is retried up to 50 times,
		// with an idle between tries.
		for (int i = 0; i < 50 && name.get(null) == null; i++) {
			app.drag(R.id.map_view, x, y).idle(100);
		}
		assertEquals("Garden Square", name.get(null));
		// 150 / d screen pixels equal 150 map units below the place's point; a tap there must hit
		// nothing and clear the name.
		app.drag(R.id.map_view, x, y + 150 / d);
		assertNull("no hot-spot below it", name.get(null));
	}

	@Test
	public void locateMovesTheMapToTheServersPoint() {
		AppDriver app = AppDriver.launch(OcnMapActivity.class);
		// Longitude first; the server's point for this location must become the base point, within
		// 16 units.
		AppDriver.location(113.270, 23.135);
		app.tap("定位");
		final OcnMapView view = map(app);
		until(app, "the map at the located point", () -> Math.abs(view.getBasePt().x - 1119480) < 16
				&& Math.abs(view.getBasePt().y - 1101096) < 16);

		// A location the server has no data for must produce the no-data toast.
		AppDriver.location(100.0, 10.0);
		app.tap("定位").idle(1000);
		assertEquals(app.current().getString(R.string.str_not_data_found), toast());
	}

	@Test
	public void laterFixesReachTheLocationAndItStopsWithItsScreen() {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// GPS is enabled on the shadow LocationManager so that GpsLocation can register for
		// updates.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		GpsLocation gps = new GpsLocation(app);
		gps.setLocation();
		assertNull(gps.getLat());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(23.135);
		fix.setLongitude(113.27);
		shadowOf(lm).simulateLocation(fix);
		// Idling the main looper delivers the simulated fix to the registered listener; before
		// this, the latitude is still null.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("23.135", gps.getLat());
		assertEquals("113.27", gps.getLng());
		gps.removeLoc();

		// Each tap of locate asks for fixes; none is still asked for once the map is gone.
		AppDriver map = AppDriver.launch(OcnMapActivity.class);
		// Two taps ask for updates twice, yet closing the map must leave no listener registered.
		map.tap("定位").tap("定位");
		map.close();
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void leavingTheMapEndsItsLoaderThread() throws Exception {
		AppDriver app = AppDriver.launch(OcnMapActivity.class).idle(500);
		// mThread is private; it is read so the test can join it after the screen closes.
		Field f = OcnMapView.class.getDeclaredField("mThread");
		f.setAccessible(true);
		Thread loader = (Thread) f.get(map(app));
		app.close();
		// The join has a time limit, so a thread that never ends fails the assertion instead of
		// hanging the run.
		loader.join(5000);
		assertFalse(loader.isAlive());
	}

	@Test
	public void changeCityByPresetProvinceSearchAndGps() {
		SettingManager setting = SettingManager.getInstance(app);
		// The current city is set to Guangzhou, so its preset button must answer with the
		// same-city toast.
		setting.setCurrentCityIdAndName("6", "Guangzhou");
		AppDriver cities = AppDriver.launch(ChangeCityActivity.class).idle(500);
		cities.tap(R.id.btn_guangzhou);
		assertEquals(app.getString(R.string.str_currentcity_same_changecity), toast());
		// Choosing a preset city and confirming must finish the screen and store map 4, its base
		// point, and the city id sent to the server's search.
		cities.tap("上海").tap("确定").idle(500);
		assertTrue(cities.current().isFinishing());
		assertEquals(4, setting.getCurMapId());
		assertEquals(new Point(260651, 269936), new Point(setting.getCurBaseX(), setting.getCurBaseY()));
		assertEquals(4, MapRoutes.searchCityId);

		cities = AppDriver.launch(ChangeCityActivity.class).idle(500).tap("更多城市");
		AdapterView<?> list = (AdapterView<?>) cities.current().findViewById(R.id.lv_more_city);
		// Clicking position 11 of the more-city list loads that group's cities after an idle; a
		// city with no map must not be listed.
		list.performItemClick(null, 11, 11);
		cities.idle(1000);
		assertFalse("no map, not listed", cities.screen().contains("Foshan"));
		cities.tap("Zhuhai").tap("确定").idle(500);
		assertEquals("Zhuhai", setting.getCurrentCityName());
		assertEquals(15, setting.getCurMapId());
		// The stored base X is the seed value divided by 4: 990000 / 4 = 247500.
		assertEquals(990000 / 4, setting.getCurBaseX());

		cities = AppDriver.launch(ChangeCityActivity.class).idle(500);
		AutoCompleteTextView search = (AutoCompleteTextView) cities.current().findViewById(R.id.actv_search_city);
		search.setText("Xyz");
		// "Xyz" matches no city and must produce a toast; "han" must offer Wuhan, and choosing it
		// keeps map 15.
		cities.enter(R.id.actv_search_city);
		assertEquals(app.getString(R.string.str_not_this_city), toast());
		search.setText("han");
		cities.enter(R.id.actv_search_city).tap("Wuhan").tap("确定").idle(500);
		assertEquals("Wuhan", setting.getCurrentCityName());
		assertEquals("the map stays", 15, setting.getCurMapId());

		AppDriver.location(114.301, 30.589);
		// GPS near this point must select map 21 with base X (562476 + 100) / 4 = 140644; a point
		// with no map must produce the no-3D-map toast.
		cities = AppDriver.launch(ChangeCityActivity.class).idle(500).tap("GPS").idle(1000);
		assertEquals(21, setting.getCurMapId());
		assertEquals((562476 + 100) / 4, setting.getCurBaseX());
		AppDriver.location(113.12, 23.02);
		cities = AppDriver.launch(ChangeCityActivity.class).idle(500).tap("GPS").idle(1000);
		assertEquals(app.getString(R.string.str_no_3d_map), toast());
	}

	@Test
	public void feedbackIsCheckedThenSentOnce() {
		AppDriver feedback = AppDriver.launch(FeedBackActivity.class).idle(700);
		// Empty text, text that is too short and 501 characters each get a toast; the counter then
		// shows -1, that is 500 minus 501.
		feedback.tap("提交");
		assertEquals(app.getString(R.string.str_pls_input_your_feedback), toast());
		feedback.type(R.id.edit_feedback, "Good").tap("提交");
		assertEquals(app.getString(R.string.str_text_provision), toast());
		feedback.type(R.id.edit_feedback, new String(new char[501]).replace('\0', 'a')).tap("提交");
		assertEquals(app.getString(R.string.str_text_provision), toast());
		assertTrue(feedback.screen().contains("-1"));

		// The & and % in the text must reach the server unchanged and be recorded as the last
		// entry of MapRoutes.FEEDBACK.
		feedback.type(R.id.edit_feedback, "Tiles load fast & the search is 100% right").type(R.id.et_user_email, "me@mail.example");
		feedback.tap("提交").idle(1000);
		assertEquals("Tiles load fast & the search is 100% right", MapRoutes.FEEDBACK.get(MapRoutes.FEEDBACK.size() - 1));
		assertEquals(app.getString(R.string.str_thank_participate), toast());
		assertTrue(feedback.current().isFinishing());
	}

	@Test
	public void menuShowsAboutChecksTheVersionAndClearsTheCache() throws Exception {
		AppDriver app = AppDriver.launch(OcnMapActivity.class).idle(500);
		// The about screen must show version 1.0.
		app.menu("关于");
		assertTrue(app.screen(), app.current() instanceof AboutActivity && app.screen().contains("版本号：1.0"));
		app.back();

		// A newer server version opens the update dialog, and an equal one produces the
		// newest-version toast.
		MapRoutes.latestVersion = "1.1";
		app.menu("检查更新").idle(1000);
		assertTrue(app.screen(), app.screen().contains("发现地图新版本"));
		app.tap("否");
		MapRoutes.latestVersion = "1.0";
		app.menu("检查更新").idle(1000);
		assertEquals(this.app.getString(R.string.str_is_newest_ver), toast());

		// Tiles are cached under OcnMap/Cache/picData/<map>/<level>/<x,y> on external storage; the
		// test expects the current map to be 1, so clearing this city's cache removes the map-1
		// tile and keeps the map-4 tile.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File root = new File(Environment.getExternalStorageDirectory(), "OcnMap/Cache");
		File here = new File(root, "picData/1/4/1,2"), there = new File(root, "picData/4/3/5,6");
		here.getParentFile().mkdirs();
		there.getParentFile().mkdirs();
		assertTrue(here.createNewFile() && there.createNewFile());
		app.menu("清除缓存").tap("本城市的地图").tap("确定").idle(500);
		assertFalse(here.exists());
		assertTrue(there.exists());
		app.menu("清除缓存").tap("全部地图缓存").tap("确定").idle(500);
		assertFalse(root.exists());
	}
}
