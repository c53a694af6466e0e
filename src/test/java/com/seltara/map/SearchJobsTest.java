/*
 * Runs the map's search jobs the way a user would, starting from the map screen. It covers keyword
 * search with paging and marks, and place details with dial, SMS, shops inside, around and bus. It
 * also covers the around search by sub-type and the refusals and empty results. Helpers open and
 * record map screens, wait by polling, and pick result rows by name. Every screen a test opens
 * goes into a shared static list that tearDown closes and clears.
 */
package com.seltara.map;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import com.do1.thzhd.AppDriver;
import com.seltara.common.SettingManager;
import com.seltara.mapData.EntityMark;
import com.seltara.mapData.OcnMapAppData;
import com.seltara.mapData.OcnMapData;
import com.seltara.mapView.OcnMapView;

/** The map's search jobs, run as a person would from the map screen against the map stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchJobsTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.server();
		OcnMapAppData.setUpdateShow(false);
	}

	/** Screens started in a test, closed after it so that their maps stop asking for tiles. */
	private static final List<AppDriver> opened = new ArrayList<AppDriver>();

	@After
	public void tearDown() {
		for (AppDriver app : opened) app.close();
		opened.clear();
	}

	/**
	 * Polls for at most 100 rounds of app.idle(100); the condition is checked once more after the
	 * loop so that a timeout fails with the label and the current screen text in the message.
	 */
	private static void until(AppDriver app, String what, BooleanSupplier done) {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) app.idle(100);
		assertTrue(what + ": " + app.screen(), done.getAsBoolean());
	}

	private static AppDriver map() {
		AppDriver app = AppDriver.launch(OcnMapActivity.class).idle(500);
		opened.add(app);
		return app;
	}

	/** From the map screen: the search box, a keyword, Search. */
	private static AppDriver search(String keyword) {
		AppDriver app = map();
		app.tap(R.id.et_search).type(R.id.et_map_search, keyword).tap(R.id.btn_map_search);
		return app;
	}

	/** The details button of the result row with this name. */
	private static View info(AppDriver app, String name) {
		// Only rows currently laid out as children are searched, so a row scrolled out of view is
		// not found. Rows without a name view are skipped.
		ListView list = (ListView) app.current().findViewById(R.id.lv_shop_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.tv_shop_name);
			if (t != null && t.getText().toString().equals(name)) return list.getChildAt(i).findViewById(R.id.iv_info);
		}
		throw new AssertionError("no row " + name + " on " + app.screen());
	}

	private static String count(AppDriver app) {
		return ((TextView) app.current().findViewById(R.id.tv_shop_count)).getText().toString();
	}

	/**
	 * Throws IndexOutOfBoundsException if nothing has been started yet, because the index would be
	 * -1.
	 */
	private static Intent last(AppDriver app) {
		return app.started.get(app.started.size() - 1);
	}

	@Test
	public void keywordSearchPagesByTenShowsThePageOnTheMapAndOpensAPlace() {
		AppDriver app = search("restaurant");
		until(app, "page 1", () -> app.screen().contains("Canton Restaurant"));
		assertEquals(11, ((ListView) app.current().findViewById(R.id.lv_shop_list)).getCount()); // 10 and the pager
		// 下一页 is tapped by its text; the second page must then offer 上一页 to go back.
		app.tap("下一页");
		until(app, "page 2", () -> app.screen().contains("Far Hill Restaurant"));
		assertTrue(app.screen().contains("上一页"));

		app.tap("Jade Restaurant");
		// Tapping a row hides the result list so the map shows; btn_list brings it back further
		// down.
		assertEquals(View.GONE, app.current().findViewById(R.id.lv_shop_list).getVisibility());
		StringBuilder marks = new StringBuilder();
		for (EntityMark m : OcnMapView.entityPts) marks.append(m.name).append(';');
		assertEquals("Bamboo Restaurant;Jade Restaurant;Far Hill Restaurant;", marks.toString());

		// The map has moved to the row's mark: its label opens the place.
		app.idle(2000);
		Point base = ((OcnMapView) app.current().findViewById(R.id.map_view)).getBasePt();
		// basePt is divided by d = 2^(level-1) while the mark is not. For example, at level 2 d is
		// 2, so a base x of 1127330 counts as 563665. The drag point is taken 98 pixels above the
		// mark.
		int d = 1 << (OcnMapView.getLevel() - 1);
		EntityMark jade = OcnMapView.entityPts.get(1);
		app.drag(R.id.map_view, jade.x - base.x / d + OcnMapView.scrW / 2f, jade.y - 98 - base.y / d + OcnMapView.scrH / 2f);
		until(app, "the mark's place", () -> app.current() instanceof EntityInfoActivity && app.screen().contains("020-5121"));
		// The first back leaves the place screen; the list, hidden by the row tap, is reopened
		// with btn_list.
		app.back().tap(R.id.btn_list);
		info(app, "Bamboo Restaurant").performClick();
		until(app, "its details", () -> app.current() instanceof EntityInfoActivity && app.screen().contains("020-5120"));
		assertTrue(app.current() instanceof EntityInfoActivity);
		assertTrue(app.screen().contains("Bamboo Restaurant | 67 Market Street"));

		// Back on the map, the shared map view is under the search box and the buttons again.
		app.back().back();
		View map = app.current().findViewById(R.id.map_view);
		// The first child of the content frame is the screen's root layout. Children draw in index
		// order, so index 0 puts the map's container beneath its later siblings.
		ViewGroup screen = (ViewGroup) ((ViewGroup) app.current().findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(0, screen.indexOfChild((View) map.getParent()));
	}

	@Test
	public void placeDetailsDialSmsShopsAroundAndBus() {
		AppDriver app = search("harbour");
		until(app, "the list", () -> app.screen().contains("Harbour Street"));
		info(app, "Harbour Mall").performClick();
		until(app, "its details", () -> app.screen().contains("8 Harbour Street | 电话 | 020-1002"));
		ImageView photo = (ImageView) app.current().findViewById(R.id.iv_entity_photo);
		// The photo is waited for on its own, apart from the text, since the text can already be
		// present while the drawable is still null.
		until(app, "its photo", () -> photo.getDrawable() != null);

		app.tap("电话");
		assertEquals(Intent.ACTION_DIAL, last(app).getAction());
		assertEquals("tel:020-1002", last(app).getDataString());
		app.tap("发送给朋友");
		// No recipient is set: the data is only smsto:, and the place's name and address travel in
		// sms_body.
		assertEquals("smsto:", last(app).getDataString());
		assertTrue(last(app).getStringExtra("sms_body").contains("Harbour Mall"));
		assertTrue(last(app).getStringExtra("sms_body").contains("8 Harbour Street"));

		app.tap("场内商户");
		// Only the digit is checked, whatever text surrounds the count.
		assertTrue(count(app).contains("2"));
		assertTrue(app.screen(), app.screen().contains("1. Tea House | 2. Book Corner"));
		app.tap("Book Corner");
		until(app, "the shop", () -> app.current() instanceof EntityInfoActivity && app.screen().contains("8 Harbour Street"));
		app.tap("电话");
		assertEquals(app.current().getString(R.string.str_no_phone), ShadowToast.getTextOfLatestToast());
		// Two backs: from the shop's details to the shop list, then to the mall's details.
		app.back().back();
		assertTrue(app.screen(), app.screen().contains("Harbour Mall | 8 Harbour Street"));

		app.tap("搜索周边");
		assertTrue(app.current() instanceof AroundSearchActivity);
		assertTrue(app.screen().contains("Harbour Mall"));
		app.back();

		app.tap(R.id.btn_from_here);
		assertTrue(app.current() instanceof BusSearchActivity);
		assertEquals("Harbour Mall", last(app).getStringExtra("entityName"));
		assertEquals("FROM_HERE", last(app).getStringExtra("bundleType"));
	}

	@Test
	public void aroundSearchFindsASubTypeWithinItsDistanceOfTheMapOrThePlace() {
		AppDriver map = map();
		// 美食 is a category in the around dialog; its sub-types must load before one can be tapped.
		map.tap(R.id.btn_around).tap("美食");
		until(map, "the sub-types", () -> map.screen().contains("Restaurants"));
		assertTrue(map.screen(), map.screen().contains("[dialog] | 美食 | Restaurants | Tea and coffee"));
		map.tap("Restaurants");
		until(map, "the restaurants", () -> map.current() instanceof ShopListActivity);
		assertTrue(map.screen().contains("Restaurant"));
		// Far Hill Restaurant is a keyword hit for restaurant above, yet must be missing from this
		// sub-type list.
		assertFalse(map.screen().contains("Far Hill"));

		AppDriver app = search("harbour mall");
		until(app, "the mall", () -> app.screen().contains("Harbour Mall"));
		info(app, "Harbour Mall").performClick();
		until(app, "its details", () -> app.screen().contains("8 Harbour Street"));
		app.tap("搜索周边").tap("购物").tap("Shops");
		until(app, "the shops", () -> app.current() instanceof ShopListActivity);
		assertTrue(app.screen().contains("Book Corner"));
		// Its later pages are asked around the same centre: the place.
		Intent list = app.current().getIntent();
		// The list screen's intent carries its centre as x and y extras. A missing extra reads as
		// 0 and would fail the comparison with place 1002 of stubserver.MapSeed.
		int[] mall = { list.getIntExtra("x", 0), list.getIntExtra("y", 0) };
		assertArrayEquals(new int[] { stubserver.MapSeed.place(1002).x, stubserver.MapSeed.place(1002).y }, mall);
	}

	@Test
	public void aroundSearchOpenedBeforeAnyMapCentresOnTheCitysMap() throws Exception {
		// Nulling the static _self drops the SettingManager instance that earlier code in this
		// process may have left, so the screen starts without one.
		java.lang.reflect.Field self = SettingManager.class.getDeclaredField("_self");
		self.setAccessible(true);
		self.set(null, null);
		AppDriver app = AppDriver.launch(AroundSearchActivity.class);
		opened.add(app);
		app.tap("美食");
		until(app, "the sub-types", () -> app.screen().contains("Restaurants"));
		app.tap("Restaurants");
		until(app, "the restaurants", () -> app.current() instanceof ShopListActivity);
		// 139860 * 8 = 1118880, the same x as CX in OrgnaziActivityTest.
		assertEquals(139860 * 8, app.current().getIntent().getIntExtra("x", 0));
	}

	@Test
	public void anEmptyKeywordIsRefusedNothingFoundIsSaidAndAStopOpensItsLines() {
		AppDriver app = search("");
		// The empty keyword is stopped on the map screen itself: a toast and no new screen.
		assertEquals(app.current().getString(R.string.str_input_keyword), ShadowToast.getTextOfLatestToast());
		assertTrue(app.current() instanceof OcnMapActivity);

		// Each search opens a fresh map screen; all of them are closed in tearDown.
		AppDriver none = search("zzz");
		until(none, "no result", () -> none.screen().contains("没有找到结果"));

		AppDriver stop = search("gate");
		until(stop, "the stops", () -> stop.screen().contains("Park Gate | West Gate"));
		info(stop, "Park Gate").performClick();
		until(stop, "the lines of the stop", () -> stop.screen().contains("Bus 9"));
		assertTrue(stop.current() instanceof LineOfSiteActivity);
		assertEquals("7001", last(stop).getStringExtra("id"));
		assertFalse(last(stop).hasExtra("keyword"));
	}

	@Test
	public void shopsOfAPlaceWithoutItsInfoListNone() {
		// With the shared entity info cleared, the shops screen has nothing to list. It must still
		// show a count of 0 and the name from the entityName extra.
		OcnMapData.getInstance().setEntityInfo(null);
		AppDriver app = AppDriver.launch(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ShopsInEnActivity.class)
				.putExtra("entityName", "Pearl Park"));
		assertEquals(0, ((ListView) app.current().findViewById(R.id.lv_shop_list)).getCount());
		assertTrue(count(app).contains("0"));
		assertTrue(app.screen().contains("Pearl Park"));
	}
}
