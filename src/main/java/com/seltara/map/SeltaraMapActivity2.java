/*
 * Main map screen: it wires the map view, the search field and the control buttons to one click
 * listener, runs version checks, and reports the device ID once. Server results come back through
 * MapResponse, which forwards each successful request id to MapHandler as a message whose what
 * equals that id. MapHandler then shows dialogs or toasts, or updates settings, on the UI thread.
 * Cache clearing follows the same path: the handler starts a worker thread, which posts a
 * completion code back to it. init must run before setupView, because setupView uses the listeners
 * and network objects that init creates.
 */
package com.seltara.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.seltara.common.Interfaces;
import com.seltara.common.PublicFunctions;
import com.seltara.common.SettingManager;
import com.seltara.common.UIUtil;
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

public class SeltaraMapActivity2 extends Activity {
	
	/**
	 * Built in init during onCreate, so it is bound to the main looper. Messages posted from
	 * network callbacks or worker threads are therefore handled on the UI thread.
	 */
	private MapHandler mapHandler = null;
	private MapResponse mapResponse = null;
	private OcnMapNet mapNet = null;
	private OcnMapData mapData = null;
	private OcnMapCache mapCache = null;
	// 加载数据，显示过程时，提示正在加载
	private ProgressDialog progressDialog = null;
	
	/**
	 * Read from resources again before each version request, both the automatic one and the menu
	 * one.
	 */
	private String versionId = null;//发送版本更新  
	
	private OcnMapView ocnMapView = null;
	private EditText etSearch = null;
	private Button btnSearch = null;
	private Button btnAround = null;
	private Button btnBus = null;
	private Button btnLocate = null;
	private Button btnZoomOut = null;
	private Button btnZoomIn = null;
	
	private MapListener mapListener = null;
	
	private GpsLocation gpsLoc = null;
	
	private SettingManager setting = null;
	
	private MapPic mapPic;
	private OcnMapJs mapJs;

	private static Thread mThread;
	
	public static boolean isDrawPath = false;
	/**
	 * Static, so every instance of this activity reads the same value through isWait().
	 */
	private static boolean isWait = false;
	public static boolean isGetLocation = false;
	
	private String filePath;
	
	String[] recordPathItems;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//去掉标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);	
		
		// The no-title window feature above must be requested before this call, because Android
		// rejects window features once content has been set.
		setContentView(R.layout.seltara_map);
		
		// Looks up the views and creates the collaborators first, because setupView registers
		// listeners and sends requests through them.
		init();
		
		setupView();
		
		OcnMapView.setFlags(true);
		
	}

	
	private void init() {
		etSearch = (EditText)findViewById(R.id.et_search);
		btnAround = (Button)findViewById(R.id.btn_around);
		btnBus = (Button)findViewById(R.id.btn_bus);		
		btnLocate = (Button)findViewById(R.id.btn_locate);
		btnZoomOut = (Button)findViewById(R.id.btn_zoom_out);
		btnZoomIn = (Button)findViewById(R.id.btn_zoom_in);		
		
		ocnMapView = (OcnMapView) this.findViewById(R.id.map_view);	
		
		mapPic = new MapPic();
		mapJs=new OcnMapJs();
		
		OcnMapAppData.setCurMapView(ocnMapView);
		
		mapHandler = new MapHandler();
		mapResponse = new MapResponse();
		mapNet = OcnMapNet.getInstance(this);
		mapData = OcnMapData.getInstance();
		mapListener = new MapListener();		
		gpsLoc = new GpsLocation(this);
		setting = SettingManager.getInstance(this.getApplication());
		mapCache = new OcnMapCache(this);
		// Worked example: if getSDPath returns "/sdcard", the path becomes
		// "/sdcard/OcnMap/MyPath/", with a trailing slash.
		filePath = mapCache.getSDPath() + "/OcnMap/MyPath/";
		Log.i("openfilePath",filePath );

	}
	public static boolean isWait(){
		return isWait;
		
	}
	
	/**
	 * The automatic version check runs only while isUpdateShow is true. The handler clears that
	 * flag only after a successful result, so a failed check runs again the next time this method
	 * is called.
	 */
	private void setupView() {
		if (OcnMapAppData.isUpdateShow()) {
			versionId = PublicFunctions.getStringFromResources(this, R.string.str_version_id);
			
			mapNet.sendReqAutoCheckVersion(versionId, mapResponse);//自动检查版本更新
		}
		etSearch.setOnClickListener(mapListener);
		btnLocate.setOnClickListener(mapListener);
		btnAround.setOnClickListener(mapListener);
		btnBus.setOnClickListener(mapListener);
		btnZoomOut.setOnClickListener(mapListener);
		btnZoomIn.setOnClickListener(mapListener);
		
		//只在设备ID尚未保存时发送sendDeviceId请求
		if (!setting.getSaveDeviceIdStat()) {
			sendDeviceId();   //发送设备ID
		}	
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		super.onConfigurationChanged(newConfig);
		// Passes the map view's static screen size, height first and then width.
		ConfigurationChanger.onConfigurationChanged(newConfig, this,OcnMapView.scrH,OcnMapView.scrW);
		
	}
	//获取设备ID号并发送请求到服务器
	private void sendDeviceId() {
		// getDeviceId may return null. In that case no request is sent and the saved flag stays
		// false.
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();
	    if (deviceId != null) {
	    	mapNet.sendReqSaveDeviceId(deviceId, mapResponse);
	    }
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater=getMenuInflater();
		inflater.inflate(R.menu.change_city_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, including unknown ones, so the menu event is always
		// consumed.
		int item_id = item.getItemId();
		if (item_id == R.id.menu_change_city) {
			PublicFunctions.startNewActivity(this, ChangeCityActivity.class, null);
		} else if(item_id == R.id.menu_feedback) {
			PublicFunctions.startNewActivity(this, FeedBackActivity.class, null);
		} else if (item_id == R.id.menu_about) {
			PublicFunctions.startNewActivity(this, AboutActivity.class, null);
		} else if(item_id == R.id.menu_check_version) {
			versionId = PublicFunctions.getStringFromResources(this, R.string.str_version_id);			
			// The request is sent first and the progress dialog is shown after it. The dialog is
			// closed by MapHandler on success, or by MapResponse on failure.
			mapNet.sendReqCheckVersion(versionId, mapResponse);//触发版本更新（在菜单之中）
			progressDialog = PublicFunctions.creatProgressDialog(this, null, 
					R.string.str_loading, true, true, progressDialog);
			progressDialog.show();
		} else if (item_id == R.id.menu_clear_cache) {
		
			 // Only the tapped position is passed on; ShowClearCacheDilog loads the same array
			 // again to get the label.
			 final  String [] clearCacheItems =  getResources().getStringArray(R.array.clear_cache_item);						
			 new AlertDialog.Builder(this)  
			 .setTitle(R.string.str_clear_cache)  
		     .setItems(clearCacheItems, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int pos) {
					ShowClearCacheDilog(pos);	
					dialog.dismiss();
				} 
		     }).show();
		}
		
		return true;
	}
	
	/**
	 * Builds the confirmation text by inserting the chosen label into the resource format string.
	 * On confirm, position 0 clears everything under "/OcnMap/" and position 1 clears the current
	 * city. Any other position does nothing.
	 */
	private void ShowClearCacheDilog(final int pos) {
		
		String [] clearCacheItems =  getResources().getStringArray(R.array.clear_cache_item);
		String clearWihch = clearCacheItems[pos];
		String clearCacheMsg = PublicFunctions.getStringFromResources(this, R.string.set_clear_cache_msg);
		clearCacheMsg = String.format(clearCacheMsg, clearWihch);
		
		new AlertDialog.Builder(this)    		                
		.setTitle(R.string.str_clear_cache)
		.setMessage(clearCacheMsg)        		
		.setPositiveButton(R.string.str_sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The handler only starts the work; the dialog shown here stays open until the
				// handler receives completion code 1001.
				if (pos == 0) {
					String ocnPath = "/OcnMap/";
					// 37: 清除全部缓存
					Message msg = mapHandler.obtainMessage(OcnMapConstant.REQ_DELETE_ALL_CACHE, ocnPath);
					mapHandler.sendMessage(msg);
					
					progressDialog = PublicFunctions.creatProgressDialog(SeltaraMapActivity2.this, null, 
							R.string.str_clearing, true, true, progressDialog);
					progressDialog.show();
					
				} else if (pos == 1) {
					// 38: 清除当前城市缓存
					Message msg = mapHandler.obtainMessage(OcnMapConstant.REQ_DELETE_CUR_CITY_CACHE, Integer.valueOf(setting.getCurMapId()));
					mapHandler.sendMessage(msg);
					
					progressDialog = PublicFunctions.creatProgressDialog(SeltaraMapActivity2.this, null, 
							R.string.str_clearing, true, true, progressDialog);
					progressDialog.show();					
				}
			}
		})        		
		.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		})
	    .create()
	    .show();
		
	}
	
	@Override
	protected void onStop() {		
		super.onStop();
		// A static flag on the map view class, so it stays set for every map view after this
		// activity stops.
		OcnMapView.isMapActivityOnstop = true;
		Log.i("OcnMapActivity", "isStop-------------------------------------");
	}

	@Override
	protected void onDestroy() {	
		// Location updates are removed before the superclass tears the activity down.
		gpsLoc.removeLoc();
		super.onDestroy();
		
		Log.i("OcnMapActivity", "isDestroy-------------------------------------");
	}
	
	@SuppressLint("HandlerLeak")
	private class MapHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {			
			switch (msg.what) {
			// The update dialog appears only when the server data flags an update.
			// setUpdateShow(false) prevents another automatic check.
			case OcnMapConstant.REQ_AUTO_CHECK_VERSION: // 自动检查版本结果
				if (mapData.getUpdateFlag()) {
					showUpdateDialog();
				}
				OcnMapAppData.setUpdateShow(false);
				if (progressDialog != null) progressDialog.cancel();
				break;
			case OcnMapConstant.REQ_CHECK_VERSION: // 手动检查版本结果
				if (mapData.getUpdateFlag()) {
					showUpdateDialog();
				} else {
					// Unlike the automatic check, the manual check always gives feedback: either
					// the update dialog or a toast saying the version is current.
					Toast.makeText(SeltaraMapActivity2.this, R.string.str_is_newest_ver, Toast.LENGTH_LONG).show();
				}
				OcnMapAppData.setUpdateShow(false);
				if (progressDialog != null) progressDialog.cancel();
				break;
			case OcnMapConstant.REQ_SAVE_DEVICE_ID: // 设备ID已发送成功
				//记录当前手机设备的ID已经发送
				setting.setSaveDeviceIdStat(true);
				
			    break;  
			 // The map id in msg.obj is ignored; the paths read it again from settings. Worked
			 // example: id 5 gives "/OcnMap/Cache/picData/5/" and "/OcnMap/Cache/jsData/5/". Both
			 // are removed off the UI thread before 1000 is posted.
			 case OcnMapConstant.REQ_DELETE_CUR_CITY_CACHE: { // 清除当前城市缓存
					final String picPath = "/OcnMap/Cache/picData/" + setting.getCurMapId() + "/";
					final String jsPath = "/OcnMap/Cache/jsData/" + setting.getCurMapId() + "/";
					new Thread() {
						public void run() {
							mapCache.removeCachePath(picPath);
							mapCache.removeCachePath(jsPath);
							mapHandler.sendEmptyMessage(1000);
						}
					}.start();
				} 
				break;
			 // Runs on the UI thread after the city cache thread finishes; it closes the clearing
			 // dialog and shows a toast.
			 case 1000: { // 当前城市缓存清除完成
				 
					if (progressDialog != null) progressDialog.cancel();
					Toast.makeText(SeltaraMapActivity2.this, 
							"\ufffd\ufffd\ufffd\ufffd\ufffd\u01f0\ufffd\ufffd\ufffd\u043b\ufffd\ufffd\ufffd ", Toast.LENGTH_LONG).show();
				} 
					break;
			 case OcnMapConstant.REQ_DELETE_ALL_CACHE: { // 清除全部缓存
					// The sender stores a String path in obj, so this cast holds for messages from
					// ShowClearCacheDilog.
					final String ocnPath = (String)msg.obj;
					new Thread() {
						public void run() {
							mapCache.removeCachePath(ocnPath);
							mapHandler.sendEmptyMessage(1001);
						}
					}.start();
				} 
				break;
				 case 1001: { // 全部缓存清除完成
					if (progressDialog != null) progressDialog.cancel();
					Toast.makeText(SeltaraMapActivity2.this, 
							"\ufffd\ufffd\ufffd\ufffd\ufffd\u022b\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd ", Toast.LENGTH_LONG).show();
				} 
					break; 
			
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	
	/**
	 * The positive button starts an ACTION_VIEW intent for the download page, which the system
	 * opens in a matching external app. The negative button and cancelling only dismiss the
	 * dialog.
	 */
	public void showUpdateDialog() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_NEGATIVE:
					dialog.dismiss();
					break;
				case DialogInterface.BUTTON_POSITIVE:
					dialog.dismiss();
					Uri uri = Uri.parse("http://maps.example/version.shtml?act=download&plat=ANDROID_MAP");
					Intent downLoadIntent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(downLoadIntent);
					break;	
				}
			}
		};
		
		Dialog updateDialog = PublicFunctions.CreatDialog(this, R.string.str_update_tips, 
				R.string.str_update_prompt, PublicFunctions.getStringFromResources(this, R.string.str_yes), 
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
	
	private int selectItemId;
	protected PopupWindow popupWindow;
	/**
	 * Inflates the selection layout and wires its four entries. The status bar height is taken
	 * from the top of the visible display frame, and the popup is sized to twice the anchor's
	 * width. The popup is stored in popupWindow so that an entry click can dismiss it.
	 */
	protected View showSelectRegionWindow(View parent) {
		
		LayoutInflater layoutInfalter = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popView = layoutInfalter.inflate(R.layout.select_map, null);
		setRegionButton(popView, R.id.tv_message);
		setRegionButton(popView, R.id.tv_organize);
		setRegionButton(popView, R.id.tv_collect);
		setRegionButton(popView, R.id.tv_serviceforlife);	
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		popupWindow = UIUtil.getPopupWindow(parent, popView, parent.getWidth() * 2, LayoutParams.WRAP_CONTENT, statusBarHeight);
		
		return popView;
	}
	/**
	 * The captured id chooses the target activity. After starting it, the click always dismisses
	 * the popup if one exists.
	 */
	private void setRegionButton(View parent, final int id) {
		parent.findViewById(id).setOnClickListener(new View.OnClickListener() {
							
			@Override
			public void onClick(View view) {
				if (id == R.id.tv_message) {
					Intent intent = new Intent(SeltaraMapActivity2.this,ZiXun.class);				
					startActivity(intent);
				} else if (id == R.id.tv_organize) {
					Intent intent = new Intent(SeltaraMapActivity2.this,ZhaoZuZhi.class);
					startActivity(intent);
				} else if (id == R.id.tv_collect) {
					Intent intent = new Intent(SeltaraMapActivity2.this,ShouCang.class);
					startActivity(intent);
				} else if (id == R.id.tv_serviceforlife) {
					Intent intent = new Intent(SeltaraMapActivity2.this,ShengHuoFuWu.class);
					startActivity(intent);
				}
				
				if (popupWindow != null) {
					popupWindow.dismiss();				
				}
			}
		});		
	}
	
	/**
	 * One instance serves all six views and dispatches on view id. The search field and the locate
	 * button both open the region popup.
	 */
	private class MapListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.et_search) {
				showSelectRegionWindow(etSearch);				
			} else if (v.getId() == R.id.btn_around) {
				PublicFunctions.startNewActivity(SeltaraMapActivity2.this, OrgnaziActivity.class, null);
			} else if (v.getId() == R.id.btn_bus) {
				PublicFunctions.startNewActivity(SeltaraMapActivity2.this, BusSearchActivity.class, null);
			} else if (v.getId() == R.id.btn_locate) {
				showSelectRegionWindow(btnLocate);
			} else if (v.getId() == R.id.btn_zoom_out) {
				ocnMapView.setZoomOut();	
			} else if (v.getId() == R.id.btn_zoom_in) {
				ocnMapView.setZoomIn();	 
			} 
		}
		
	}

	
	/**
	 * On success, the three known ids are forwarded unchanged as message codes, so the handler's
	 * case labels match them. On failure, only the manual check reacts: it closes the dialog and
	 * shows the error mapped from the stored status code. A failed automatic check or device-ID
	 * send leaves its flag unchanged, so it is retried later.
	 */
	private class MapResponse implements Interfaces.IServerResponseListener {

		@Override
		public void handleResponse(int reqId, boolean result) {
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
					if (progressDialog != null) progressDialog.cancel();
					int statusCode = mapData.getErrorCode(reqId);
					PublicFunctions.handleErrorMessage(SeltaraMapActivity2.this, statusCode);
					break;

				default:
					break;
				}
			}
		}
		
	}
	
	/**
	 * Refreshes the fix, then reads both coordinates. Only when both are non-null does it send
	 * them, longitude first, with the map view's own response listener, so the reply goes to the
	 * map view rather than to this activity.
	 */
	public void getLocation(){
		gpsLoc.setLocation();
		String lat = gpsLoc.getLat();
		String lng = gpsLoc.getLng();
		
		if (lat != null && lng != null) {

			if(ocnMapView == null){
				Log.i("mapViewResponse", " fuck fuck  fuck ..!!!!!   ocnMapView is null!!");
			}
			else {
				Interfaces.IServerResponseListener mapViewResponse = ocnMapView.getResponse();
				
				mapNet.sendReqOcnXY(lng, lat, mapViewResponse);
				Log.i("mapViewResponse","mapViewResponse getOcnXy");
				Log.i("lng And lat",lng+":"+lat);
			}
		} 
		else {
			Toast.makeText(SeltaraMapActivity2.this, R.string.str_cannot_getloc_now, Toast.LENGTH_LONG).show();
		}

		
	
	}
	public String getLng(){
		
		return lng;
		
	}
	/**
	 * Parses the string and adds 0.0005 before storing the result as float text. For example,
	 * "30.0" becomes "30.0005". Non-numeric text throws NumberFormatException.
	 */
	public void setLng(String lng){
		float value = Float.valueOf(lng);
		
		this.lng = String.valueOf((float)(value + 0.0005));
		
	}
	
	public String getLat(){
		
		return lat;
		
	}
	/**
	 * Applies the same 0.0005 offset as setLng. For example, "120.0" is stored as "120.0005".
	 */
	public void setLat(String lat){
		float value = Float.valueOf(lat);
		
		this.lat = String.valueOf((float)(value + 0.0005));
		
	}
	
	/**
	 * Both stay null until their setters run, so the getters can return null.
	 */
	private String lng;
	private String lat;
	
	private int i;

}
