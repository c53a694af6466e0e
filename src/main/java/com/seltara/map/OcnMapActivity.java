/*
 * Runs the main map screen. onCreate builds the view, network, data, cache and settings helpers in
 * init, then setupView wires the button clicks and sends the startup requests. MapResponse
 * forwards successful network results to MapHandler as messages. MapHandler then shows the dialogs
 * and toasts and starts cache clearing. Cache clearing removes files on a worker thread, and that
 * thread posts a completion code back to the handler. The progressDialog field is shared by the
 * manual version check and both cache clears, and the handler case for whichever one finishes
 * cancels it.
 */
package com.seltara.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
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
import android.widget.EditText;
import android.widget.Toast;

import com.seltara.common.Interfaces;
import com.seltara.common.PublicFunctions;
import com.seltara.common.SettingManager;
import com.seltara.control.SearchDialog;
import com.seltara.gps.GpsLocation;
import com.seltara.mapData.ConfigurationChanger;
import com.seltara.mapData.MapPic;
import com.seltara.mapData.OcnMapAppData;
import com.seltara.mapData.OcnMapCache;
import com.seltara.mapData.OcnMapConstant;
import com.seltara.mapData.OcnMapData;
import com.seltara.mapData.OcnMapJs;
import com.seltara.mapView.OcnMapView;
import com.seltara.net.OcnMapNet;

public class OcnMapActivity extends Activity {
	private MapHandler mapHandler = null;	// 消息处理器
	private MapResponse mapResponse = null;  // 网络响应处理器
	private OcnMapNet mapNet = null;	// 网络类
	private OcnMapData mapData = null; // 网络数据处理类
	
	private MapPic mapPic;
	private OcnMapJs mapJs;
	private OcnMapCache mapCache = null;// 网络数据缓存类
	/**
	 * Written only by setLat and setLng, which shift the value. getLocation reads coordinates from
	 * gpsLoc into same-named locals and never touches these fields.
	 */
	private String lat;
	private String lng;

	/**
	 * The manual version check and both cache clears share this field. Handler cases cancel it
	 * when their work ends. The null checks cover paths where none was shown, such as the
	 * automatic version check.
	 */
	private ProgressDialog progressDialog = null; // 进度对话框
	private String versionId = null; // 版本ID, 用于向服务端提供自动检测版本
	
	// 控件
	private OcnMapView ocnMapView  = null;
	private EditText etSearch = null;
	private Button btnSearch = null;
	private Button btnAround = null;
	private Button btnBus = null;
	private Button btnLocate = null;
	private Button btnZoomOut = null;
	private Button btnZoomIn = null;
	
	private MapListener mapListener = null;		// 控件监听类
	/**
	 * Null until the locate button is first pressed. The locate handler and onDestroy both call
	 * removeLoc on it.
	 */
	private GpsLocation gpsLoc = null; // GPS定位类
	
	private SettingManager setting = null; // 设置管理类
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		// init must run first, because setupView uses mapNet, mapResponse, mapListener and
		// setting, which init creates.
		init();	// 初始化
		setupView();  // 设置控件
	}
	/**
	 * 初始化
	 */
	private void init() {
		etSearch = (EditText) findViewById(R.id.et_search);
		btnAround = (Button) findViewById(R.id.btn_around);
		btnBus = (Button) findViewById(R.id.btn_bus);
		btnLocate = (Button) findViewById(R.id.btn_locate);
		btnZoomOut = (Button) findViewById(R.id.btn_zoom_out);
		btnZoomIn = (Button) findViewById(R.id.btn_zoom_in);
		
		ocnMapView = (OcnMapView) findViewById(R.id.map_view);  // 主地图
		mapPic = new MapPic();
		mapJs = new OcnMapJs();
		OcnMapAppData.setCurMapView(ocnMapView);

		// Created on the UI thread during onCreate, so messages posted from worker threads or
		// response callbacks are handled on that thread.
		mapHandler = new MapHandler();  // 消息处理器
		mapResponse = new MapResponse();  // 网络响应处理器
		mapNet = OcnMapNet.getInstance(this);  // 网络类初始化
		mapData = OcnMapData.getInstance();  // 网络数据处理类
		
		mapListener = new MapListener();  // 控件监听类
		setting = SettingManager.getInstance(getApplication()); // 设置管理类初始化
		
		mapCache = new OcnMapCache(this);  // 网络数据缓存
	}
	
	/**
	 * 设置控件
	 */
	private void setupView() {
		// The automatic check runs only while the app-wide flag is set. Both version-check handler
		// cases clear that flag, so a recreated activity does not check again after one check has
		// completed.
		if(OcnMapAppData.isUpdateShow()) {
			versionId = PublicFunctions.getStringFromResources(this, R.string.str_version_id);
			mapNet.sendReqAutoCheckVersion(versionId, mapResponse);
		}
		// 设置监听
		etSearch.setOnClickListener(mapListener);
		btnLocate.setOnClickListener(mapListener);
		btnAround.setOnClickListener(mapListener);
		btnBus.setOnClickListener(mapListener);
		btnZoomOut.setOnClickListener(mapListener);
		btnZoomIn.setOnClickListener(mapListener);
		
		// 如果未发送设备ID, 则发送
		if(!setting.getSaveDeviceIdStat()) {
			sendDeviceId();
		}
	}

	/* 检测屏幕方向变化*/
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Passes the map view's static screen height before its width. SearchActivity makes the
		// same call.
		ConfigurationChanger.onConfigurationChanged(newConfig, this, OcnMapView.scrH, OcnMapView.scrW);
	}

	private void sendDeviceId() {
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// getDeviceId may return null when no ID is available. In that case no request is sent and
		// the saved flag stays false.
		String deviceId = tm.getDeviceId();
		if(deviceId != null) {
			mapNet.sendReqSaveDeviceId(deviceId, mapResponse);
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
		// Every branch, including an unmatched item, ends by returning true, so the menu event is
		// always reported as consumed.
		if (item_id == R.id.menu_change_city) {
			PublicFunctions.startNewActivity(this, ChangeCityActivity.class, null);
		} else if (item_id == R.id.menu_feedback) {
			PublicFunctions.startNewActivity(this, FeedBackActivity.class, null);
		} else if (item_id == R.id.menu_about) {
			PublicFunctions.startNewActivity(this, AboutActivity.class, null);
		} else if(item_id == R.id.menu_check_version) {  // 检查版本
			versionId = PublicFunctions.getStringFromResources(this, R.string.str_version_id);
			mapNet.sendReqCheckVersion(versionId, mapResponse);
			progressDialog = PublicFunctions.creatProgressDialog
						(this, null, R.string.str_loading, true, true, progressDialog);
			// The dialog is closed either by the REQ_CHECK_VERSION handler case on success or by
			// the failure branch in MapResponse.
			progressDialog.show();
		} else if(item_id == R.id.menu_clear_cache) { // 清除缓存
			String clearCacheItems [] = getResources().getStringArray(R.array.clear_cache_item);

			new AlertDialog.Builder(this)
				.setTitle(R.string.str_clear_cache)
				.setItems(clearCacheItems, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int pos) {
						// pos indexes clear_cache_item, the same array ShowClearCacheDilog takes
						// its label from, so the position meanings depend on that array's order.
						ShowClearCacheDilog(pos);
						dialog.dismiss();
					}
				}).show();
		}

		return true;
	}

	private void ShowClearCacheDilog(final int pos) {
		String clearWihch = getResources().getStringArray(R.array.clear_cache_item)[pos];
		String clearCacheMsg = PublicFunctions.getStringFromResources(this, R.string.set_clear_cache_msg);
		// The chosen label is substituted into set_clear_cache_msg, so that resource needs a
		// string placeholder for String.format.
		clearCacheMsg = String.format(clearCacheMsg, clearWihch);
		new AlertDialog.Builder(this)
			.setTitle(R.string.str_clear_cache)
			.setMessage(clearCacheMsg)
			.setPositiveButton(R.string.str_sure,
					new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
								DialogInterface dialog, int which) {
								// Only position 0 (the whole cache root) and position 1 (the
								// current map) do anything. Confirming any other item just closes
								// the dialog.
								if(pos == 0) {
									String ocnPath = "/OcnMap/";
									// 37: 请求清除全部缓存
									Message msg = mapHandler.obtainMessage(OcnMapConstant.REQ_DELETE_ALL_CACHE, ocnPath);
									mapHandler.sendMessage(msg);
									progressDialog = PublicFunctions.creatProgressDialog
											(OcnMapActivity.this, null, R.string.str_clearing, true, true, progressDialog);
									progressDialog.show();
								}else if(pos == 1) {
									// 38: 请求按地图ID清除缓存
									Message msg = mapHandler.obtainMessage(OcnMapConstant.REQ_DELETE_CUR_CITY_CACHE, setting.getCurMapId());
									mapHandler.sendMessage(msg);
									progressDialog = PublicFunctions.creatProgressDialog
											(OcnMapActivity.this, null, R.string.str_clearing, true, true, progressDialog);
									progressDialog.show();
								}
							}
			}).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create().show();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Static flag on OcnMapView, set when this activity stops. Nothing in this class clears
		// it.
		OcnMapView.isMapActivityOnstop = true;
		Log.i("OcnMapActivity", "isStop-------------------------------------");
	}


	@Override
	protected void onDestroy() {
		// gpsLoc stays null until locate has been pressed, hence the check.
		if (gpsLoc != null) gpsLoc.removeLoc();
		super.onDestroy();
		Log.i("OcnMapActivity", "isDestroy-------------------------------------");
	}

	/**
	 * 显示升级对话框
	 */
	@SuppressWarnings("deprecation")
	public void showUpdateDialog() {
		// The positive button opens the download address, mapped through PublicFunctions.onServer,
		// with an ACTION_VIEW intent, so the system chooses which app handles it. The negative
		// button only dismisses.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which) {
				case DialogInterface.BUTTON_POSITIVE:  // 确定按钮
					dialog.dismiss();
					Uri uri = Uri.parse(PublicFunctions.onServer("http://update.example/version.shtml?act=download&plat=ANDROID_MAP"));
					Intent downLoadIntent = new Intent(
							Intent.ACTION_VIEW, uri);
					startActivity(downLoadIntent);
					break;
				case DialogInterface.BUTTON_NEGATIVE:  // 取消按钮
					dialog.dismiss();
				}
			}
		};
		
		Dialog updateDialog = PublicFunctions
				.CreatDialog(this, R.string.str_update_tips,
					R.string.str_update_prompt,
					PublicFunctions.getStringFromResources(this, R.string.str_yes),
					PublicFunctions.getStringFromResources(this, R.string.str_no),
					null, true, -1, listener);
		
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
	
	/**
	 * 消息处理类
	 */
	private class MapHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case OcnMapConstant.REQ_CHECK_VERSION:  // 手动检测版本成功
				// Reads the update flag held by OcnMapData. MapResponse posts this message only
				// after a successful request.
				if(mapData.getUpdateFlag()) {  // 需要更新,则显示更新对话框
					showUpdateDialog();
				} else {
					Toast.makeText(OcnMapActivity.this, R.string.str_is_newest_ver, Toast.LENGTH_LONG).show();
				}
				OcnMapAppData.setUpdateShow(false);
				
				if(progressDialog != null)
					progressDialog.cancel();
				
				break;
				
				// Same as the manual case, except that no toast appears when the version is
				// already current.
				case OcnMapConstant.REQ_AUTO_CHECK_VERSION: // 自动检测版本成功
					if (mapData.getUpdateFlag()) {
						showUpdateDialog();
					}
					OcnMapAppData.setUpdateShow(false);
					if (progressDialog != null)
						progressDialog.cancel();
					break;

				case OcnMapConstant.REQ_SAVE_DEVICE_ID: // 上传ID号成功
					setting.setSaveDeviceIdStat(true);
				break;

			case OcnMapConstant.REQ_DELETE_CUR_CITY_CACHE:  // 请求按地图ID清除缓存
				// Both paths come from the current map ID. For ID 12 they are
				// /OcnMap/Cache/picData/12/ and /OcnMap/Cache/jsData/12/, removed in that order.
				final String picPath = "/OcnMap/Cache/picData/" + setting.getCurMapId() + "/";
				final String jsPath = "/OcnMap/Cache/jsData/" + setting.getCurMapId() + "/";

				// The worker only removes files and posts code 1000. The dialog and toast run when
				// the handler receives that message.
				new Thread() {
					public void run() {
						mapCache.removeCachePath(picPath);
						mapCache.removeCachePath(jsPath);
						mapHandler.sendEmptyMessage(1000);
					}
				}.start();

				break;
			case OcnMapConstant.REQ_DELETE_ALL_CACHE: // 请求清除全部缓存
				final String ocnPath = (String) msg.obj;
				new Thread() {
					public void run() {
						mapCache.removeCachePath(ocnPath);
						mapHandler.sendEmptyMessage(1001);
					}
				}.start();

				break;
			// 1000 and 1001 are completion codes sent only by the worker threads above. They share
			// this switch with the OcnMapConstant request IDs, so those IDs must differ from them.
			case 1000: // 按地图ID清除缓存完毕
				if (progressDialog != null)
					progressDialog.cancel();

				Toast.makeText(OcnMapActivity.this, "\ufffd\ufffd\ufffd\ufffd\ufffd\u01f0\ufffd\ufffd\ufffd\u043b\ufffd\ufffd\ufffd ", Toast.LENGTH_LONG).show();
				break;
			case 1001: // 清除全部缓存完毕
				if (progressDialog != null)
					progressDialog.cancel();

				Toast.makeText(OcnMapActivity.this, "\ufffd\ufffd\ufffd\ufffd\ufffd\u022b\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd ", Toast.LENGTH_LONG).show();
				break;
				default:
						break;
			}
			// Every message, handled or not, is also passed to the base Handler.
			super.handleMessage(msg);
		}
	}
	
	/**
	 * 控件监听类
	 */
	private class MapListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			// The map's base point is saved to settings before the dialog is shown, so it is
			// already current when the dialog opens.
			if(v.getId() == R.id.et_search){ // 搜索框
				SearchDialog searchdialog = new SearchDialog(OcnMapActivity.this, R.style.Dialog_Fullscreen);
				
				// 设置当前地图中心点
				setting.setCurBasePt(ocnMapView.getBasePt());
				
				searchdialog.show();
			}else if(v.getId() == R.id.btn_around){ // 周边
				
				// 设置当前地图中心点
				setting.setCurBasePt(ocnMapView.getBasePt());

				PublicFunctions.startNewActivity(OcnMapActivity.this, AroundSearchActivity.class, null);
				
			}else if(v.getId() == R.id.btn_bus){ // 公交
				PublicFunctions.startNewActivity(OcnMapActivity.this, BusSearchActivity.class, null);
			}
			else if (v.getId() == R.id.btn_locate) { // GPS定位
				// removeLoc is called on any earlier GpsLocation before a new one replaces the
				// reference.
				if (gpsLoc != null) gpsLoc.removeLoc();
				gpsLoc = new GpsLocation(OcnMapActivity.this);
				gpsLoc.setLocation();

				// getLocation calls setLocation again and reads the coordinates at once. If none
				// are ready yet, a toast appears and the user has to press again.
				getLocation();	// gps定位
			}
			else if (v.getId() == R.id.btn_zoom_out) { // 缩放地图
				ocnMapView.setZoomOut();
			}
			else if (v.getId() == R.id.btn_zoom_in) { // 缩放地图
				ocnMapView.setZoomIn();
			}
		}
	}
	
	/**
	 * 网络应答类
	 */
	private class MapResponse implements Interfaces.IServerResponseListener {

		@Override
		public void handleResponse(int reqId, boolean result) {
			// Successes for the three known request IDs are forwarded, using the request ID itself
			// as the message code. Successes for any other ID are ignored.
			if(result) { // 网络请求成功, 发消息至消息处理器处理数据
				switch(reqId) {
				case OcnMapConstant.REQ_CHECK_VERSION:  // 手动检测版本
					mapHandler.sendEmptyMessage(reqId);
					break;
				case OcnMapConstant.REQ_AUTO_CHECK_VERSION:  // 自动检测版本
					mapHandler.sendEmptyMessage(reqId);
					break;

					case OcnMapConstant.REQ_SAVE_DEVICE_ID:  // 发送设备ID
						mapHandler.sendEmptyMessage(reqId);
						break;

				}

			}
			
			else { // 网络请求失败, 关闭进度对话框(若存在)并显示相应提示
				// Only a failed manual check is reported. A failed automatic check or device-ID
				// upload changes nothing, so the upload is retried later.
				switch (reqId) {
					case OcnMapConstant.REQ_CHECK_VERSION:  // 手动检测版本
						if(progressDialog != null)
							progressDialog.cancel();
						int statusCode = mapData.getErrorCode(reqId);
						PublicFunctions.handleErrorMessage(OcnMapActivity.this, statusCode);
						break;
				}
			}
				
		}
	}
	
	/**
	 * 获取定位信息
	 */
	public void getLocation() {
		// Precondition: gpsLoc must be non-null. Its only caller, the locate click, creates it
		// just before calling.
		gpsLoc.setLocation();
		
		String lat = gpsLoc.getLat();
		String lng = gpsLoc.getLng();
		
		if (lat != null && lng != null) {
			if(ocnMapView == null) {
				Log.i("mapViewResponse", " fuck fuck  fuck ..!!!!!   ocnMapView is null!!");
				return;
			}
			Interfaces.IServerResponseListener mapViewResponse = ocnMapView.getResponse();

			// Longitude is passed before latitude. The reply goes to the map view's own listener,
			// not to MapResponse.
			mapNet.sendReqOcnXY(lng, lat, mapViewResponse);
			Log.i("mapViewResponse", "mapViewResponse getOcnXy");
			Log.i("lng And lat", lng + ":" + lat);
			

		} else {
			Toast.makeText(OcnMapActivity.this, R.string.str_cannot_getloc_now, Toast.LENGTH_LONG).show();
			return;
		}

	}

	public String getLng() {
		return this.lng;
	}

	public void setLng(String lng) {
		// Parses the text as a float and adds 0.0005, so "120.0" is stored as "120.0005". Null or
		// non-numeric input makes Float.valueOf throw.
		float f = Float.valueOf(lng);
		this.lng =  String.valueOf((float) (f + 0.0005));
		}

	public String getLat() {
		return this.lat;
	}

	public void setLat(String lat) {
		// Applies the same shift as setLng: "30.0" becomes about "30.0005" after the float
		// conversion.
		float f = Float.valueOf(lat);
		this.lat =  String.valueOf((float) (f + 0.0005));
		}

}
