/*
 * Process-wide static flags and a view reference: isUpdateShow and isGPSAlertShow start true,
 * isGPSAvailable starts false, and the current OcnMapView is null until setCurMapView is called.
 * Each getter returns the last value set, with no locking.
 */
package com.seltara.mapData;

import com.seltara.mapView.OcnMapView;

public class OcnMapAppData {
    private static boolean isUpdateShow = true;
    private static boolean isGPSAvailable = false;
    private static boolean isGPSAlertShow = true;
    private static OcnMapView mapView = null;
	
    public static void setUpdateShow(boolean state) {
		isUpdateShow = state;
	}
	
	public static boolean isUpdateShow() {
		return isUpdateShow;
	}
	
	public static void setGPSAvailable(boolean state) {
		isGPSAvailable = state;
	}
	
	public static boolean isGPSAvailable() {
		return isGPSAvailable;
	}
	
	public static void setGPSAlertShow(boolean state) {
		isGPSAlertShow = state;
	}
	
	public static boolean isGPSAlertShow() {
		return isGPSAlertShow;
	}
	
	public static void setCurMapView(OcnMapView mapView1) {
		mapView = mapView1;
	}
	
	public static OcnMapView getCurMapView() {
		return mapView;
	}
}
