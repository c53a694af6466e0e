/*
 * Runs the life-service map screen: it builds the map view, the network, data and cache helpers,
 * and routes every button click through one listener. Server replies for version checks and for
 * saving the device id arrive at MapResponse. Successful replies go as messages to MapHandler,
 * which updates the screen on the thread that created it. Cache clearing goes from the options
 * menu through two dialogs to handler messages; each clear runs on a worker thread, which posts a
 * success message back. The static OcnMapView flags change with the lifecycle: set false on create
 * and restart, true on destroy.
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

public class ShengHuoFuWu extends Activity
{
	// 变量-------------------------------------------------------------------------
	private MapHandler mapHandler = null; // 此Activity的Handler句柄
	/**
	 * One listener object serves every request sent from this screen; it tells replies apart by
	 * request id.
	 */
	private MapResponse mapResponse = null; // 网络请求类的服务器响应接口
	private OcnMapNet mapNet = null; // 提供和服务器交互的接口
	private OcnMapData mapData = null; // 服务器返回的数据的中间暂存
	private OcnMapCache mapCache = null; // 缓存类的接口，用于管理本地文件
	private ProgressDialog progressDialog = null; // 请求结果进度条显示
	private String versionId = null; // 程序版本号，从资源文件中读取
	private MapPic mapPic;
	private OcnMapJs mapJs;

	private OcnMapView ocnMapView = null; // 生活服务地图控件

	// 控件声明
	private EditText etSearch = null;
	private Button btnSearch = null;
	private Button btnAround = null;
	private Button btnBus = null;
	private Button btnLocate = null;
	private Button btnZoomOut = null; // 缩小按钮
	private Button btnZoomIn = null; // 放大按钮

	private MapListener mapListener = null; // 控件的事件监听

	// 定位类相关变量
	private GpsLocation gpsLoc; // 用于启动定位并得到结果
	/**
	 * Changed only through setLng and setLat; getLocation uses its own local variables and does
	 * not read these fields.
	 */
	private String lng; // 经度
	private String lat; // 纬度

	private SettingManager setting = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sheng_huo_fu_wu);

		// Set to false here and again in onRestart; onDestroy sets it back to true.
		OcnMapView.setFlags(false);
		// 返回键，关闭此页面
		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		// init must run before setupView, because setupView uses mapNet, mapListener and setting,
		// which init creates.
		init();
		setupView();
	}

	private void init()
	{
		// 地图控件初始化
		etSearch = (EditText) findViewById(R.id.et_search);
		btnAround = (Button) findViewById(R.id.btn_around);
		btnBus = (Button) findViewById(R.id.btn_bus);
		btnLocate = (Button) findViewById(R.id.btn_locate);
		btnZoomOut = (Button) findViewById(R.id.btn_zoom_out);
		btnZoomIn = (Button) findViewById(R.id.btn_zoom_in);

		ocnMapView = (OcnMapView) findViewById(R.id.map_view);
		mapPic = new MapPic();
		mapJs = new OcnMapJs();

		OcnMapAppData.setCurMapView(ocnMapView);

		mapHandler = new MapHandler();
		mapResponse = new MapResponse();
		mapNet = OcnMapNet.getInstance(this);
		mapData = OcnMapData.getInstance();

		mapListener = new MapListener();
		setting = SettingManager.getInstance(getApplication());
		mapCache = new OcnMapCache(this);
	}

	private void setupView()
	{
		// 检测版本更新
		if (OcnMapAppData.isUpdateShow())
		{
			versionId = PublicFunctions.getStringFromResources(this, R.string.str_version_id);
			mapNet.sendReqAutoCheckVersion(versionId, mapResponse);
		}

		// 控件的事件监听
		etSearch.setOnClickListener(mapListener);
		btnLocate.setOnClickListener(mapListener);
		btnAround.setOnClickListener(mapListener);
		btnBus.setOnClickListener(mapListener);

		btnZoomOut.setOnClickListener(mapListener);
		btnZoomIn.setOnClickListener(mapListener);

		// The device id is sent until a successful reply makes the handler record the saved state;
		// a failed send leaves the flag false, so the next creation tries again.
		if (!setting.getSaveDeviceIdStat())
		{
			sendDeviceId();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{ 
		super.onConfigurationChanged(newConfig); 
		// Screen height and width are passed from OcnMapView's static fields, in that order.
		ConfigurationChanger.onConfigurationChanged(newConfig, this, OcnMapView.scrH, OcnMapView.scrW);
		
	}

	private void sendDeviceId()
	{
		TelephonyManager tm = (TelephonyManager) getSystemService(Activity.TELEPHONY_SERVICE);
		// getDeviceId can return null, for example on a device without telephony; then no request
		// is sent.
		String deviceId = tm.getDeviceId();
		if (deviceId != null)
		{
			mapNet.sendReqSaveDeviceId(deviceId, mapResponse);
		}
	}

	// 实现右上角按钮的菜单,这里Menu为菜单对象
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// MenuInflater 用来加载R.menu中声明的菜单
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.change_city_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// 下面是menu菜单中的功能item的事件处理
		int itemId = item.getItemId();
		if (itemId == R.id.menu_change_city)
		{
			PublicFunctions.startNewActivity(this, ChangeCityActivity.class, null);
		}
		else if (itemId == R.id.menu_feedback)
		{
			PublicFunctions.startNewActivity(this, FeedBackActivity.class, null);
		}
		else if (itemId == R.id.menu_about)
		{
			PublicFunctions.startNewActivity(this, AboutActivity.class, null);
		}
		else if (itemId == R.id.menu_check_version)
		{
			// The manual check opens a progress dialog; the handler closes it on success and
			// MapResponse closes it on failure.
			versionId = PublicFunctions.getStringFromResources(this, R.string.str_version_id);
			mapNet.sendReqCheckVersion(versionId, mapResponse);
			progressDialog = PublicFunctions.creatProgressDialog(this, null, R.string.str_loading, true, true, progressDialog);
			progressDialog.show();
		}
		else if (itemId == R.id.menu_clear_cache)
		{
			// The position the user picks is passed on, and it decides what the confirm step
			// clears.
			String[] clearCacheItems = this.getResources().getStringArray(R.array.clear_cache_item);
			new AlertDialog.Builder(this).setTitle(R.string.str_clear_cache).setItems(clearCacheItems, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int pos)
				{
					ShowClearCacheDilog(pos);
					dialog.dismiss();
				}
			}).show();
		}
		return true;
	}

	/**
	 * Uses the chosen item's text as the argument of the message format string. On confirm,
	 * position 0 clears everything under /OcnMap/ and position 1 clears the current map's cached
	 * tiles; any other position does nothing.
	 */
	private void ShowClearCacheDilog(final int pos)
	{
		String[] clearCacheItems = this.getResources().getStringArray(R.array.clear_cache_item);
		String clearWihch = clearCacheItems[pos];
		String clearCacheMsg = PublicFunctions.getStringFromResources(this, R.string.set_clear_cache_msg);
		clearCacheMsg = String.format(clearCacheMsg, clearWihch);
		new AlertDialog.Builder(this).setTitle(R.string.str_clear_cache).setMessage(clearCacheMsg).setPositiveButton(R.string.str_sure, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// 清除缓存
				if (pos == 0)
				{
					String ocnPath = "/OcnMap/";
					// The work is only queued here; the handler starts the thread that deletes the
					// files.
					Message msg = mapHandler.obtainMessage(MapHandler.CLEAR_ALL, ocnPath);
					mapHandler.sendMessage(msg);
					progressDialog = PublicFunctions.creatProgressDialog(ShengHuoFuWu.this, null, R.string.str_clearing, true, true, progressDialog);
					progressDialog.show();
				}
				else if (pos == 1)
				{
					// The handler does not read msg.obj for this message; it reads the current map
					// id from settings again.
					Message msg = mapHandler.obtainMessage(MapHandler.CLEAR_A_TILE, setting.getCurMapId());
					mapHandler.sendMessage(msg);
					progressDialog = PublicFunctions.creatProgressDialog(ShengHuoFuWu.this, null, R.string.str_clearing, true, true, progressDialog);
					progressDialog.show();
				}
			}
		}).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				return;
			}
		}).create().show();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		OcnMapView.setFlags(false);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Static flag, so OcnMapView can see that this screen has stopped.
		OcnMapView.isMapActivityOnstop = true;
	}

	@Override
	protected void onDestroy()
	{
		// Stops the last location request started by the locate button before the screen is
		// destroyed.
		if (gpsLoc != null) gpsLoc.removeLoc();
		OcnMapView.setFlags(true);
		super.onDestroy();
	}

	/**
	 * The positive button opens the download page in a browser through ACTION_VIEW. The negative
	 * button and a cancel both just dismiss the dialog.
	 */
	public void showUpdateDialog()
	{
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
				case DialogInterface.BUTTON_POSITIVE:
					dialog.dismiss();
					// 打开浏览器下载新版本
					Uri uri = Uri.parse("http://download.example/version.shtml?act=download&plat=ANDROID_MAP");
					Intent downLoadIntent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(downLoadIntent);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					dialog.dismiss();
					break;
				default:
					break;
				}
			}
		};
		Dialog dialog = PublicFunctions.CreatDialog(this, R.string.str_update_tips, R.string.str_update_prompt, PublicFunctions.getStringFromResources(this, R.string.str_yes), PublicFunctions.getStringFromResources(
				this, R.string.str_no), null, true, -1, listener);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}

	public void getLocation()
	{
		// gpsLoc must already exist; the locate click creates it just before calling this method.
		gpsLoc.setLocation();
		String lat = gpsLoc.getLat();
		String lng = gpsLoc.getLng();

		// If either coordinate is still missing, the user only sees a toast and no request is
		// sent.
		if (lat == null || lng == null)
		{
			Toast.makeText(this, R.string.str_cannot_getloc_now, Toast.LENGTH_LONG).show();
		}
		else
		{
			if (ocnMapView == null) { // ocnmapview 为空了
				Log.i("mapViewResponse", " fuck fuck  fuck ..!!!!!   ocnMapView is null!!");
			}else {
				// The reply goes to the map view's own listener, not to this screen's MapResponse,
				// so the map view handles the converted position. Arguments are longitude first,
				// then latitude.
				Interfaces.IServerResponseListener mapViewResponse = ocnMapView.getResponse();
				mapNet.sendReqOcnXY(lng, lat, mapViewResponse);
				Log.i("mapViewResponse", "mapViewResponse getOcnXy");
				Log.i("lng And lat", lng + ":" + lat);
			}
			
		}
	}

	public String getLng()
	{
		return this.lng;
	}

	public void setLng(String lng)
	{
		// Adds a fixed 0.0005 offset and stores the float as text, e.g. "116.3" becomes
		// "116.3005". Float keeps only about seven significant digits, and input that is not a
		// number throws NumberFormatException.
		float float_lng = (float) (Float.valueOf(lng).floatValue() + 0.0005);
		this.lng = String.valueOf(float_lng);
	}

	public String getLat()
	{
		return this.lat;
	}

	public void setLat(String lat)
	{
		// Same offset as setLng, e.g. "39.9" becomes "39.9005".
		float float_lat = (float) (Float.valueOf(lat).floatValue() + 0.0005);
		this.lat = String.valueOf(float_lat);
	}

	// 内部类，此Activity的Handler处理类
	private class MapHandler extends Handler
	{
		/**
		 * These message codes share the switch with the OcnMapConstant request ids, so they must
		 * stay different from them.
		 */
		public static final int CLEAR_ALL = 37;
		public static final int CLEAR_ALL_SUCCESS = 1001;

		public static final int CLEAR_A_TILE = 38;
		public static final int CLEAR_A_TILE_SUCCESS = 1000;

		@Override
		public void handleMessage(Message msg)
		{
			// The handler was created in onCreate on the main thread, so these cases run there and
			// can touch dialogs and toasts.
			switch (msg.what)
			{
			// 手动检查版本更新回复
			case OcnMapConstant.REQ_CHECK_VERSION:
				if (mapData.getUpdateFlag())
				{
					showUpdateDialog();
				}
				else
				{
					Toast.makeText(ShengHuoFuWu.this, R.string.str_is_newest_ver, Toast.LENGTH_LONG).show();
				}
				// The flag is cleared whether or not a newer version was reported.
				OcnMapAppData.setUpdateShow(false);
				if (progressDialog != null)
				{
					progressDialog.cancel();
				}
				break;
			// 自动检查版本更新回复
			case OcnMapConstant.REQ_AUTO_CHECK_VERSION:
				if (mapData.getUpdateFlag())
				{
					showUpdateDialog();
				}
				OcnMapAppData.setUpdateShow(false);
				if (progressDialog != null)
				{
					progressDialog.cancel();
				}
				break;
			// 设备号保存成功
			case OcnMapConstant.REQ_SAVE_DEVICE_ID:
				setting.setSaveDeviceIdStat(true);
				break;
			case CLEAR_ALL:
				// Deleting files runs on a new thread so the screen does not block; the success
				// message is handled back on the handler's thread.
				final String ocnPath = (String) msg.obj;
				new Thread()
				{
					public void run()
					{
						mapCache.removeCachePath(ocnPath);
						mapHandler.sendEmptyMessage(CLEAR_ALL_SUCCESS);
					};
				}.start();
				break;
			case CLEAR_ALL_SUCCESS:
				// Closes the progress dialog that the confirm step opened.
				if (progressDialog != null)
				{
					progressDialog.cancel();
				}
				Toast.makeText(ShengHuoFuWu.this, "\ufffd\ufffd\ufffd\ufffd\ufffd\u022b\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd ", Toast.LENGTH_LONG).show();
				break;
			case CLEAR_A_TILE:
				int curMapId = setting.getCurMapId();
				// For map id 5 this gives "/OcnMap/Cache/picData/5/" and
				// "/OcnMap/Cache/jsData/5/"; both are removed before the success message is
				// posted.
				final String picPath = "/OcnMap/Cache/picData/" + curMapId + "/";
				final String jsPath = "/OcnMap/Cache/jsData/" + curMapId + "/";
				new Thread()
				{
					public void run()
					{
						mapCache.removeCachePath(picPath);
						mapCache.removeCachePath(jsPath);
						mapHandler.sendEmptyMessage(CLEAR_A_TILE_SUCCESS);
					};
				}.start();
				break;
			case CLEAR_A_TILE_SUCCESS:
				if (progressDialog != null)
				{
					progressDialog.cancel();
				}
				Toast.makeText(ShengHuoFuWu.this, "\ufffd\ufffd\ufffd\ufffd\ufffd\u01f0\ufffd\ufffd\ufffd\u043b\ufffd\ufffd\ufffd ", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	// 内部类，服务器请求结果的接口实现
	private class MapResponse implements Interfaces.IServerResponseListener
	{
		@Override
		public void handleResponse(int reqId, boolean result)
		{
			// On success, the request id is sent as the message code so the handler can act on it.
			// On failure, only the manual check reports anything: it closes its dialog and shows
			// the stored error code. Failures of the automatic check and of the device-id save are
			// dropped without a message.
			if (result)
			{
				switch (reqId)
				{
				case OcnMapConstant.REQ_CHECK_VERSION:
					mapHandler.sendEmptyMessage(reqId);
					break;
				case OcnMapConstant.REQ_AUTO_CHECK_VERSION:
					mapHandler.sendEmptyMessage(reqId);
					break;
				case OcnMapConstant.REQ_SAVE_DEVICE_ID:
					mapHandler.sendEmptyMessage(reqId);
					break;
				default:
					break;
				}
			}
			else
			{
				switch (reqId)
				{
				case OcnMapConstant.REQ_CHECK_VERSION:
					if (progressDialog != null)
					{
						progressDialog.cancel();
					}
					int statusCode = mapData.getErrorCode(reqId);
					PublicFunctions.handleErrorMessage(ShengHuoFuWu.this, statusCode);
					break;
				case OcnMapConstant.REQ_AUTO_CHECK_VERSION:
					break;
				case OcnMapConstant.REQ_SAVE_DEVICE_ID:
					break;
				default:
					break;
				}
			}
		}
	}

	// 内部类，控件的事件监听
	private class MapListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// 搜索控件被点击，跳到搜索界面
			if (v.getId() == R.id.et_search)
			{
				SearchDialog searchdialog = new SearchDialog(ShengHuoFuWu.this, R.style.Dialog_Fullscreen);
				// The map's current base point is saved in settings before the search dialog
				// opens; the around-search branch does the same.
				setting.setCurBasePt(ocnMapView.getBasePt());
				searchdialog.show();
			}
			// 周边查询控件被点击，跳到周边界面
			else if (v.getId() == R.id.btn_around)
			{
				setting.setCurBasePt(ocnMapView.getBasePt());
				PublicFunctions.startNewActivity(ShengHuoFuWu.this, AroundSearchActivity.class, null);
			}
			// 公交查询控件被点击，跳到公交界面
			else if (v.getId() == R.id.btn_bus)
			{
				PublicFunctions.startNewActivity(ShengHuoFuWu.this, BusSearchActivity.class, null);
			}
			// 定位控件被点击，自定义生活服务类型的定位方式
			else if (v.getId() == R.id.btn_locate)
			{
				// Any earlier GpsLocation is removed first, so only one is active. setLocation is
				// then called again inside getLocation before the coordinates are read.
				if (gpsLoc != null) gpsLoc.removeLoc();
				gpsLoc = new GpsLocation(ShengHuoFuWu.this);
				gpsLoc.setLocation();
				getLocation();
			}
			// 缩小控件被单击
			else if (v.getId() == R.id.btn_zoom_out)
			{
				ocnMapView.setZoomOut();
			}
			// 放大控件被单击
			else if (v.getId() == R.id.btn_zoom_in)
			{
				ocnMapView.setZoomIn();
			}
		}
	}
}
