/*
 * Runs the main map screen: it wires the map view, the search field and the toolbar buttons,
 * answers the options menu, and runs the version check, the device-id upload and cache clearing.
 * Network requests go out through OcnMapNet with mapResponse as the callback, and successful
 * results are re-posted as empty messages to mapHandler, which updates dialogs, toasts and
 * settings. Cache deletion runs on a background thread and reports back to mapHandler with code
 * 1000 or 1001. progressDialog is shared by the menu, the clear-cache dialog and both callback
 * classes, which cancel it when work ends.
 */
package com.seltara.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.seltara.common.Interfaces;
import com.seltara.common.PublicFunctions;
import com.seltara.common.SettingManager;
import com.seltara.common.UIUtil;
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

public class SeltaraMapActivity extends Activity {

	/**
	 * Created in init on the UI thread, so its messages are handled on that thread; background
	 * work posts here to reach the UI.
	 */
	private MapHandler mapHandler = null;
	private MapResponse mapResponse = null; 
	private OcnMapNet mapNet = null;
	private OcnMapData mapData = null;
	private OcnMapCache mapCache = null;
	private ProgressDialog progressDialog = null; 
	/**
	 * Read from resources each time a version check is sent, and passed to the server as the
	 * current version.
	 */
	private String versionId = null;	// 版本号
	private OcnMapView ocnMapView = null;
	
	private EditText etSearch = null;
	private Button btnSearch = null;
	private Button btnAround = null;
	private Button btnLocate = null;
	private Button btnMore = null;
	private Button btnZoomOut = null;
	private Button btnZoomIn = null;
	private MapPic mapPic;
	private OcnMapJs mapJs;
	private MapListener mapListener = null;	//Button监听
	
	/**
	 * Null until the locate button is first pressed; each press replaces it, and onDestroy
	 * releases the last one.
	 */
	private GpsLocation gpsLoc = null;
	
	private SettingManager setting = null;
	/**
	 * These two fields are written only through setLat and setLng; getLocation uses its own local
	 * variables of the same names.
	 */
	private String lat;
    private String lng;

	public void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
	   this.requestWindowFeature(Window.FEATURE_NO_TITLE);
       setContentView(R.layout.seltara_map);
       // init must run before setupView, because setupView uses the listener, the network object
       // and the settings that init creates.
       init();
	   setupView();
	}	

	private void init()
	{
	   etSearch = (EditText)findViewById(R.id.et_search);
	   btnAround = (Button)findViewById(R.id.btn_around);
	   btnLocate = (Button)findViewById(R.id.btn_locate);
	   btnMore = (Button)findViewById(R.id.btn_more);
	   btnZoomOut = (Button)findViewById(R.id.btn_zoom_out);
	   btnZoomIn = (Button)findViewById(R.id.btn_zoom_in);
	   ocnMapView = (OcnMapView)findViewById(R.id.map_view);
	   mapPic = new MapPic();
	   mapJs = new OcnMapJs();
	   // Publishes this map view through the shared app data.
	   OcnMapAppData.setCurMapView(ocnMapView);
	   mapHandler = new MapHandler();
	   mapResponse = new MapResponse();
	   mapNet = OcnMapNet.getInstance(this);
	   mapData = OcnMapData.getInstance();
	   mapListener = new MapListener();
	   setting = SettingManager.getInstance(getApplication());
	   mapCache = new OcnMapCache(this);
	  
	}
	/**
	 * Sends the automatic version check only while the update flag is set (the handler clears it
	 * after a check), registers the click listener, and uploads the device id until the server has
	 * confirmed it once.
	 */
	private void setupView()
	{
		// 软件是否需要升级的检查
		if(OcnMapAppData.isUpdateShow())
		{
			versionId = PublicFunctions.getStringFromResources(
				this, R.string.str_version_id);
			mapNet.sendReqAutoCheckVersion(versionId, mapResponse);
		}
		etSearch.setOnClickListener(mapListener);
		btnMore.setOnClickListener(mapListener);
		btnAround.setOnClickListener(mapListener);
		btnLocate.setOnClickListener(mapListener);
		btnZoomOut.setOnClickListener(mapListener);
		btnZoomIn.setOnClickListener(mapListener);
		// 发送用户deviceId给服务器
		if(!setting.getSaveDeviceIdStat())
		{
			sendDeviceId();
		}
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Hands the new configuration to ConfigurationChanger along with the map view's static
		// screen height and width.
		ConfigurationChanger.onConfigurationChanged(newConfig,this,OcnMapView.scrH,OcnMapView.scrW);		
	}
	
	/**
	 * 获取手机的DeviceId并发送给服务器保存
	 */
	private void sendDeviceId()
	{
		TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		// May be null, for example on a device without telephony; in that case nothing is sent and
		// the upload is tried again on the next setupView, because the saved flag stays false.
		String deviceId = tm.getDeviceId();
		if(deviceId != null)
		{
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
    public boolean onOptionsItemSelected(MenuItem item) 
    {	
    	// Returns true for every item, including ids that match no branch.
    	int item_id = item.getItemId();
    	// Change City
    	if (item_id == R.id.menu_change_city)
    	{
    		PublicFunctions.startNewActivity(this, ChangeCityActivity.class, null);
    	}
		// 问题反馈
		else if (item_id == R.id.menu_feedback)
    	{
    		PublicFunctions.startNewActivity(this, FeedBackActivity.class, null);
    	}
		// 关于软件
		else if (item_id == R.id.menu_about)
    	{
    		PublicFunctions.startNewActivity(this, AboutActivity.class, null);
    	}
		else if (item_id == R.id.menu_check_version)
		{
			versionId = PublicFunctions.getStringFromResources(
					this, R.string.str_version_id);
			mapNet.sendReqCheckVersion(versionId, mapResponse);
			// The progress dialog stays up until the handler or the failure branch of MapResponse
			// cancels it.
			progressDialog = PublicFunctions.creatProgressDialog(this, null, 
					R.string.str_loading, true, true, progressDialog);
			progressDialog.show();
		}
		else if (item_id == R.id.menu_clear_cache)
		{
			// 弹出dialog选项 
			final String []clearCacheItems = getResources().
							getStringArray(R.array.clear_cache_item);
			
			new AlertDialog.Builder(this)    
			               .setTitle(R.string.str_clear_cache)  
			               .setItems(clearCacheItems, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int pos) {  
										// pos is the index of the tapped entry in
										// clear_cache_item, and the confirmation dialog uses the
										// same index.
										ShowClearCacheDilog(pos);
									    dialog.dismiss();  
										                } 
									}).show();  

		}
    	return true;
    }
	
	// 显示清除缓存提示Dialog
	private void ShowClearCacheDilog(final int pos)
	{
		final String []clearCacheItems = getResources().
							getStringArray(R.array.clear_cache_item);
		// The chosen entry's text is put into the confirmation message through String.format, so
		// set_clear_cache_msg must hold one format specifier for it.
		String clearWihch = clearCacheItems[pos];
		String clearCacheMsg = PublicFunctions.getStringFromResources(
						 this, R.string.set_clear_cache_msg);
		clearCacheMsg = String.format(clearCacheMsg, clearWihch);
		
		new AlertDialog.Builder(this)    
               .setTitle(R.string.str_clear_cache)  
               .setMessage(clearCacheMsg)  
               .setPositiveButton(R.string.str_sure, 
					new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							// Index 0 clears the whole cache folder and index 1 clears only the
							// current map's id; any other index does nothing when confirmed.
							if (pos == 0)
							{
								// 清除全部缓存
								String ocnPath = "/OcnMap/";
								// The path travels in msg.obj to the handler.
								Message msg = mapHandler.obtainMessage(
										37, ocnPath);
								mapHandler.sendMessage(msg);
								progressDialog = PublicFunctions.creatProgressDialog
										(SeltaraMapActivity.this, null, R.string.str_clearing,
										 true, true, progressDialog);
								progressDialog.show();
							}
							else if (pos == 1)
							{
								// 清除当前地图缓存
								Message msg = mapHandler.obtainMessage(
										38, 
										Integer.valueOf(setting.getCurMapId()));
								mapHandler.sendMessage(msg);
								progressDialog = PublicFunctions.creatProgressDialog
										(SeltaraMapActivity.this, null, R.string.str_clearing,
										 true, true, progressDialog);
								progressDialog.show();
							}
						}

           }).setNegativeButton(R.string.str_cancel, 
			   					new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
																	int which) {}  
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
		// Sets the map view's static stop flag when this screen stops.
		OcnMapView.isMapActivityOnstop = true;
	}

	@Override
	protected void onDestroy() {
		// Releases the GPS helper created by the locate button, if one was ever made.
		if (gpsLoc != null) gpsLoc.removeLoc();
		OcnMapView.setFlags(true);
		super.onDestroy();
	}

	/**
	 * 显示升级Dialog
	 *
	 */
	public void showUpdateDialog()
	{
		// Yes opens the download page in a browser through ACTION_VIEW; No only closes the dialog.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				switch(which)
				{
				case DialogInterface.BUTTON_POSITIVE:
					// 打开下载页面
					dialog.dismiss();
					Uri uri = Uri.parse("http://updates.example/version.shtml?act=download&plat=ANDROID_MAP");
					Intent downLoadIntent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(downLoadIntent);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					dialog.dismiss();
					break;
				}
			}
		};
		Dialog d = PublicFunctions.CreatDialog(this, R.string.str_update_tips, 
					R.string.str_update_prompt, 
					PublicFunctions.getStringFromResources(this, R.string.str_yes), 
					PublicFunctions.getStringFromResources(this, R.string.str_no), 
					null, true, -1, listener);
		// Back or an outside tap also just closes the dialog.
		d.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
				dialog.dismiss();
			}
		});
		d.show();
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**消息类*/
	private class MapHandler extends Handler
	{
		public void handleMessage(Message msg)
		{
			final String ocnPath;
			final String picPath,jsPath;
			// Delete cases start a worker thread and return at once; the thread posts 1000
			// (current map) or 1001 (all) when removal ends, and those cases cancel the progress
			// dialog and show a toast on the UI thread.
			switch (msg.what)
			{
				// 清除全部缓存
				case OcnMapConstant.REQ_DELETE_ALL_CACHE:
					
					ocnPath = (String)msg.obj;
					new Thread(){
						public void run()
						{
							mapCache.removeCachePath(ocnPath);
							mapHandler.sendEmptyMessage(1001);
						}
					}.start();
					
					break;
					
				// 清除当前地图缓存
				case OcnMapConstant.REQ_DELETE_CUR_CITY_CACHE:

					
					// The current map's pictures and scripts live in separate folders keyed by map
					// id; for id 12 the paths are /OcnMap/Cache/picData/12/ and
					// /OcnMap/Cache/jsData/12/.
					picPath = "/OcnMap/Cache/picData/" 
						+ setting.getCurMapId() + "/";
					jsPath = "/OcnMap/Cache/jsData/" 
						+ setting.getCurMapId() + "/";
					
					new Thread(){
						public void run()
						{
							mapCache.removeCachePath(picPath);
							mapCache.removeCachePath(jsPath);
							mapHandler.sendEmptyMessage(1000);
						}
					}.start();
					
					break;
					
				// 当前地图缓存清除完成
				case 1000:
					if(progressDialog != null)
					{
						progressDialog.cancel();
					}
					Toast.makeText(SeltaraMapActivity.this,
							"\ufffd\ufffd\ufffd\ufffd\ufffd\u01f0\ufffd\ufffd\ufffd\u043b\ufffd\ufffd\ufffd ", Toast.LENGTH_LONG).show();
					break;
					
				// 全部缓存清除完成
				case 1001:
					if(progressDialog != null)
					{
						progressDialog.cancel();
					}
					Toast.makeText(SeltaraMapActivity.this,
							"\ufffd\ufffd\ufffd\ufffd\ufffd\u022b\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd ", Toast.LENGTH_LONG).show();
					break;
				// DeviceId保存完成
				case OcnMapConstant.REQ_SAVE_DEVICE_ID:
					// Once stored, setupView stops sending the device id on later launches.
					setting.setSaveDeviceIdStat(true);
					break;
				// 自动版本检测完成
				case OcnMapConstant.REQ_AUTO_CHECK_VERSION:
					
				// 手动版本检测完成
				case OcnMapConstant.REQ_CHECK_VERSION:
					// The automatic check falls through to here, so both checks share this code;
					// only the manual check reports "already newest" when no update is flagged.
					if(mapData.getUpdateFlag())
					{
						showUpdateDialog();
					}else if (msg.what == OcnMapConstant.REQ_CHECK_VERSION)
					{
						Toast.makeText(SeltaraMapActivity.this, R.string.str_is_newest_ver, 
								Toast.LENGTH_LONG).show();
					}
					// Clearing the flag stops setupView from sending the automatic check again
					// while it stays false.
					OcnMapAppData.setUpdateShow(false);
					if(progressDialog != null)
					{
						progressDialog.cancel();
					}
				default:
					break;
			}
			super.handleMessage(msg);
		}
	}


	/**网络异步响应类*/
	private class MapResponse implements Interfaces.IServerResponseListener
	{

		public void handleResponse(int reqId, boolean result) 
		{
			// Successful results are re-posted by request id so the handler does the UI work;
			// unknown ids are dropped.
			if (result == true)
			{
				switch(reqId)
				{
					// 版本升级检查
					case OcnMapConstant.REQ_CHECK_VERSION:
						
						mapHandler.sendEmptyMessage(reqId);
						break;
					// 自动版本检测
					case OcnMapConstant.REQ_AUTO_CHECK_VERSION:
						
						mapHandler.sendEmptyMessage(reqId);
						break;
					// 用户保存手机DeviceId
					case OcnMapConstant.REQ_SAVE_DEVICE_ID:
		
						mapHandler.sendEmptyMessage(reqId);
						break;
						
					default:
						break;
				}
			}
			else
			{
				switch(reqId)
				{	
					// 版本升级检查
					case OcnMapConstant.REQ_CHECK_VERSION:
						// Of the failures, only the manual version check is reported: its spinner
						// is closed and the stored error code is shown. Failed automatic checks
						// and device-id uploads are not reported.
						if(progressDialog != null)
						{
							progressDialog.cancel();
						}
						// 得到错误码
						int statusCode = mapData.getErrorCode(reqId);
						PublicFunctions.handleErrorMessage(SeltaraMapActivity.this, statusCode);
						break;
					default:
						break;
				}
			}
		}
		
	}
	
	/**View上按钮监听类*/
	private class MapListener implements View.OnClickListener
	{

		public void onClick(View v) 
		{
			if (v.getId() == R.id.et_search) {				
				SearchDialog searchdialog = new SearchDialog(SeltaraMapActivity.this, R.style.Dialog_Fullscreen);
				// Saves the map view's current base point to settings before opening search; the
				// around button does the same before its screen starts.
				setting.setCurBasePt(ocnMapView.getBasePt());
				searchdialog.show();
			}
			else if (v.getId() == R.id.btn_around)
			{
				setting.setCurBasePt(ocnMapView.getBasePt());
				PublicFunctions.startNewActivity(SeltaraMapActivity.this, OrgnaziActivity.class, null);
			}
			else if (v.getId() == R.id.btn_locate)
			{
				// Releases the earlier GPS helper first, so only one is active at a time.
				if (gpsLoc != null) gpsLoc.removeLoc();
				gpsLoc = new GpsLocation(SeltaraMapActivity.this);
				gpsLoc.setLocation();
				getLocation();
			}
			//选择窗口显示
			else if (v.getId() == R.id.btn_more)
			{				
				showSelectRegionWindow(btnMore);		
			}
			//显示地图缩小
			else if (v.getId() == R.id.btn_zoom_out)
			{
				ocnMapView.setZoomOut();
			}
			else if (v.getId() == R.id.btn_zoom_in)
			{
				ocnMapView.setZoomIn();
			}

		}
		
	}
	
	/**
	 * Holds the last popup shown, so a choice in it can dismiss it.
	 */
	protected PopupWindow popupWindow;	
	
	protected View showSelectRegionWindow(View parent) {
		LayoutInflater inflater  = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE); 
		View popView = inflater.inflate(R.layout.select_map, null);
		
		setRegionButton(popView,R.id.tv_message);
		setRegionButton(popView,R.id.tv_organize);
		setRegionButton(popView,R.id.tv_collect);
		setRegionButton(popView,R.id.tv_serviceforlife);		
	
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top; 
		// The popup is four times as wide as the anchor button; for a 60-pixel button it is 240
		// wide. Its height wraps its content, and the status bar height comes from the top of the
		// visible display frame.
		popupWindow=UIUtil.getPopupWindow(parent, popView, parent.getWidth()*4, ViewGroup.LayoutParams.WRAP_CONTENT,statusBarHeight);
	
		return popView;
	}
	
	private void setRegionButton(View father, final int id) {
		// Each of the four entries opens its own screen and then dismisses the popup; the
		// life-service entry also clears the map view's flags before it starts.
		father.findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(id==R.id.tv_message){
				Intent intent=new Intent(SeltaraMapActivity.this,ZiXun.class);
				startActivity(intent); 
				}else if(id==R.id.tv_organize){
				Intent intent=new Intent(SeltaraMapActivity.this,ZhaoZuZhi.class);
				startActivity(intent); 
				}else if(id==R.id.tv_collect){
				Intent intent=new Intent(SeltaraMapActivity.this,ShouCang.class);
				startActivity(intent); 
				}else if(id==R.id.tv_serviceforlife){
				OcnMapView.setFlags(false);
				Intent intent=new Intent(SeltaraMapActivity.this,ShengHuoFuWu.class);
				startActivity(intent); 
				}
				if(popupWindow!=null){
					popupWindow.dismiss();					
				}
			}
		});
	}
		
	
	public void getLocation() {
        // Asks the GPS helper for a location again; if it has no latitude or longitude yet, the
        // user gets a toast instead of a request.
        gpsLoc.setLocation();
        String lat=gpsLoc.getLat();
        String lng=gpsLoc.getLng();
        if(lat!=null&&lng!=null){
        
	        if(ocnMapView==null){
				Log.i("mapViewResponse", " fuck fuck  fuck ..!!!!!   ocnMapView is null!!");
			}else{
		        Interfaces.IServerResponseListener mapViewResponse = ocnMapView.getResponse();
				// Sends longitude before latitude and uses the map view's own response listener,
				// so the map view, not this activity, handles the converted coordinates.
				mapNet.sendReqOcnXY(lng, lat, mapViewResponse);
				Log.i("mapViewResponse", "mapViewResponse getOcnXy");
				Log.i("lng And lat", lng+":"+lat);
			}
				
        }else{
        	Toast.makeText(this, R.string.str_cannot_getloc_now, Toast.LENGTH_LONG).show();	
        }
    }

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		// Parses the text as a float and stores it shifted by 0.0005; "120.1" becomes about
		// "120.1005". Non-numeric text throws NumberFormatException and null throws
		// NullPointerException.
		float l=Float.valueOf(lng);
		this.lng = String.valueOf((float)(l+0.0005));
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		// Applies the same 0.0005 shift as setLng, so "30.2" is stored as about "30.2005".
		float l=Float.valueOf(lat);
		this.lat = String.valueOf((float)(l+0.0005));
	}
		
}
