/*
 * On a rotation to landscape or portrait, re-reads the activity's screen size into OcnMapView's
 * static width and height, recomputes its tile counts, then rebuilds MapPic and OcnMapJs, whose
 * constructors read those counts, so the three steps must keep that order. Any other orientation
 * does nothing.
 */
package com.seltara.mapData;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.seltara.common.PublicFunctions;
import com.seltara.mapView.OcnMapView;

public class ConfigurationChanger {

	public static void onConfigurationChanged(Configuration newConfig,Activity act,
			 int scrH, int scrW) { 
		     // Tests the activity's current configuration; newConfig itself is not read.
		     if (act.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {  
		         getdisplayFrame(act);       
		         Log.i("scrW", String.valueOf(scrW));
		     } else if (act.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ) {  
		         getdisplayFrame(act);  
		         Log.i("scrW", String.valueOf(scrW));
		     } 
        
	  } 
	
	private static void getdisplayFrame(Context context)
	{
		OcnMapView.scrW = PublicFunctions.getScreenSize((Activity) context, true);
		OcnMapView.scrH = PublicFunctions.getScreenSize((Activity) context, false) - 80;
		OcnMapView.setShowbitMapCount();
		// The tile and hot-spot pools are sized from those counts.
		new MapPic();
		new OcnMapJs();
	}

}
