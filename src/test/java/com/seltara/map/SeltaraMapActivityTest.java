/*
 * Opens both map screens from the index screen and checks the eleven organisation flags with their
 * scores. It checks that the search, locate and More controls open the menu entries, and what the
 * bus, around and locate buttons do. Both screens use OcnMapView's static fields, so flags cleared
 * by the life-services screen must be reloaded on return. A helper reads private static OcnMapView
 * fields by reflection to check where a tapped flag's mark lands.
 */
package com.seltara.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import com.do1.thzhd.AppDriver;
import com.do1.thzhd.activity.IndexActivity;
import com.seltara.control.SearchDialog;
import com.seltara.mapData.OcnMapAppData;
import com.seltara.mapView.OcnMapView;
import com.seltara.mapData.EntityMark;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SeltaraMapActivityTest {

	@Test
	public void bothMapsShowTheFlagsAndTheirPopUpOpensItsFourEntries() throws Exception {
		AppDriver.server();
		OcnMapAppData.setUpdateShow(false);
		AppDriver app = AppDriver.launch(IndexActivity.class).tap("SeltaraMapActivity2");
		app.idleUntil(() -> OcnMapView.entityPts.size() == 11, 10000);
		assertEquals("第一党支部", OcnMapView.entityPts.get(0).name);
		// One score per flag, eleven in all; the first, 104, belongs to 第一党支部.
		assertEquals(104, (int) OcnMapView.competeValue4flag.get(0));
		assertEquals(11, OcnMapView.competeValue4flag.size());

		// The second map: its search box and locate button open the pop-up; it has a bus button.
		app.tap(R.id.et_search).tap("资讯");
		assertEquals("[ZiXun] | 资讯", app.screen());
		app.back().tap(R.id.btn_locate).tap("收藏");
		assertEquals("[ShouCang] | 收藏", app.screen());
		app.back().tap(R.id.et_search).tap("找组织");
		assertTrue(app.current() instanceof ZhaoZuZhi);
		app.back().tap(R.id.et_search).tap("生活服务");
		assertTrue(app.current() instanceof ShengHuoFuWu);
		// The life-services screen empties the shared static mark list, so going back has to
		// refill it to eleven.
		assertEquals(0, OcnMapView.entityPts.size());
		app.back().idleUntil(() -> OcnMapView.entityPts.size() == 11, 5000);
		assertEquals(11, OcnMapView.entityPts.size());
		assertEquals(BusSearchActivity.class.getName(), app.startedBy(R.id.btn_bus).getComponent().getClassName());
		// Its public locate, without a fix, says so.
		((SeltaraMapActivity2) app.current()).getLocation();
		assertEquals(app.current().getString(R.string.str_cannot_getloc_now), ShadowToast.getTextOfLatestToast());
		app.tap(R.id.btn_around);
		assertTrue(app.current() instanceof OrgnaziActivity);

		// The first map: search dialog, GPS locate and the pop-up on its More button.
		app.close();
		app = AppDriver.launch(IndexActivity.class).tap("SeltaraMapActivity");
		assertTrue(app.current() instanceof SeltaraMapActivity);
		// A tapped flag shows its mark on the screen, named after the organisation.
		app.idleUntil(() -> OcnMapView.entityPts.size() == 11, 10000);
		Point base = ((OcnMapView) app.current().findViewById(R.id.map_view)).getBasePt();
		// Here both flag and base are divided by d. For example, at level 2 a flag 100 units right
		// of the base point lands 50 pixels right of the screen centre. The drag is made 20 pixels
		// above the flag.
		int d = 1 << (OcnMapView.getLevel() - 1);
		EntityMark flag = OcnMapView.entityPts.get(0);
		float fx = (flag.x - base.x) / d + OcnMapView.scrW / 2f, fy = (flag.y - base.y) / d + OcnMapView.scrH / 2f;
		app.drag(R.id.map_view, fx, fy - 20);
		Point mark = (Point) field("ptMark").get(null);
		assertEquals("第一党支部", field("entityName").get(null));
		assertEquals(fx, mark.x - base.x / d + OcnMapView.scrW / 2f, 2);
		// The mark must sit 58 pixels above the flag point, which is 38 above the touch, give or
		// take 2 pixels.
		assertEquals(fy - 58, mark.y - base.y / d + OcnMapView.scrH / 2f, 2);
		app.tap(R.id.btn_locate);
		assertEquals(app.current().getString(R.string.str_cannot_getloc_now), ShadowToast.getTextOfLatestToast());
		app.tap(R.id.et_search);
		assertTrue(ShadowDialog.getLatestDialog() instanceof SearchDialog);
		app.back().tap(R.id.btn_more).tap("生活服务");
		assertTrue(app.current() instanceof ShengHuoFuWu);
		app.back().tap(R.id.btn_more).tap("找组织");
		assertTrue(app.current() instanceof ZhaoZuZhi);
		app.back().tap(R.id.btn_around);
		assertTrue(app.current() instanceof OrgnaziActivity);
	}

	/**
	 * get(null) works on the returned field only because the fields read through it are static.
	 */
	private static Field field(String name) throws Exception {
		Field f = OcnMapView.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
