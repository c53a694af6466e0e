package com.seltara.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.do1.thzhd.AppDriver;
import com.do1.thzhd.activity.IndexActivity;
import com.seltara.common.SettingManager;
import com.seltara.control.SearchDialog;
import com.seltara.mapData.OcnMapAppData;
import com.seltara.mapView.OcnMapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShengHuoFuWuTest {

	@Test
	public void lifeServicesMapHidesTheFlagsAndItsButtonsWork() throws Exception {
		AppDriver.server();
		ZhaoZuZhiTest.mapAtLevel2();
		OcnMapAppData.setUpdateShow(false);
		AppDriver app = AppDriver.launch(IndexActivity.class).tap("SeltaraMapActivity");
		app.idleUntil(() -> OcnMapView.entityPts.size() == 11, 10000).tap(R.id.btn_more).tap("生活服务");
		assertTrue(app.screen(), app.screen().startsWith("[ShengHuoFuWu] | 返回 | 生活服务"));
		assertEquals(0, OcnMapView.entityPts.size());

		app.tap(R.id.btn_zoom_in);
		assertEquals(2, OcnMapView.getLevel());
		assertEquals(app.current().getString(R.string.str_big_end), ShadowToast.getTextOfLatestToast());
		app.tap(R.id.btn_locate);
		assertEquals(app.current().getString(R.string.str_cannot_getloc_now), ShadowToast.getTextOfLatestToast());
		app.tap(R.id.et_search);
		assertTrue(ShadowDialog.getLatestDialog() instanceof SearchDialog);
		app.back();
		assertEquals(BusSearchActivity.class.getName(), app.startedBy(R.id.btn_bus).getComponent().getClassName());
		assertEquals(AroundSearchActivity.class.getName(), app.startedBy(R.id.btn_around).getComponent().getClassName());
		OcnMapView map = (OcnMapView) app.current().findViewById(R.id.map_view);
		assertEquals(map.getBasePt(), SettingManager.getInstance(app.current().getApplication()).getCurBasePt());

		app.tap(R.id.btn_back).idleUntil(() -> OcnMapView.entityPts.size() == 11, 5000);
		assertTrue(app.current() instanceof SeltaraMapActivity);
		assertEquals(11, OcnMapView.entityPts.size());
	}
}
