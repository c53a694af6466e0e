/*
 * Opens the life-services screen from the first map's More menu and checks that it hides the
 * organisation flags. It runs the shared toolbar checks from ZhaoZuZhiTest at level 2 and checks
 * that its map centre matches the one SettingManager keeps. Going back restores the eleven flags.
 */
package com.seltara.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.do1.thzhd.AppDriver;
import com.do1.thzhd.activity.IndexActivity;
import com.seltara.common.SettingManager;
import com.seltara.mapData.OcnMapAppData;
import com.seltara.mapView.OcnMapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShengHuoFuWuTest {

	@Test
	public void lifeServicesMapHidesTheFlagsAndItsButtonsWork() throws Exception {
		AppDriver.server();
		// The level is static, so it is set to 2 first; toolbarWorks expects the zoom-in end toast
		// at that level.
		ZhaoZuZhiTest.mapAtLevel2();
		OcnMapAppData.setUpdateShow(false);
		AppDriver app = AppDriver.launch(IndexActivity.class).tap("SeltaraMapActivity");
		app.idleUntil(() -> OcnMapView.entityPts.size() == 11, 10000).tap(R.id.btn_more).tap("生活服务");
		assertTrue(app.screen(), app.screen().startsWith("[ShengHuoFuWu] | 返回 | 生活服务"));
		assertEquals(0, OcnMapView.entityPts.size());

		ZhaoZuZhiTest.toolbarWorks(app);
		assertEquals(2, OcnMapView.getLevel());
		OcnMapView map = (OcnMapView) app.current().findViewById(R.id.map_view);
		// The view's base point and SettingManager's current base point must be equal points after
		// the toolbar actions.
		assertEquals(map.getBasePt(), SettingManager.getInstance(app.current().getApplication()).getCurBasePt());

		// The flags come back only after the map screen reloads them, hence the wait for eleven.
		app.tap(R.id.btn_back).idleUntil(() -> OcnMapView.entityPts.size() == 11, 5000);
		assertTrue(app.current() instanceof SeltaraMapActivity);
		assertEquals(11, OcnMapView.entityPts.size());
	}
}
