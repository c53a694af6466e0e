/*
 * Lets the user pick the current city in four ways: five fixed shortcut buttons, a
 * province-to-city drill-down fetched from the server, autocomplete search over the full city
 * list, and a GPS lookup. Requests go out through server with this activity as listener.
 * handleResponse forwards each success by request id to MoreCityHandler, which builds the lists or
 * commits the choice. Every path fills currentCityId, currentCityName, curMapId, baseX and baseY
 * before committing. The button, drill-down and search paths confirm in changeCityDialog and
 * commit once the change-city request succeeds; GPS commits directly. pageState, shared by the
 * title bar back button and the Back key, tracks which list is shown.
 */
package com.seltara.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.seltara.common.Interfaces;
import com.seltara.common.PublicFunctions;
import com.seltara.common.SettingManager;
import com.seltara.control.TitleBar;
import com.seltara.gps.GpsLocation;
import com.seltara.mapData.ConfigurationChanger;
import com.seltara.mapData.OcnMapConstant;
import com.seltara.mapData.OcnMapData;
import com.seltara.mapView.OcnMapView;
import com.seltara.net.OcnMapNet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更换城市的界面
 */
public class ChangeCityActivity extends Activity implements Interfaces.IServerResponseListener {
	/**
	 * Network singleton; every request passes this activity, so results come back through
	 * handleResponse.
	 */
	private OcnMapNet server = null;
	/**
	 * Holds parsed response data, read only after a success message for the matching request id.
	 */
	private OcnMapData serverData = null;
	private TitleBar titleBar = null;
	/**
	 * Persists the current city, its map id and base coordinates, and the cached '&'-joined
	 * all-city id and name strings.
	 */
	private SettingManager setting = null;

	private LinearLayout moreCity = null;
	private LinearLayout searchLayout = null;
	private LinearLayout btnBeijing = null;
	private LinearLayout btnGuangzhou = null;
	private LinearLayout btnShanghai = null;
	private LinearLayout btnShenzhen = null;
	private LinearLayout btnWuhan = null;

	private ScrollView svMainCity = null;
	private ListView lvMoreCity = null;
	private TextView tvCurrentCityname = null;
	private TextView tvBeijing = null;
	private TextView tvGuangzhou = null;
	private TextView tvShanghai = null;
	private TextView tvShenzhen = null;
	private TextView tvWuhan = null;
	private AutoCompleteTextView searchCityView = null;

	/**
	 * The province adapter is kept so that stepping back from a city list restores it without
	 * rebuilding or re-requesting.
	 */
	private SimpleAdapter proAdapter = null;
	private SimpleAdapter cityAdapter = null;
	private SimpleAdapter searchCityAdapter = null;

	/**
	 * One dialog reference is reused. It is passed back into creatProgressDialog on each request,
	 * dismissed in the handler on success and cancelled in handleResponse on failure.
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * Backing lists are created once in init and cleared before each refill, so adapters are
	 * rebuilt over the same list objects.
	 */
	private List<Map<String, String>> proData = null;
	private List<Map<String, Object>> cityData = null;
	private List<Map<String, String>> searchCityData = null;

	private ProListItemlistener proListItemlistener = null;
	private CityListItemlistener cityListItemlistener = null;
	private ChangeCityClickListener changeCityClickListener = null;
	private LayoutOnTouchListener layoutOnTouchListener = null;
	/**
	 * Created in init on the activity's thread, so handleMessage runs there and may touch views.
	 */
	private MoreCityHandler handler = null;

	private String tag = this.toString();

	/**
	 * Pending selection. These five values are written together by each path and read by
	 * changeCityDialog and changeCity; curMapId stays -1 until a path sets it.
	 */
	private String currentProName = null;
	private String currentCityId = null;
	private String currentCityName = null;
	/**
	 * Built in the all-city handler by joining with '&', e.g. ids "2", "6" and "7" give "2&6&7".
	 */
	private String strAllCityId = null;
	private String strAllCityName = null;
	private int curMapId = -1;
	
	// 一些预定义的城市ID
	private String beijingCityId = "2";
	private String guangzhouCityId = "6";
	private String shanghaiCityId = "4";
	private String shenzhenCityId = "7";
	private String wuhanCityId = "207";

	// 城市基准坐标
	private int baseX;
	private int baseY;

	private String[] proLetter = null;
	private String[] proName = null;
	private String[] cityId = null;
	private String[] cityName = null;
	private String[] allCityId = null;
	private String[] allCityName = null;

	private JSONArray cityList = null;
	private JSONArray allCityList = null;
	private JSONObject gpsCity = null;
	private JSONObject curCityInfo = null;

	/**
	 * 0 shows the main scroll view, 1 the province list or search results, 2 the cities of one
	 * province; Back and the title bar's left button step 2 to 1 to 0, then finish.
	 */
	private int pageState = 0;

	/**
	 * Recreated on each locate tap; onPause stops its updates and onResume requests them again.
	 */
	private GpsLocation gpsLoc = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or Android refuses it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.change_city_layout2);

		// init must run first: it finds the views and creates the listeners and singletons the
		// next two calls use.
		init();
		setupTitleBar();
		setupAutoView();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		//调整由横屏，竖屏引起的画面变化
		ConfigurationChanger.onConfigurationChanged(newConfig, this, OcnMapView.scrH, OcnMapView.scrW);
	}

	/**
	 * Creates the lists, listeners and handler, gets the singletons, finds the views and binds
	 * click and touch listeners. The shortcut buttons and the more-city row share one click
	 * listener and one touch listener that tell views apart by id.
	 */
	private void init() {
		proData = new ArrayList<Map<String, String>>();
		cityData = new ArrayList<Map<String, Object>>();
		searchCityData = new ArrayList<Map<String, String>>();

		proListItemlistener = new ProListItemlistener();
		cityListItemlistener = new CityListItemlistener();
		changeCityClickListener = new ChangeCityClickListener();
		layoutOnTouchListener = new LayoutOnTouchListener();
		handler = new MoreCityHandler();

		server = OcnMapNet.getInstance(this);
		serverData = OcnMapData.getInstance();
		setting = SettingManager.getInstance(getApplication());

		// 获取并设置控件
		btnBeijing = (LinearLayout) findViewById(R.id.btn_beijing);
		btnGuangzhou = (LinearLayout) findViewById(R.id.btn_guangzhou);
		btnShanghai = (LinearLayout) findViewById(R.id.btn_shanghai);
		btnShenzhen = (LinearLayout) findViewById(R.id.btn_shenzhen);
		btnWuhan = (LinearLayout) findViewById(R.id.btn_wuhan);
		moreCity = (LinearLayout) findViewById(R.id.btn_more_city);
		svMainCity = (ScrollView) findViewById(R.id.sv_main_city);
		lvMoreCity = (ListView) findViewById(R.id.lv_more_city);
		searchLayout = (LinearLayout) findViewById(R.id.search_layout);
		tvCurrentCityname = (TextView) findViewById(R.id.tv_current_cityname);
		searchCityView = (AutoCompleteTextView) findViewById(R.id.actv_search_city);

		tvBeijing = (TextView) findViewById(R.id.text_beijing);
		tvGuangzhou = (TextView) findViewById(R.id.text_guangzhou);
		tvShanghai = (TextView) findViewById(R.id.text_shanghai);
		tvShenzhen = (TextView) findViewById(R.id.text_shenzhen);
		tvWuhan = (TextView) findViewById(R.id.text_wuhan);

		// 绑定事件
		moreCity.setOnClickListener(changeCityClickListener);
		btnBeijing.setOnClickListener(changeCityClickListener);
		btnGuangzhou.setOnClickListener(changeCityClickListener);
		btnShanghai.setOnClickListener(changeCityClickListener);
		btnShenzhen.setOnClickListener(changeCityClickListener);
		btnWuhan.setOnClickListener(changeCityClickListener);

		btnBeijing.setOnTouchListener(layoutOnTouchListener);
		btnGuangzhou.setOnTouchListener(layoutOnTouchListener);
		btnShanghai.setOnTouchListener(layoutOnTouchListener);
		btnShenzhen.setOnTouchListener(layoutOnTouchListener);
		btnWuhan.setOnTouchListener(layoutOnTouchListener);
		moreCity.setOnTouchListener(layoutOnTouchListener);

		// Without a saved name the label keeps its layout text.
		if (setting.getCurrentCityName() != null) {
			tvCurrentCityname.setText(setting.getCurrentCityName());
		}
		// The drop-down is as wide as the value getScreenSize returns, less 55dp converted to
		// pixels.
		searchCityView.setDropDownWidth(PublicFunctions.getScreenSize(this, true)
				- PublicFunctions.dip2px(this, 55.0F));
	}

	/**
	 * Both title bar buttons are wired here. Left steps back through pageState; right starts a GPS
	 * city lookup.
	 */
	private void setupTitleBar() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setTitlebarText(R.string.str_change_city);
		titleBar.setTitleTextViewVisiable(View.VISIBLE);
		titleBar.setTitleButtonBackground(R.id.btn_back, R.drawable.btn_back_bg);
		titleBar.setTitleButtonBackground(R.id.btn_refresh, R.drawable.btn_locate_normal);

		titleBar.setOnTitleBarButtonClickListener(new Interfaces.OnTitleBarButtonClickListener() {
			@Override
			public void OnLeftButtonClickListener(View v) {
				// Mirrors the Back branch of onKeyDown; a change to one needs the same change in
				// the other.
				switch (pageState) {
				case 0:
					finish();
					break;

				case 1:
					pageState = 0;

					// Resource 0 clears the background set by setupProList or setupSearchCityList.
					searchLayout.setBackgroundResource(0);
					titleBar.setTitlebarText(R.string.str_change_city);
					svMainCity.setVisibility(View.VISIBLE);
					lvMoreCity.setVisibility(View.GONE);
					break;

				case 2:
					pageState = 1;

					titleBar.setTitlebarText(R.string.str_pro_list);
					// Restores the cached province adapter and its listener in place of the city
					// list.
					lvMoreCity.setAdapter(proAdapter);
					lvMoreCity.setOnItemClickListener(proListItemlistener);
					break;

				default:
					break;
				}
			}

			@Override
			public void OnRightButtonClickListener(View v) {
				// The previous locator is stopped first, so only the newest one is left listening.
				if (gpsLoc != null) gpsLoc.removeLoc();
				gpsLoc = new GpsLocation(ChangeCityActivity.this);
				gpsLoc.setLocation();
				// The coordinates are read straight after setLocation; if either is null, no
				// request is sent and only a toast is shown.
				String lat = gpsLoc.getLat();
				String lng = gpsLoc.getLng();
				if ((lat != null) && (lng != null)) {
					progressDialog = PublicFunctions.creatProgressDialog(ChangeCityActivity.this, null,
							R.string.str_locating, true, true, progressDialog);
					progressDialog.show();
					// Longitude is passed before latitude.
					server.sendReqGpsCity(OcnMapConstant.REQ_GPS_CITY, lng, lat, ChangeCityActivity.this);
				} else {
					Toast.makeText(ChangeCityActivity.this, R.string.str_cannot_getloc_now, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Uses the cached strings when both are saved, e.g. "2&6&4" splits into {"2","6","4"}. Index i
	 * of the id and name arrays must name the same city. Otherwise the full list is requested, and
	 * its success message saves the strings and wires autocomplete.
	 */
	private void setupAutoView() {
		if ((setting.getAllCityId() != null) && (setting.getAllCityName() != null)) {
			allCityId = setting.getAllCityId().split("&");
			allCityName = setting.getAllCityName().split("&");
			setupAutoComplete();
		} else {
			server.sendReqAllCity(OcnMapConstant.REQ_ALL_CITY, ChangeCityActivity.this);
		}
	}

	/**
	 * Rebuilds the province rows from OcnMapConstant.province. Column 0 is the key sent to the
	 * server and column 1 the shown name.
	 */
	private void getProvinceData() {
		int listProSize = OcnMapConstant.province.length;
		proLetter = new String[listProSize];
		proName = new String[listProSize];

		// Clearing keeps rows from doubling when the province list is opened again.
		if (proData != null) {
			proData.clear();
		}

		for (int i = 0; i < listProSize; i++) {
			proLetter[i] = OcnMapConstant.province[i][0];
			proName[i] = OcnMapConstant.province[i][1];

			Map<String, String> proMap = new HashMap<String, String>();
			proMap.put("proLetter", proLetter[i]);
			proMap.put("proName", proName[i]);
			proData.add(proMap);
		}
	}

	@Override
	protected void onPause() {
		if (gpsLoc != null) gpsLoc.removeLoc();
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (gpsLoc != null) gpsLoc.requestLoc();
	}

	// 请求ID 25: 全部城市, 26: 省内城市, 27: 更换城市, 28: GPS所在城市
	@Override
	public void handleResponse(int reqId, boolean result) {
		if (result) {
			switch (reqId) {
			case OcnMapConstant.REQ_ALL_CITY:
			case OcnMapConstant.REQ_GET_CITY:
			case OcnMapConstant.REQ_CHANGE_CITY:
			case OcnMapConstant.REQ_GPS_CITY:
				handler.sendEmptyMessage(reqId);
				break;

			default:
				break;
			}
		} else {
			// A failed all-city request is not reported. The other three cancel any open progress
			// dialog and show a message chosen from the stored error code.
			switch (reqId) {
			case OcnMapConstant.REQ_GET_CITY:
			case OcnMapConstant.REQ_CHANGE_CITY:
			case OcnMapConstant.REQ_GPS_CITY:
				if (progressDialog != null) {
					progressDialog.cancel();
				}
				int statusCode = serverData.getErrorCode(reqId);
				PublicFunctions.handleErrorMessage(ChangeCityActivity.this, statusCode);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 省列表点击事件监听器
	 */
	public class ProListItemlistener implements AdapterView.OnItemClickListener {
		/**
		 * Saves the province name for setupCityList's title, sends its key and shows a progress
		 * dialog until the reply arrives.
		 */
		@Override
		public void onItemClick(AdapterView<?> adv, View view, int position, long arg3) {
			@SuppressWarnings("unchecked")
			Map<String, String> map = (Map<String, String>) adv.getItemAtPosition(position);
			String province = map.get("proLetter");
			currentProName = map.get("proName");

			server.sendReqCity(OcnMapConstant.REQ_GET_CITY, province, ChangeCityActivity.this);
			progressDialog = PublicFunctions.creatProgressDialog(ChangeCityActivity.this, null,
					R.string.str_reading_data_prompt, true, true, progressDialog);
			progressDialog.show();
		}
	}

	/**
	 * 城市列表点击事件监听器
	 */
	public class CityListItemlistener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adv, View view, int position, long arg3) {
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) adv.getItemAtPosition(position);
			currentCityId = (String) map.get("cityId");
			currentCityName = (String) map.get("cityName");
			// mapId decides how baseX and baseY were divided in setupCityList, so all three values
			// must stay together when the city is saved. Search results name only the city: the
			// map stays as it is.
			boolean hasMap = map.get("mapId") != null;
			curMapId = hasMap ? ((Integer) map.get("mapId")).intValue() : setting.getCurMapId();
			baseX = hasMap ? ((Integer) map.get("baseX")).intValue() : setting.getCurBaseX();
			baseY = hasMap ? ((Integer) map.get("baseY")).intValue() : setting.getCurBaseY();
			changeCityDialog();
		}
	}

	/**
	 * Switches the main view to the province list at pageState 1. The caller sets the title.
	 */
	public void setupProList() {
		searchLayout.setBackgroundResource(R.drawable.change_city);
		pageState = 1;

		svMainCity.setVisibility(View.GONE);
		lvMoreCity.setVisibility(View.VISIBLE);

		getProvinceData();
		proAdapter = new SimpleAdapter(this, proData, R.layout.province_list_item, new String[] { "proName" },
				new int[] { R.id.tv_province_name });
		lvMoreCity.setAdapter(proAdapter);
		lvMoreCity.setOnItemClickListener(proListItemlistener);
	}

	/**
	 * Shows the cities of the chosen province at pageState 2. Only entries with map3d true are
	 * kept, and j counts them, so array slots past j stay null. An entry missing a key is skipped
	 * after its stack trace is printed.
	 */
	private void setupCityList() {
		titleBar.setTitlebarText(currentProName);
		pageState = 2;
		cityList = serverData.getCityDataArray();

		Log.i("cityList", cityList.toString());

		int listCitySize = cityList.length();
		cityId = new String[listCitySize];
		cityName = new String[listCitySize];

		if (cityData != null) {
			cityData.clear();
		}

		int j = 0;

		boolean map3d;
		int mapId;
		int centerX;
		int centerY;
		int basex;
		int basey;

		for (int i = 0; i < listCitySize; i++) {
			try {
				map3d = cityList.getJSONObject(i).getBoolean("map3d");
				if (map3d) {
					cityId[j] = cityList.getJSONObject(i).getString("id");
					cityName[j] = cityList.getJSONObject(i).getString("name");
					mapId = cityList.getJSONObject(i).getInt("mapId");
					centerX = cityList.getJSONObject(i).getInt("centerX");
					centerY = cityList.getJSONObject(i).getInt("centerY");

					// The base is the centre divided by 8 for map 1 and by 4 otherwise, with
					// integer division. For example, centreX 1118880 on map 1 gives 139860, and
					// centreX 10 on map 2 gives 2.
					if (mapId == 1) {
						basex = centerX / 8;
						basey = centerY / 8;
					} else {
						basex = centerX / 4;
						basey = centerY / 4;
					}

					Map<String, Object> cityMap = new HashMap<String, Object>();
					cityMap.put("cityId", cityId[j]);
					cityMap.put("cityName", cityName[j]);
					cityMap.put("mapId", mapId);
					cityMap.put("baseX", basex);
					cityMap.put("baseY", basey);
					cityData.add(cityMap);
					j++;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		cityAdapter = new SimpleAdapter(this, cityData, R.layout.city_list_item, new String[] { "cityName" },
				new int[] { R.id.tv_city_name });
		lvMoreCity.setAdapter(cityAdapter);
		lvMoreCity.setOnItemClickListener(cityListItemlistener);
	}

	/**
	 * Saves the city, then its map id and base, and resets the page before finishing. It runs
	 * after a successful change-city reply or directly from the GPS path.
	 */
	private void changeCity() {
		setting.setCurrentCityIdAndName(currentCityId, currentCityName);
		setting.setCurrMapInfo(curMapId, baseX, baseY);

		pageState = 0;

		searchLayout.setBackgroundResource(0);
		titleBar.setTitlebarText(R.string.str_change_city);
		svMainCity.setVisibility(View.VISIBLE);
		lvMoreCity.setVisibility(View.GONE);
		tvCurrentCityname.setText(currentCityName);
		Toast.makeText(ChangeCityActivity.this, R.string.str_change_city_success, Toast.LENGTH_SHORT).show();
		finish();
	}

	/**
	 * Picking the saved city only shows a toast. Otherwise a confirm dialog opens; Sure sends the
	 * change-city request, whose success message calls changeCity, and Cancel dismisses.
	 */
	private void changeCityDialog() {
		if ((currentCityId != null) && (currentCityId.equals(setting.getCurrentCityId()))) {
			Toast.makeText(ChangeCityActivity.this, R.string.str_currentcity_same_changecity, Toast.LENGTH_LONG).show();
		} else {
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					switch (whichButton) {
					case Dialog.BUTTON_POSITIVE:
						progressDialog = PublicFunctions.creatProgressDialog(ChangeCityActivity.this, null,
								R.string.str_reading_data_prompt, true, true, progressDialog);
						progressDialog.show();
						// Ids are kept as decimal strings, so "207" is sent as 207.
						server.changeCityReq(OcnMapConstant.REQ_CHANGE_CITY, Integer.parseInt(currentCityId),
								ChangeCityActivity.this);
						break;
	
					case Dialog.BUTTON_NEGATIVE:
						dialog.dismiss();
						break;
	
					default:
						break;
					}
				}
			};
	
			// The prompt holds the current name, a newline, the confirm text, the target name and
			// "?".
			String changeCityPrompt = getString(R.string.str_current_city) + setting.getCurrentCityName()
					+ "\n" + PublicFunctions.getStringFromResources(ChangeCityActivity.this, R.string.str_sure_changecity)
					+ " " + currentCityName + "?";
	
			Dialog dialog = new AlertDialog.Builder(ChangeCityActivity.this)
					.setTitle(R.string.str_change_city)
					.setMessage(changeCityPrompt)
					.setPositiveButton(R.string.str_sure, listener)
					.setNegativeButton(R.string.str_cancel, listener).create();
			dialog.show();
		}
	}

	/**
	 * Binds the full name array to the search field. Without both arrays it requests the full
	 * list, whose success message calls this method again.
	 */
	private void setupAutoComplete() {
		if ((allCityName != null) && (allCityId != null)) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line, allCityName);

			searchCityView.setAdapter(adapter);

			searchCityView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adv, View view, int position, long arg3) {
					// Looks up the field's full text exactly, and the first equal name wins. With
					// no match the previous id and name stay.
					String keyWord = searchCityView.getText().toString();
					int length = allCityName.length;
					for (int i = 0; i < length; i++) {
						if (allCityName[i].equals(keyWord)) {
							currentCityId = allCityId[i];
							currentCityName = allCityName[i];
							break;
						}
					}
					// A name picked here comes without its map, which stays as it is.
					curMapId = setting.getCurMapId();
					baseX = setting.getCurBaseX();
					baseY = setting.getCurBaseY();
					changeCityDialog();
				}
			});

			searchCityView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean bRet = true;
					String keyWord = searchCityView.getText().toString();

					// The test runs against the whole '&'-joined name string, so any substring
					// passes, including empty text. setupSearchCityList then filters names one by
					// one. Returning false leaves the action to default handling.
					if (setting.getAllCityName().contains(keyWord)) {
						setupSearchCityList(keyWord);
					} else {
						Toast.makeText(ChangeCityActivity.this, R.string.str_not_this_city, Toast.LENGTH_LONG).show();
						bRet = false;
					}

					return bRet;
				}
			});
		} else {
			server.sendReqAllCity(OcnMapConstant.REQ_ALL_CITY, ChangeCityActivity.this);
		}
	}

	/**
	 * Lists every name containing the keyword at pageState 1, so Back returns to the main page.
	 * Its rows have no map data, so the click listener keeps the saved map.
	 */
	private void setupSearchCityList(String keyWord) {
		titleBar.setTitlebarText(PublicFunctions.getStringFromResources(ChangeCityActivity.this, R.string.str_search_result));
		searchLayout.setBackgroundResource(R.drawable.change_city);
		pageState = 1;

		svMainCity.setVisibility(View.GONE);
		lvMoreCity.setVisibility(View.VISIBLE);

		if (searchCityData != null) {
			searchCityData.clear();
		}

		int length = allCityName.length;
		for (int i = 0; i < length; i++) {
			if (allCityName[i].contains(keyWord)) {
				Map<String, String> searchCityMap = new HashMap<String, String>();
				searchCityMap.put("cityId", allCityId[i]);
				searchCityMap.put("cityName", allCityName[i]);
				searchCityData.add(searchCityMap);
			}
		}

		searchCityAdapter = new SimpleAdapter(this, searchCityData, R.layout.city_list_item,
				new String[] { "cityName" }, new int[] { R.id.tv_city_name });
		lvMoreCity.setAdapter(searchCityAdapter);
		lvMoreCity.setOnItemClickListener(cityListItemlistener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			switch (pageState) {
			case 0:
				finish();
				break;

			case 1:
				pageState = 0;
				searchLayout.setBackgroundResource(0);
				titleBar.setTitlebarText(R.string.str_change_city);

				svMainCity.setVisibility(View.VISIBLE);
				lvMoreCity.setVisibility(View.GONE);
				break;

			case 2:
				titleBar.setTitlebarText(R.string.str_pro_list);
				pageState = 1;
				lvMoreCity.setAdapter(proAdapter);
				lvMoreCity.setOnItemClickListener(proListItemlistener);
				break;

			default:
				break;
			}
		}
		// Back is handled only through pageState; other keys get the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs the success work for each request id on the activity's thread.
	 */
	public class MoreCityHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Parses the cityList array into parallel id and name arrays, saves them joined by '&'
			// and wires autocomplete. If no array was ever parsed, it returns before
			// super.handleMessage.
			case OcnMapConstant.REQ_ALL_CITY:
				JSONObject allCity = serverData.getAllCity();
				if (allCity != null) {
					try {
						allCityList = allCity.getJSONArray("cityList");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				if (allCityList != null) {
					int listAllCitySize = allCityList.length();
					allCityId = new String[listAllCitySize];
					allCityName = new String[listAllCitySize];
					// Reset so that index 0 starts new strings rather than appending to an earlier
					// load.
					strAllCityId = null;
					strAllCityName = null;

					for (int i = 0; i < listAllCitySize; i++) {
						try {
							allCityId[i] = allCityList.getJSONObject(i).getString("id");
							allCityName[i] = allCityList.getJSONObject(i).getString("name");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (i == 0) {
							strAllCityId = allCityId[i];
							strAllCityName = allCityName[i];
						} else {
							strAllCityId = strAllCityId + "&" + allCityId[i];
							strAllCityName = strAllCityName + "&" + allCityName[i];
						}
					}
					setting.setAllCityId(strAllCityId);
					setting.setAllCityName(strAllCityName);
					setupAutoComplete();
				} else {
					return;
				}
				break;

			case OcnMapConstant.REQ_GET_CITY:
				// The dialog is dismissed before the city list is built.
				PublicFunctions.dismissDialog(progressDialog);
				setupCityList();
				break;

			case OcnMapConstant.REQ_CHANGE_CITY:
				PublicFunctions.dismissDialog(progressDialog);
				changeCity();
				break;

			// Reads mapData's cityId and cityName, then mapId, x and y, dividing by 8 for map 1
			// and by 4 otherwise, as setupCityList does. A missing name or id, or missing map
			// values, shows a toast and returns without saving. Otherwise it commits with no
			// confirm dialog and no change-city request.
			case OcnMapConstant.REQ_GPS_CITY:
				PublicFunctions.dismissDialog(progressDialog);
				gpsCity = serverData.getGpsCity();
				JSONObject mapData = null;
				try {
					mapData = gpsCity.getJSONObject("mapData");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				if (mapData != null) {
					JSONObject gpsData;
					try {
						gpsData = gpsCity.getJSONObject("mapData");
						if (gpsData != null) {
							currentCityId = gpsData.getString("cityId");
							currentCityName = gpsData.getString("cityName");
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
						Toast.makeText(ChangeCityActivity.this, R.string.str_get_info_fail, Toast.LENGTH_SHORT).show();
						return;
					}

					if (gpsData != null) {
						try {
							curMapId = gpsData.getInt("mapId");
							if (curMapId == 1) {
								baseX = gpsData.getInt("x") / 8;
								baseY = gpsData.getInt("y") / 8;
							} else {
								baseX = gpsData.getInt("x") / 4;
								baseY = gpsData.getInt("y") / 4;
							}
						} catch (JSONException e) {
							Toast.makeText(ChangeCityActivity.this, R.string.str_no_3d_map, Toast.LENGTH_SHORT).show();
							e.printStackTrace();
							return;
						}
					}
					changeCity();
				} else {
					Toast.makeText(ChangeCityActivity.this, R.string.str_get_info_fail, Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Each shortcut sets a fixed id, a name from resources, a map id and a base already in the
	 * divided form that setupCityList produces, then asks for confirmation. The more-city row
	 * opens the province list.
	 */
	public class ChangeCityClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_more_city) {
				// The title is set here because setupProList does not set it.
				titleBar.setTitlebarText(R.string.str_pro_list);
				setupProList();

			} else if (v.getId() == R.id.btn_beijing) {
				currentCityId = beijingCityId;
				currentCityName = PublicFunctions.getStringFromResources(ChangeCityActivity.this, R.string.str_beijing);
				curMapId = 2;
				baseX = 271182;
				baseY = 274401;
				changeCityDialog();

			} else if (v.getId() == R.id.btn_guangzhou) {
				currentCityId = guangzhouCityId;
				currentCityName = PublicFunctions.getStringFromResources(ChangeCityActivity.this, R.string.str_guangzhou);
				curMapId = 1;
				baseX = 139860;
				baseY = 137712;
				changeCityDialog();

			} else if (v.getId() == R.id.btn_shanghai) {
				currentCityId = shanghaiCityId;
				currentCityName = PublicFunctions.getStringFromResources(ChangeCityActivity.this, R.string.str_shanghai);
				curMapId = 4;
				baseX = 260651;
				baseY = 269936;
				changeCityDialog();

			} else if (v.getId() == R.id.btn_shenzhen) {
				currentCityId = shenzhenCityId;
				currentCityName = PublicFunctions.getStringFromResources(ChangeCityActivity.this, R.string.str_shenzhen);
				curMapId = 14;
				baseX = 253061;
				baseY = 280390;
				changeCityDialog();
				
			} else if (v.getId() == R.id.btn_wuhan) {
				currentCityId = wuhanCityId;
				currentCityName = PublicFunctions.getStringFromResources(ChangeCityActivity.this, R.string.str_wuhan);
				curMapId = 21;
				baseX = 140619;
				baseY = 138855;
				changeCityDialog();
			}
		}
	}

	/**
	 * Shows green with white text while a row is pressed or moved on, and restores gray on up,
	 * cancel or any other action. Returning false leaves the event to the click listener.
	 */
	class LayoutOnTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Resources resource = getResources();

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				setupItemStyle(v, resource);
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			default:
				setupDefaultStyle(v, resource);
				break;
			}

			return false;
		}

		/**
		 * The more-city row has no text view in these fields, so only its background changes.
		 */
		private void setupDefaultStyle(View v, Resources resource) {
			if (v.getId() == R.id.btn_beijing) {
				btnBeijing.setBackgroundColor(resource.getColor(R.color.clr_bg_gray));
				tvBeijing.setTextColor(resource.getColor(R.color.ocn_personal_spinner));
			} else if (v.getId() == R.id.btn_guangzhou) {
				btnGuangzhou.setBackgroundColor(resource.getColor(R.color.clr_bg_gray));
				tvGuangzhou.setTextColor(resource.getColor(R.color.ocn_personal_spinner));
			} else if (v.getId() == R.id.btn_shanghai) {
				btnShanghai.setBackgroundColor(resource.getColor(R.color.clr_bg_gray));
				tvShanghai.setTextColor(resource.getColor(R.color.ocn_personal_spinner));
			} else if (v.getId() == R.id.btn_shenzhen) {
				btnShenzhen.setBackgroundColor(resource.getColor(R.color.clr_bg_gray));
				tvShenzhen.setTextColor(resource.getColor(R.color.ocn_personal_spinner));
			} else if (v.getId() == R.id.btn_wuhan) {
				btnWuhan.setBackgroundColor(resource.getColor(R.color.clr_bg_gray));
				tvWuhan.setTextColor(resource.getColor(R.color.ocn_personal_spinner));
			} else if (v.getId() == R.id.btn_more_city) {
				moreCity.setBackgroundColor(resource.getColor(R.color.clr_bg_gray));
			}
		}

		/**
		 * Pressed style, undone by setupDefaultStyle; the ids checked match the ones bound in
		 * init.
		 */
		private void setupItemStyle(View v, Resources resource) {
			if (v.getId() == R.id.btn_beijing) {
				btnBeijing.setBackgroundColor(resource.getColor(R.color.clr_map_green));
				tvBeijing.setTextColor(resource.getColor(R.color.clr_white));
			} else if (v.getId() == R.id.btn_guangzhou) {
				btnGuangzhou.setBackgroundColor(resource.getColor(R.color.clr_map_green));
				tvGuangzhou.setTextColor(resource.getColor(R.color.clr_white));
			} else if (v.getId() == R.id.btn_shanghai) {
				btnShanghai.setBackgroundColor(resource.getColor(R.color.clr_map_green));
				tvShanghai.setTextColor(resource.getColor(R.color.clr_white));
			} else if (v.getId() == R.id.btn_shenzhen) {
				btnShenzhen.setBackgroundColor(resource.getColor(R.color.clr_map_green));
				tvShenzhen.setTextColor(resource.getColor(R.color.clr_white));
			} else if (v.getId() == R.id.btn_wuhan) {
				btnWuhan.setBackgroundColor(resource.getColor(R.color.clr_map_green));
				tvWuhan.setTextColor(resource.getColor(R.color.clr_white));
			} else if (v.getId() == R.id.btn_more_city) {
				moreCity.setBackgroundColor(resource.getColor(R.color.clr_map_green));
			}
		}
	}
}
