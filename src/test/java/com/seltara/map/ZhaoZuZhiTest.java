package com.seltara.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.do1.thzhd.AppDriver;
import com.seltara.control.SearchDialog;
import com.seltara.mapData.EntityMark;
import com.seltara.mapData.OcnMapAppData;
import com.seltara.mapView.OcnMapView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZhaoZuZhiTest {

	private static String names() {
		List<String> names = new ArrayList<String>();
		for (EntityMark m : OcnMapView.entityPts) names.add(m.name);
		return names.toString();
	}

	/**
	 * The map's level is static and only the drawing loop ends a zoom, so a zoom in
	 * an earlier test would stay: the maps here start at level 2, as the app does.
	 */
	static void mapAtLevel2() throws Exception {
		for (String name : new String[] { "level", "divider" }) {
			Field f = OcnMapView.class.getDeclaredField(name);
			f.setAccessible(true);
			f.setInt(null, 2);
		}
	}

	/**
	 * The map toolbar (MapListener) at level 2: zoom in stops at the end, locate without a fix says
	 * so, search opens the search dialog, bus and around ask for their screens.
	 */
	static void toolbarWorks(AppDriver app) {
		app.tap(R.id.btn_zoom_in);
		assertEquals(app.current().getString(R.string.str_big_end), ShadowToast.getTextOfLatestToast());
		app.tap(R.id.btn_locate);
		assertEquals(app.current().getString(R.string.str_cannot_getloc_now), ShadowToast.getTextOfLatestToast());
		app.tap(R.id.et_search);
		assertTrue(ShadowDialog.getLatestDialog() instanceof SearchDialog);
		app.back();
		assertEquals(BusSearchActivity.class.getName(), app.startedBy(R.id.btn_bus).getComponent().getClassName());
		assertEquals(AroundSearchActivity.class.getName(), app.startedBy(R.id.btn_around).getComponent().getClassName());
	}

	@Test
	public void menuOpensItsScreensAndTheRepresentativesMapShowsTheVisibleArea() throws Exception {
		AppDriver.server();
		mapAtLevel2();
		OcnMapAppData.setUpdateShow(false);
		AppDriver app = AppDriver.launch(ZhaoZuZhi.class).tap("我要入党");
		assertEquals("[WoYaoRuDang] | 我要入党", app.screen());
		app.back().tap("流动党员");
		assertEquals("[LiuDongDangYuan] | 流动党员", app.screen());
		app.back().tap("找党代表").idleUntil(() -> OcnMapView.entityPts.size() == 11, 10000);
		assertTrue(app.current() instanceof ZhaoDangDaiBiao);

		// The map opens at level 2 on a 320x390 view and pans to the first flag (the best score,
		// level-1 1127330,1115596): two of the organisations are then in sight.
		OcnMapView view = (OcnMapView) app.current().findViewById(R.id.map_view);
		app.idleUntil(() -> view.getBasePt().equals(1127330, 1115596), 10000);
		app.tap(R.id.btn_list).idleUntil(() -> OcnMapView.entityPts.size() == 2, 10000);
		assertEquals("[第一党支部, 河岸党支部]", names());
		assertEquals("[104, 91]", OcnMapView.competeValue4flag.toString());
		toolbarWorks(app);
		app.tap(R.id.btn_back);
		assertTrue(app.current() instanceof ZhaoZuZhi);
	}
}
