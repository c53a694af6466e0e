package com.seltara.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.do1.thzhd.AppDriver;
import com.do1.thzhd.activity.IndexActivity;
import com.seltara.mapView.OcnMapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SeltaraMapActivityTest {

	@Test
	public void explore() throws Exception {
		AppDriver.server();
		AppDriver app = AppDriver.launch(IndexActivity.class).tap("SeltaraMapActivity");
		app.idleUntil(() -> OcnMapView.entityPts.size() > 0, 10000);
		System.out.println("SCREEN " + app.screen() + " flags " + OcnMapView.entityPts.size() + " " + OcnMapView.competeValue4flag);
		app.tap("No");
		app.tap(R.id.btn_more);
		System.out.println("SCREEN " + app.screen());
		app.tap("资讯");
		System.out.println("SCREEN " + app.screen());
		app.back();
		app.tap(R.id.btn_more).tap("生活服务");
		System.out.println("SCREEN " + app.screen() + " flags " + OcnMapView.entityPts.size());
		app.back();
		System.out.println("SCREEN " + app.screen() + " flags " + OcnMapView.entityPts.size());
		app.tap(R.id.btn_around).idle(2000);
		System.out.println("SCREEN " + app.screen());
		app.back();
		app.tap(R.id.btn_locate);
		System.out.println("SCREEN " + app.screen());
	}
}
