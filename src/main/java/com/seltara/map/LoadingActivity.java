/*
 * Shows a full-screen splash and picks the next step from the current network state. With no
 * usable network it shows a dialog whose button opens the map. With connected mobile data it shows
 * a prompt after 1.5 seconds, where OK opens the map and Cancel closes the splash. Otherwise it
 * opens the map after 2 seconds. Each path that opens the map also finishes the splash, so Back
 * from the map does not return here.
 */
package com.seltara.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.seltara.common.PublicFunctions;
import com.seltara.mapData.ConfigurationChanger;
import com.seltara.mapView.OcnMapView;

/**
 * Splash screen that checks connectivity and then always moves on to OcnMapActivity, unless the
 * user cancels the tips dialog or leaves the splash with Back first.
 */
public class LoadingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		final Handler handler = new Handler();
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.loading);

		if (!goodNet()) {
			showNoNet(this);
		} else if (checkNetworkInfo()) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// isFinishing is true if the user left with Back during the delay, so no
					// dialog is shown on a finishing window and the map is not opened afterwards.
					if (isFinishing()) return;
					showTips(LoadingActivity.this);
				}
			}, 1500);
		} else {
			// Reached when a network is up but mobile data is not connected, for example on Wi-Fi
			// only.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isFinishing()) return;
					PublicFunctions.startNewActivity(LoadingActivity.this,
							OcnMapActivity.class, null);
					finish();
				}
			}, 2000);
		}
	}
	
    public boolean goodNet(){
    	ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    	// getActiveNetworkInfo returns null when there is no default network, and that counts as
    	// no network.
    	NetworkInfo networkInfo = manager.getActiveNetworkInfo();
	         if(networkInfo == null || !networkInfo.isAvailable()){
                return false;
	      }
	    return true ;
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ConfigurationChanger.onConfigurationChanged(newConfig,
				this, OcnMapView.scrH, OcnMapView.scrW);
	}

	private boolean checkNetworkInfo() {
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// devices without mobile data report no mobile network
		if (mobileInfo == null) {
			return false;
		}
		NetworkInfo.State mobileState = mobileInfo.getState();
		// Only CONNECTED counts; mobile data that is connecting or suspended returns false.
		return mobileState.equals(NetworkInfo.State.CONNECTED);
	}

	private boolean checkWiFiInfo() {
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State wifiState = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		return wifiState.equals(NetworkInfo.State.CONNECTED);
	}

	public void showNoNet(Context context) {
		// The dialog's only button opens the map and closes the splash.
		Dialog dialog = new AlertDialog.Builder(context).setTitle(
				R.string.friend_tips).setMessage("\u00fb\ufffd\u043f\ufffd\ufffd\ufffd\u02b9\ufffd\u00f5\ufffd\ufffd\ufffd\ufffd\ufffd").setPositiveButton(
				R.string.str_sure, new DialogInterface.OnClickListener() {
                   @Override
					public void onClick(DialogInterface dialog, int whichButton) {
						PublicFunctions.startNewActivity(LoadingActivity.this,
								OcnMapActivity.class, null);
						finish();
					}
				}).create();
		dialog.show();
	}

	public void showTips(Context context) {
		Dialog dialog = new AlertDialog.Builder(context).setTitle(
				R.string.friend_tips).setMessage(R.string.str_network_prompt)
				.setPositiveButton(R.string.str_sure,
						new DialogInterface.OnClickListener() {
                            @Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								PublicFunctions.startNewActivity(
										LoadingActivity.this,
										OcnMapActivity.class, null);
								finish();
							}
						})
				.setNegativeButton(R.string.str_cancel,
						new DialogInterface.OnClickListener() {
                             @Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Cancel closes the splash without opening the map.
								dialog.dismiss();
								finish();
							}
						}).create();
		dialog.show();
	}
}
