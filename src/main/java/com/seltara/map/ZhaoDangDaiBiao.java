/*
 * Main map screen that hosts the OcnMapView and sends the toolbar buttons to search, around, bus,
 * locate and zoom actions. The list button fetches the map entries inside the visible area and
 * loads them into OcnMapView's static mark lists. Server requests go through the shared OcnMapNet
 * with MapResponse as the listener. MapResponse only forwards the request id to MapHandler, which
 * does the UI work (update dialog, toasts, saving the device-id flag) on the UI thread, since init
 * creates it from onCreate. Cache clearing is also routed through MapHandler, which deletes files
 * on a worker thread and posts 1000 or 1001 back to close the progress dialog.
 */
package com.seltara.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.seltara.bean.Organize;
import com.seltara.common.AsyncTaskEx;
import com.seltara.common.Interfaces;
import com.seltara.common.PartyData;
import com.seltara.common.PublicFunctions;
import com.seltara.common.SettingManager;
import com.seltara.control.SearchDialog;
import com.seltara.gps.GpsLocation;
import com.seltara.mapData.ConfigurationChanger;
import com.seltara.mapData.EntityMark;
import com.seltara.mapData.MapPic;
import com.seltara.mapData.OcnMapAppData;
import com.seltara.mapData.OcnMapCache;
import com.seltara.mapData.OcnMapConstant;
import com.seltara.mapData.OcnMapData;
import com.seltara.mapData.OcnMapJs;
import com.seltara.mapView.OcnMapView;
import com.seltara.net.OcnMapNet;

import java.util.List;

public class ZhaoDangDaiBiao extends Activity{
	private MapPic mapPic;
	private OcnMapJs mapJs;
	private MapHandler mapHandler = null;
	private MapResponse mapResponse = null;
	private OcnMapNet mapNet = null;
	private OcnMapData mapData = null;
	private OcnMapCache mapCache = null;
	private ProgressDialog progressDialog = null;
	private String versionId = null;
	private OcnMapView ocnMapView = null;
	private Button btnBack = null;
	private Button btnList = null;
	private MapListener mapListener = null;
	/**
	 * Replaced on each locate press after the old instance's removeLoc is called; onDestroy
	 * releases the last one.
	 */
	private GpsLocation gpsLoc = null;
	private String lat;
	private String lng;
	private SettingManager setting = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
		// 屏蔽标题栏 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.zhao_dang_dai_biao);
		
		init();
		setupView();
	}
	
/**
 * Reads the latest fix from gpsLoc, so gpsLoc must already exist, as the locate button ensures.
 * With both coordinates present, the request carries the map view's own listener, so OcnMapView
 * handles the converted position, not MapResponse. Otherwise a toast says no location is available
 * yet.
 */
public void getLocation() {
		
		gpsLoc.setLocation();
		String lat = gpsLoc.getLat();
		String lng = gpsLoc.getLng();
		if (lat != null && lng != null) {
			if (ocnMapView == null) {
				Log.i("mapViewResponse", " fuck fuck  fuck ..!!!!!" + "   ocnMapView is null!!");
				return ;
			}
			Interfaces.IServerResponseListener mapViewResponse = ocnMapView.getResponse();
			mapNet.sendReqOcnXY(lng, lat, mapViewResponse);
			Log.i("mapViewResponse", "mapViewResponse getOcnXy");
			Log.i("lng And lat", lng+":"+lat);
			return;
		} else {
			Toast.makeText(ZhaoDangDaiBiao.this, R.string.str_cannot_getloc_now, Toast.LENGTH_LONG).show();
		    return;
		}
		
	}
	
	private void init() {
		btnBack =  (Button) findViewById(R.id.btn_back);
		btnList =  (Button) findViewById(R.id.btn_list);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ZhaoDangDaiBiao.this.finish();
			}
		});
		btnList.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The area the map shows, in level-1 pixels as the layer server keeps them.
				Point base = ocnMapView.getBasePt();
				// Division binds before the shift, and the shift scales half the screen by
				// 2^(level-1). For example, scrW 480 at level 3 gives 240 << 2 = 960, so the
				// rectangle spans 960 level-1 pixels on each side of the base point.
				int halfW = OcnMapView.scrW / 2 << (OcnMapView.getLevel() - 1), halfH = OcnMapView.scrH / 2 << (OcnMapView.getLevel() - 1);
				getOrganize(base.x - halfW, base.y - halfH, base.x + halfW, base.y + halfH);
			}
		});
		ocnMapView = (OcnMapView) findViewById(R.id.map_view);
		mapPic = new MapPic();
		mapJs = new OcnMapJs();
		OcnMapAppData.setCurMapView(ocnMapView);
		mapHandler = new MapHandler();
		mapResponse = new MapResponse();
		mapNet = OcnMapNet.getInstance(ZhaoDangDaiBiao.this);
		mapData = OcnMapData.getInstance();
		mapListener = new MapListener();
		// All six controls share one MapListener, which branches on the view id.
		for (int id : new int[] { R.id.et_search, R.id.btn_around, R.id.btn_bus, R.id.btn_locate, R.id.btn_zoom_out, R.id.btn_zoom_in }) {
			findViewById(id).setOnClickListener(mapListener);
		}
		// setting must be ready before setupView, which reads the saved device-id flag from it.
		setting = SettingManager.getInstance(this.getApplication());
		mapCache = new OcnMapCache(ZhaoDangDaiBiao.this);
	}
	private void setupView() {
		
		// 检查版本
		if (OcnMapAppData.isUpdateShow()) { 
			versionId = PublicFunctions.getStringFromResources(ZhaoDangDaiBiao.this, R.string.str_version_id);
			// The automatic check runs only while isUpdateShow is true. MapHandler sets it false
			// once either check answers, so later visits skip it until something sets it true
			// again.
			mapNet.sendReqAutoCheckVersion(versionId, mapResponse);
		}
		
		// 发送设备号
		if (!setting.getSaveDeviceIdStat()) {
			sendDeviceId();
		}
	}
	
	@Override 
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ConfigurationChanger.onConfigurationChanged(newConfig, 
				ZhaoDangDaiBiao.this, 
				OcnMapView.scrH, 
				OcnMapView.scrW);
	}
	
	private void sendDeviceId() {
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();
		// getDeviceId may return null; then nothing is sent and the flag stays unset, so the next
		// start retries.
		if (deviceId != null) {
			mapNet.sendReqSaveDeviceId(deviceId, mapResponse);
		}
	}
	private class MapListener implements View.OnClickListener {
		@Override 
		public void onClick(View v) {
			if (v.getId() == R.id.et_search) {
				SearchDialog searchdialog = new SearchDialog(
						ZhaoDangDaiBiao.this, 
						R.style.Dialog_Fullscreen);
				setting.setCurBasePt(ocnMapView.getBasePt());
				searchdialog.show();
			}  else if (v.getId() == R.id.btn_around) {
				// Search and around-search store the current base point first; the bus search does
				// not.
				setting.setCurBasePt(ocnMapView.getBasePt());
				PublicFunctions.startNewActivity(
						ZhaoDangDaiBiao.this, 
						AroundSearchActivity.class, 
						null);
			} else if (v.getId() == R.id.btn_bus) {
				PublicFunctions.startNewActivity(
						ZhaoDangDaiBiao.this, 
						BusSearchActivity.class, 
						null);
			} else if (v.getId() == R.id.btn_locate) {
				// Only one GpsLocation stays active, because the previous one is released before a
				// new one starts.
				if (gpsLoc != null) gpsLoc.removeLoc();
				gpsLoc = new GpsLocation(ZhaoDangDaiBiao.this);
				gpsLoc.setLocation();
				getLocation();
			} else if (v.getId() == R.id.btn_zoom_out) {
				ocnMapView.setZoomOut();
			} else if (v.getId() == R.id.btn_zoom_in) {
				ocnMapView.setZoomIn();
			}
		}
	}
	private class MapHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case OcnMapConstant.REQ_CHECK_VERSION:
				if(mapData.getUpdateFlag()){
					showUpdateDialog();
				} else {
					Toast.makeText(ZhaoDangDaiBiao.this, R.string.str_is_newest_ver, Toast.LENGTH_LONG).show();
				}
				// Both version checks clear isUpdateShow, so setupView will not auto-check again,
				// and both close the progress dialog that the manual check opened.
				OcnMapAppData.setUpdateShow(false);
				if (progressDialog != null) {
					progressDialog.cancel();
				}
				break;
			// The automatic check stays silent when no update exists; only the manual check shows
			// a toast saying this is the newest version.
			case OcnMapConstant.REQ_AUTO_CHECK_VERSION:
				if (mapData.getUpdateFlag()) {
					showUpdateDialog();
				}
				OcnMapAppData.setUpdateShow(false);
				if (progressDialog != null) {
					progressDialog.cancel();
				}
				break;
			case OcnMapConstant.REQ_SAVE_DEVICE_ID:
				setting.setSaveDeviceIdStat(true);
				break;
			case OcnMapConstant.REQ_DELETE_ALL_CACHE:
				// msg.obj carries the path to delete. The deletion runs off the UI thread and then
				// posts 1001 back, so the dialog is closed and the toast shown on the handler's
				// thread.
				String ocnPath = (String) msg.obj;
				new Thread() {
					@Override
					public void run() {
						mapCache.removeCachePath(ocnPath);
						mapHandler.sendEmptyMessage(1001);
					}
				}.start();
				break;
			case OcnMapConstant.REQ_DELETE_CUR_CITY_CACHE:
				// This case ignores msg.obj and rebuilds the picture and script cache paths of the
				// current map id taken from SettingManager.
				final String picPath = "/OcnMap/Cache/picData/" 
					+ setting.getCurMapId() + "/";
				final String jsPath = "/OcnMap/Cache/jsData/" 
					+ setting.getCurMapId() + "/";
				new Thread() {
					@Override
					public void run() {
						mapCache.removeCachePath(picPath);
						mapCache.removeCachePath(jsPath);
						mapHandler.sendEmptyMessage(1000);
					}
				}.start();
				break;
			// 1001 and 1000 come only from the deletion threads above; each one closes the
			// clearing progress dialog and shows a fixed toast.
			case 1001:
				if (progressDialog != null) {
					progressDialog.cancel();
				}
				Toast.makeText(ZhaoDangDaiBiao.this, 
						"\ufffd\ufffd\ufffd\ufffd\ufffd\u022b\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd ", 
						Toast.LENGTH_LONG).show();
				break;
			case 1000:
				if (progressDialog != null) {
					progressDialog.cancel();
				}
				Toast.makeText(ZhaoDangDaiBiao.this, 
						"\ufffd\ufffd\ufffd\ufffd\ufffd\u01f0\ufffd\ufffd\ufffd\u043b\ufffd\ufffd\ufffd ", 
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
	
	private class MapResponse implements Interfaces.IServerResponseListener {
		@Override
		public void handleResponse(int reqId, boolean result) {
			// Only successful answers for the two version checks and the device-id save are
			// forwarded, re-posted through mapHandler so their UI work runs on its thread. A
			// failure is handled only for the manual check: its dialog is closed and the stored
			// error code for that request is shown.
			if (result) {
				switch (reqId) {
				case OcnMapConstant.REQ_AUTO_CHECK_VERSION:
					mapHandler.sendEmptyMessage(reqId);
					break;
				case OcnMapConstant.REQ_CHECK_VERSION:
					mapHandler.sendEmptyMessage(reqId);
					break;
				case OcnMapConstant.REQ_SAVE_DEVICE_ID:
					mapHandler.sendEmptyMessage(reqId);
					break;
				default:
					break;
				}
			} else {
				switch (reqId) {
				case OcnMapConstant.REQ_CHECK_VERSION:
					if (progressDialog != null) {
						progressDialog.cancel();
					}
					int statusCode = mapData.getErrorCode(reqId);
					PublicFunctions.handleErrorMessage(ZhaoDangDaiBiao.this, statusCode);
					break;
				default:
					break;
				}
			}
		}
	}
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) { 
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.change_city_menu, menu);
		return true;
	}
	
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) { 
		int item_id = item.getItemId();
		if (item_id == R.id.menu_change_city) {
			PublicFunctions.startNewActivity(ZhaoDangDaiBiao.this, 
					ChangeCityActivity.class, 
					null);
		} else if (item_id == R.id.menu_feedback) {
			PublicFunctions.startNewActivity(ZhaoDangDaiBiao.this, 
					FeedBackActivity.class, 
					null);
		} else if (item_id == R.id.menu_about) {
			PublicFunctions.startNewActivity(ZhaoDangDaiBiao.this, 
					AboutActivity.class, 
					null);
		} else if (item_id == R.id.menu_check_version) {
			// The request is sent first, then a progress dialog is shown; MapHandler or the
			// failure branch of MapResponse closes it.
			versionId = PublicFunctions.getStringFromResources(ZhaoDangDaiBiao.this, R.string.str_version_id);
			mapNet.sendReqCheckVersion(versionId, mapResponse);
			progressDialog = PublicFunctions.creatProgressDialog(ZhaoDangDaiBiao.this, 
					null, 
					R.string.str_loading, 
					true, 
					true, 
					progressDialog);
			progressDialog.show();
		} else if (item_id == R.id.menu_clear_cache) {
			// Tapping an item closes this list and opens a confirm dialog for that position.
			String[] clearCacheItems = getResources().getStringArray(R.array.clear_cache_item);
			new AlertDialog.Builder(ZhaoDangDaiBiao.this)
				.setTitle(R.string.str_clear_cache)
				.setItems(clearCacheItems, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int pos) {
						ShowClearCacheDilog(pos);
						dialog.dismiss();
					}
				})
				.show();
		}
		
		// true is returned for every item, whether handled or not.
		return true;
	}
	
	private void ShowClearCacheDilog(final int pos) {
		// pos indexes the same clear_cache_item array that the list dialog showed, and that item's
		// text is substituted into the confirm message's format string.
		String clearWihch = getResources().getStringArray(R.array.clear_cache_item)[pos];
		String clearCacheMsg = PublicFunctions.getStringFromResources(
				ZhaoDangDaiBiao.this, 
				R.string.set_clear_cache_msg);
		clearCacheMsg = String.format(clearCacheMsg, clearWihch);
		new AlertDialog.Builder(ZhaoDangDaiBiao.this)
		.setTitle(R.string.str_clear_cache)
		.setMessage(clearCacheMsg)
		.setPositiveButton(R.string.str_sure,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Position 0 clears the whole /OcnMap/ tree and position 1 only the current
					// map's caches; other positions do nothing. The handler runs on this same
					// thread, so the queued message is processed only after this click returns,
					// and the progress dialog is already showing when deletion starts.
					if (pos == 0) {
						// 清除 /OcnMap/ 目录下的缓存
						String ocnPath = "/OcnMap/";
						Message msg = mapHandler.obtainMessage(
								37, 
								ocnPath);
						mapHandler.sendMessage(msg);
						progressDialog = PublicFunctions.creatProgressDialog(
								ZhaoDangDaiBiao.this,
								null, 
								R.string.str_clearing, 
								true, 
								true, 
								progressDialog);
						progressDialog.show();
					} else if (pos == 1) {
						// 清除当前地图的图片和脚本缓存
						Message msg = mapHandler.obtainMessage(
								38,
								setting.getCurMapId());
						mapHandler.sendMessage(msg);
						progressDialog = PublicFunctions.creatProgressDialog(
								ZhaoDangDaiBiao.this,
								null, 
								R.string.str_clearing, 
								true, 
								true, 
								progressDialog);
						progressDialog.show();
					}
				}
			})
			.setNegativeButton(R.string.str_cancel,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					return;
				}
			}).create().show();
	}
	@Override
	protected void onStart() {
		super.onStart();
		OcnMapView.setFlags(true);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		OcnMapView.isMapActivityOnstop = true;
	}
	
	@Override
	protected void onDestroy() {
		// Releases the GPS location before the activity goes away, the same release that each new
		// locate press performs.
		if (gpsLoc != null) gpsLoc.removeLoc();
		super.onDestroy();
		Log.i("OcnMapActivity", "isDestroy-------------------------------------");
	}
	
	public void showUpdateDialog() { 
		final DialogInterface.OnClickListener listener = 
				new DialogInterface.OnClickListener() {
			// Yes dismisses the dialog and opens the download page through ACTION_VIEW; No only
			// dismisses it.
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case AlertDialog.BUTTON_POSITIVE:
					dialog.dismiss();
					Uri uri = Uri.parse("http://update.example/version.shtml?act=download&plat=ANDROID_MAP");
					Intent downLoadIntent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(downLoadIntent);
					break;
				case AlertDialog.BUTTON_NEGATIVE:
					dialog.dismiss();
					break;
				default:
					break;
				}
			}
		};
		Dialog updateDialog = PublicFunctions.CreatDialog(ZhaoDangDaiBiao.this, 
				R.string.str_update_tips, 
				R.string.str_update_prompt,
				PublicFunctions.getStringFromResources(
						ZhaoDangDaiBiao.this, R.string.str_yes), 
				PublicFunctions.getStringFromResources(
						ZhaoDangDaiBiao.this, R.string.str_no), 
				null, 
				true, 
				-1, 
				listener);
		updateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		updateDialog.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	public String getLng() {
		return lng;
	}
	

	/**
	 * Parses the text and stores it shifted by 0.0005 as float text, so "116.3" becomes about
	 * "116.3005". Float.valueOf throws NumberFormatException for non-numeric text and
	 * NullPointerException for null.
	 */
	public void setLng(String lng) {
		float value = Float.valueOf(lng);
		this.lng =String.valueOf((float) (value + 0.0005));
	}

	public String getLat() {
		return lat;
	}

	/**
	 * Applies the same 0.0005 shift as setLng.
	 */
	public void setLat(String lat) {
		float value = Float.valueOf(lat);
		this.lat = String.valueOf((float) (value + 0.0005));
	}
	
	/**
	 * Fetches the entries in the given rectangle in the background. The static entityPts list (and
	 * the flags' values beside it) is then replaced on the UI thread.
	 */
	private void getOrganize(int left, int top, int right, int bottom) {

		new AsyncTaskEx<Void, Void, List<Organize>>(this) {

			@Override
			protected List<Organize> doInBackground(Void... params) throws Exception {
				return PartyData.getList(left, top, right, bottom);
				
			}

			@Override
			protected void onPostExecute(List<Organize> organizes) {
				// Both lists are cleared and refilled together in the same order, so
				// competeValue4flag element i belongs to entityPts element i. Holding the
				// entityPts lock across both keeps other code that locks it from seeing them
				// half-filled.
				synchronized (OcnMapView.entityPts) {
					OcnMapView.entityPts.clear();
					OcnMapView.competeValue4flag.clear();
					for (Organize organize : organizes) {
						final EntityMark entityMark = new EntityMark();
						entityMark.id = organize.getId();
						entityMark.name = organize.getName();
						entityMark.x = organize.getX();
						entityMark.y = organize.getY();
						OcnMapView.entityPts.add(entityMark);
						OcnMapView.competeValue4flag.add(organize.getCompeteValue());
					}
				}
			}
		}.execute();
	}
	
}
