/*
 * Runs a bus search screen with three tabs: planning a trip between a start and an end station,
 * looking up a line by name and direction, and listing stations near the current GPS position.
 * Each request goes through the OcnMapNet singleton with one shared response listener, which posts
 * the request id to a Handler; the Handler reads the result from the OcnMapData singleton and
 * updates the views. The text watchers, the suggestion list, the search button and the Handler all
 * share startNameList/endNameList, startJson/endJson and isStart. isStart decides which field the
 * suggestions and the next site-name response belong to.
 */
package com.seltara.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seltara.common.Interfaces;
import com.seltara.common.PublicFunctions;
import com.seltara.common.SettingManager;
import com.seltara.gps.GpsLocation;
import com.seltara.mapData.ConfigurationChanger;
import com.seltara.mapData.OcnMapAppData;
import com.seltara.mapData.OcnMapConstant;
import com.seltara.mapData.OcnMapData;
import com.seltara.mapView.OcnMapView;
import com.seltara.net.OcnMapNet;
import com.seltara.subclass.SubBusSearch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusSearchActivity extends Activity {
	/**
	 * Indexes into the array returned by getNameList() whose "name" contains the last filter text,
	 * in ascending order; null when that array has not been loaded yet.
	 */
	public int[] nameList = null;
	/**
	 * Stations of the looked-up line, taken from lineSearch's "line" object; a row position in the
	 * line list is used as an index into this array.
	 */
	public JSONArray stations = null;
	public JSONObject lineSearch = null;
	public JSONObject line = null;
	public JSONObject nearByStaions = null;
	public JSONArray staionsList = null;

	private EditText etStart = null;
	private EditText etEnd = null;
	private LinearLayout llBusSearch = null;
	private LinearLayout llTopTabs = null;
	private ListView lvBusSearch = null;
	private ImageView btnBack = null;
	private TextView tvLineName = null;
	private TextView tvTip = null;

	private TextView tvCompanyName = null;
	private TextView tvPrice = null;

	private ImageView btnBusSite = null;
	private ImageView btnBusLine = null;
	private ImageView btnLocate = null;
	private LinearLayout llLineSearch = null;
	private LinearLayout llLineDetail = null;
	private LinearLayout llAroundSite = null;
	private LinearLayout llLineSearchEdit = null;
	private ListView lvLineSearch = null;
	private ListView lvAroundSite = null;
	private EditText etLineSearch = null;
	private TextView tvCurLoc = null;
	private ImageView ivChange = null;
	private ImageView ivBusSearch = null;
	private ImageView ivLineSearch = null;

	private TextView tvDesc = null;
	private TextView tvSiteCount = null;
	private TextView tvLineTime = null;

	private ImageView btnGrayReverse = null;

	private OcnMapNet mapNet = null;
	private OcnMapData mapData = null;
	private BusSearchHandler busSearchHandler = null;
	private BusSearchListener busSearchResponse = null;

	private ProgressDialog progressDialog = null;
	private SettingManager setting = null;
	private SubBusSearch.BusSearchadapter busSearchadapter = null;
	private SubBusSearch subBusSearch = null;

	/**
	 * Site-name candidates returned by the server for the start and end fields; the swap button
	 * exchanges them along with the chosen stations and key names.
	 */
	private JSONArray startNameList = null;
	private JSONArray endNameList = null;
	/**
	 * Station objects chosen for each side; null means no station is chosen yet, and the search
	 * button then falls back to the first match for the typed text.
	 */
	private JSONObject startJson = null;
	private JSONObject endJson = null;

	private String tag = "BusSearchActivity";
	/**
	 * Text last sent as a site-name query for each side; later text that still contains it is
	 * filtered locally instead of being requested again.
	 */
	private String startKeyName = null;
	private String endKeyName = null;
	private String lineName = null;
	/**
	 * Side that owns the suggestion list, nameList and the next site-name response; whichever
	 * field was edited last sets it.
	 */
	private boolean isStart = true;
	/**
	 * True while the shown line direction is "down", so the reverse button asks for "up" next; a
	 * new line search resets it to false because it always asks for "up".
	 */
	private boolean isUp = false;
	/**
	 * While true, back finishes the activity; false while a line detail is shown, so back returns
	 * to the tab view instead.
	 */
	private boolean isReadyFinish = true;

	/**
	 * Coordinates of the last nearby-stations request; they start empty, so the first real fix
	 * always differs and sends a request.
	 */
	private String strLat = "";
	private String strLng = "";
	private String currentLoc = "";
	private String cannotGet = "";

	private String lat = null;
	private String lng = null;
	private String bundleType = null;
	private String entityName = null;

	private int mapId = -1;

	private Bundle bundle = null;
	private GpsLocation gpsLoc = null;
	private String getAddr = null;
	/**
	 * onActivityResult ignores the request code, so any result that comes back re-reads the
	 * location.
	 */
	private final int REQ_OPEN_GPS_SETTING = 0x9999;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bus_search);
		btnBack = (ImageView) findViewById(R.id.btn_back);
		// Wired before the map check so back works even when the search panel is hidden;
		// isReadyFinish starts true, so back finishes here.
		btnBack.setOnClickListener(new LineSearchListener());

		setting = SettingManager.getInstance(getApplication());
		mapId = setting.getCurMapId();

		llBusSearch = (LinearLayout) findViewById(R.id.ll_bus_search);
		tvTip = (TextView) findViewById(R.id.tv_tip);

		// Only map id 1 gets the search views; for any other map init, setupTitleBar and setupView
		// are skipped, and every view field except btnBack, llBusSearch and tvTip stays null.
		if (mapId != 1) {
			llBusSearch.setVisibility(View.GONE);
			tvTip.setVisibility(View.VISIBLE);
		} else {
			init();
			setupTitleBar();
			setupView();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Hands the new configuration to ConfigurationChanger together with the screen height and
		// width stored on OcnMapView.
		ConfigurationChanger.onConfigurationChanged(newConfig, this,
				OcnMapView.scrH, OcnMapView.scrW);
	}

	/**
	 * Must run before setupTitleBar and setupView: it binds the views and creates the network,
	 * data, listener and adapter objects they use. It also reads the optional "bundleType" and
	 * "entityName" extras, which setupView uses to prefill a field.
	 */
	private void init() {
		Bundle b = getIntent().getExtras();
		if (b != null) {
			bundleType = b.getString("bundleType");
			entityName = b.getString("entityName");
		}

		btnBusSite = (ImageView) findViewById(R.id.btn_tab_bus);
		btnBusLine = (ImageView) findViewById(R.id.btn_tab_line);
		btnLocate = (ImageView) findViewById(R.id.btn_tab_locate);

		llLineSearch = (LinearLayout) findViewById(R.id.ll_line_search);
		llLineDetail = (LinearLayout) findViewById(R.id.ll_line_detail);
		llAroundSite = (LinearLayout) findViewById(R.id.ll_around_site);
		llTopTabs = (LinearLayout) findViewById(R.id.ll_top_tabs);
		llLineSearchEdit = (LinearLayout) findViewById(R.id.ll_line_search_edit);
		lvLineSearch = (ListView) findViewById(R.id.lv_line_search);
		lvAroundSite = (ListView) findViewById(R.id.lv_around_site);
		lvLineSearch = (ListView) findViewById(R.id.lv_line_search);
		lvAroundSite = (ListView) findViewById(R.id.lv_around_site);

		lvBusSearch = (ListView) findViewById(R.id.lv_bus_search);
		ivLineSearch = (ImageView) findViewById(R.id.iv_line_search);
		etLineSearch = (EditText) findViewById(R.id.et_line_search);
		btnGrayReverse = (ImageView) findViewById(R.id.btn_gray_reverse);
		tvCurLoc = (TextView) findViewById(R.id.tv_current_location);

		tvCompanyName = (TextView) findViewById(R.id.tv_company_name);
		tvPrice = (TextView) findViewById(R.id.tv_price);
		tvDesc = (TextView) findViewById(R.id.tv_desc);
		tvSiteCount = (TextView) findViewById(R.id.tv_site_count);
		tvLineTime = (TextView) findViewById(R.id.tv_line_time);

		etStart = (EditText) findViewById(R.id.et_start);
		etEnd = (EditText) findViewById(R.id.et_end);
		ivChange = (ImageView) findViewById(R.id.iv_change);
		ivBusSearch = (ImageView) findViewById(R.id.iv_bus_search);
		tvLineName = (TextView) findViewById(R.id.tv_line_name);

		mapNet = OcnMapNet.getInstance(this);
		mapData = OcnMapData.getInstance();
		// One listener instance serves every request and routes by request id.
		busSearchResponse = new BusSearchListener();
		// Created on the main thread during onCreate, so its messages are handled on the UI
		// thread, where the views can be changed.
		busSearchHandler = new BusSearchHandler();
		bundle = new Bundle();
		subBusSearch = new SubBusSearch(this);
		busSearchListener = new OnBusSearchClickListener();
		// The suggestion adapter is built for site-name results and is refreshed through
		// notifyDataSetChanged as nameList changes.
		busSearchadapter = subBusSearch.new BusSearchadapter(this, OcnMapConstant.REQ_SITE_NAME_LIST);

		currentLoc = PublicFunctions.getStringFromResources(this,
				R.string.str_current_location);
		cannotGet = PublicFunctions.getStringFromResources(this,
				R.string.str_cannot_get);
	}

	private void setupTitleBar() {
		// The three tabs share one listener that branches on the view id.
		btnBusSite.setOnClickListener(busSearchListener);
		btnBusLine.setOnClickListener(busSearchListener);
		btnLocate.setOnClickListener(busSearchListener);
	}

	private void setupView() {
		// 初始化车次查询界面
		lvBusSearch.setAdapter(busSearchadapter);
		ivBusSearch.setOnClickListener(new LineSearchListener());
		ivLineSearch.setOnClickListener(new LineSearchListener());
		btnGrayReverse.setOnClickListener(new LineSearchListener());

		// Swaps every piece of per-side state before the texts, so the watchers fired by setText
		// see lists and key names that already match the new texts.
		ivChange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JSONArray tmpEndJsonArr = endNameList;
				endNameList = startNameList;
				startNameList = tmpEndJsonArr;
				JSONObject tmpEndJson = endJson;
				endJson = startJson;
				startJson = tmpEndJson;
				String tmpEndKeyName = endKeyName;
				endKeyName = startKeyName;
				startKeyName = tmpEndKeyName;

				// Each setText fires its field's watcher, which sets isStart and clears and
				// re-derives that side's chosen station. In this order the field written last, and
				// so the final isStart, is the one now holding the text that was being edited.
				// Example: editing start (isStart true) ends with etEnd written last, so isStart
				// ends false.
				if (isStart) {
					String startTemp = etStart.getText().toString();
					etStart.setText(etEnd.getText());
					etEnd.setText(startTemp);
				} else {
					String startTemp = etEnd.getText().toString();
					etEnd.setText(etStart.getText());
					etStart.setText(startTemp);
				}
			}
		});

		etStart.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				synchronized (this) {
					isStart = true;
					// Cleared on every edit, so a station picked earlier counts only if the new
					// text matches a station name exactly.
					startJson = null;
					String keyName = s.toString();
					if (startKeyName != null && keyName.contains(startKeyName)) {
						if (startNameList != null) {
							nameList = getSiteNameIndexes(isStart, keyName);
							busSearchadapter.notifyDataSetChanged();
							// The first filtered entry becomes the start station only when its
							// name equals the text exactly. Example: text "Park" matching "Park
							// Rd" at index 2 and "Park" at index 5 gives nameList [2,5], and
							// startJson stays null because entry 2 is not named "Park".
							if (nameList != null && nameList.length > 0) {
								try {
									JSONObject tmpJson = startNameList
											.getJSONObject(nameList[0]);
									if (keyName.equals(tmpJson.getString("name")))
										startJson = tmpJson;
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						} else {
							// The list stays disabled until the handler processes the
							// REQ_SITE_NAME_LIST response and enables it again.
							lvBusSearch.setEnabled(false);
							mapNet.sendReqSiteNameList(keyName, "",
									busSearchResponse);
						}
					} else {
						if (!PublicFunctions.isStringNullorEmpty(keyName)) {
							startKeyName = keyName;
							lvBusSearch.setEnabled(false);
							mapNet.sendReqSiteNameList(keyName, "",
									busSearchResponse);
						}
					}
				}
			}
		});

		etEnd.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				synchronized (this) {
					isStart = false;
					endJson = null;
					String keyName = s.toString();
					if (endKeyName != null && keyName.contains(endKeyName)) {
						if (endNameList != null) {
							nameList = getSiteNameIndexes(isStart, keyName);
							busSearchadapter.notifyDataSetChanged();
							if (nameList != null && nameList.length > 0) {
								try {
									JSONObject tmpJson = endNameList
											.getJSONObject(nameList[0]);
									if (keyName.equals(tmpJson.getString("name")))
										endJson = tmpJson;
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						} else {
							lvBusSearch.setEnabled(false);
							mapNet.sendReqSiteNameList(keyName, "",
									busSearchResponse);
						}
					} else {
						if (!PublicFunctions.isStringNullorEmpty(keyName)) {
							endKeyName = keyName;
							lvBusSearch.setEnabled(false);
							mapNet.sendReqSiteNameList(keyName, "",
									busSearchResponse);
						}
					}
				}
			}
		});

		lvBusSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the filtered nameList, and the result indexes the full list of
				// the side given by isStart.
				synchronized (this) {
					String name = "";
					try {
						if (getNameList() != null && nameList != null)
							name = getNameList().getJSONObject(
									nameList[position]).getString("name");
						else
							name = "";
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// setText below runs the watcher, which overwrites the entry chosen here (with
					// the first entry whose name contains the chosen name), so the pick is put back
					// after it.
					if (isStart) {
						try {
							startJson = startNameList.getJSONObject(nameList[position]);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						JSONObject picked = startJson;
						etStart.setText(name);
						startJson = picked;
						etStart.setSelection(name.length());
					} else {
						try {
							endJson = endNameList.getJSONObject(nameList[position]);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						JSONObject picked = endJson;
						etEnd.setText(name);
						endJson = picked;
						etEnd.setSelection(name.length());
					}
				}
			}
		});

		// A "bundleType" extra hides the tabs and shows a title. "FROM_HERE" fills the start field
		// with entityName and "GO_THERE" fills the end field. The key name is set first, so the
		// watcher sees text containing the key with no list loaded and sends a site-name request
		// for it.
		if (bundleType != null) {
			tvLineName.setText(R.string.str_how_to_get_there);
			llTopTabs.setVisibility(View.GONE);
			tvLineName.setVisibility(View.VISIBLE);
			if (bundleType.equals("FROM_HERE")) {
				startKeyName = entityName;
				synchronized (this) {
					isStart = true;
				}
				etStart.setText(entityName);
			} else if (bundleType.equals("GO_THERE")) {
				endKeyName = entityName;
				synchronized (this) {
					isStart = false;
				}
				etEnd.setText(entityName);
			}
		}
	}

	/**
	 * Returns the indexes, in ascending order, of the chosen side's entries whose "name" contains
	 * keyName. It returns an empty array when nothing matches and null when that side's list has
	 * not loaded. An entry whose name can't be read counts as "", so it matches only an empty
	 * keyName. Example: names ["A St","B Rd","A Park"] with key "A" give [0,2].
	 */
	private int[] getSiteNameIndexes(boolean isStart, String keyName) {
		JSONArray theNameList = null;
		if (isStart)
			theNameList = startNameList;
		else
			theNameList = endNameList;

		if (theNameList != null) {
			int len = theNameList.length();
			int[] tmpNameArr = new int[len];
			int tmpLen = 0;
			for (int i = 0; i < len; i++) {
				String name = "";
				try {
					name = theNameList.getJSONObject(i).getString("name");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (name.contains(keyName)) {
					tmpNameArr[tmpLen++] = i;
				}
			}

			// tmpNameArr was sized for the worst case of every entry matching; only its first
			// tmpLen slots are copied out.
			int[] result = new int[tmpLen];
			for (int i = 0; i < tmpLen; i++) {
				result[i] = tmpNameArr[i];
			}
			return result;
		}
		return null;
	}

	/**
	 * Assigned in init and shared by the three tab buttons in setupTitleBar.
	 */
	private OnBusSearchClickListener busSearchListener = null;

	/**
	 * Called by the handler after a line-search response. It pulls "line" and its "stations" from
	 * lineSearch, fills the detail texts, shows the line name as the header and installs a new
	 * adapter on the line list. Because line and stations are fields, a response without these
	 * keys leaves the earlier values in place. The local lineName shadows the field that the
	 * reverse button reads, so that field is not changed here.
	 */
	private void setupLineSearchView() {
		String lineName = "";
		String lineDesc = "";
		String siteCount = "";
		String lineTime = "";

		if (lineSearch != null) {
			try {
				line = lineSearch.getJSONObject("line");
				stations = lineSearch.getJSONObject("line").getJSONArray("stations");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (line != null) {
			try {
				lineName = line.getString("name");
				// Both times go through PublicFunctions.formatTime; if either key is missing, the
				// exception leaves lineName or lineTime as set so far.
				String endTime = PublicFunctions.formatTime(line.getString("endTime"));
				String startTime = PublicFunctions.formatTime(line.getString("startTime"));
				lineTime = PublicFunctions.getStringFromResources(this,R.string.str_first_bus) + startTime + "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd" + PublicFunctions.getStringFromResources(this,R.string.str_last_bus) + endTime;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				// If either "companyName" or "price" is missing, both setText calls are skipped
				// and the two views keep their earlier texts.
				String companyName = line.getString("companyName");
				String price = line.getString("price");
				companyName = "\ufffd\ufffd\u04ea\ufffd\ufffd\u02fe\ufffd\ufffd" + companyName;
				price = "\u01b1\ufffd\u06e3\ufffd" + price;
				tvCompanyName.setText(companyName);
				tvPrice.setText(price);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (stations != null) {
			String totalSite = PublicFunctions.getStringFromResources(this, R.string.str_total_sites);
			// str_total_sites is used as a format string whose one argument is the station count
			// as text; e.g. 12 stations gives format(totalSite, "12").
			siteCount = String.format(totalSite, String.valueOf(stations.length()));
			try {
				// Joins the first and last station names with "--"; a single station gives the
				// same name twice. An empty array makes getJSONObject(0) throw a JSONException,
				// which is caught and leaves lineDesc empty.
				lineDesc = "" + stations.getJSONObject(0).getString("name") + "--" + stations.getJSONObject(stations.length()-1).getString("name");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		tvLineName.setText(lineName);
		tvDesc.setText(lineDesc);
		tvSiteCount.setText(siteCount);
		tvLineTime.setText(lineTime);

		llTopTabs.setVisibility(View.GONE);
		llLineSearchEdit.setVisibility(View.GONE);
		tvLineName.setVisibility(View.VISIBLE);
		isReadyFinish = false; // finish should be back rather than finish

		SubBusSearch.BusSearchadapter lineSearchAdapter = subBusSearch.new BusSearchadapter(this, OcnMapConstant.REQ_LINE_SEARCH);
		lvLineSearch.setAdapter(lineSearchAdapter);
		lvLineSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Opens LineOfSiteActivity with the tapped station's "id" and "siteName"; a
				// malformed entry only logs the exception and opens nothing.
				try {
					String siteId = stations.getJSONObject(position).getString("id");
					String siteName = stations.getJSONObject(position).getString("name");
					Bundle bundle = new Bundle();
					bundle.putString("id", siteId);
					bundle.putString("siteName",siteName);
					PublicFunctions.startNewActivity(BusSearchActivity.this,LineOfSiteActivity.class, bundle);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public JSONArray getNameList() {
		// Returns the list of the side that drives the suggestions now; null until that side's
		// site-name response has been stored.
		return isStart ? startNameList : endNameList;
	}

	@Override
	protected void onResume() {
		// gpsLoc exists only after the locate tab has run getLocations; its updates are requested
		// again here and removed in onPause, onStop and onDestroy.
		if (gpsLoc != null) {
			gpsLoc.requestLoc();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (gpsLoc != null) {
			gpsLoc.removeLoc();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		if (gpsLoc != null) {
			gpsLoc.removeLoc();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (gpsLoc != null) {
			gpsLoc.removeLoc();
		}
		super.onDestroy();
	}

	/**
	 * Handles back, trip search, line search and the direction toggle; the branch is chosen by the
	 * clicked view's id.
	 */
	private class LineSearchListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_back) {
				// With a line detail open, back restores the tabs and the search box and hides the
				// detail rather than leaving.
				if (isReadyFinish) {
					finish();
				} else {
					llTopTabs.setVisibility(View.VISIBLE);
					tvLineName.setVisibility(View.GONE);
					llLineSearchEdit.setVisibility(View.VISIBLE);
					llLineDetail.setVisibility(View.GONE);
					isReadyFinish = true;
				}
			} else if (v.getId() == R.id.iv_bus_search) {
				// When no start station was chosen, the first entry matching the start text is
				// used. Unlike the watcher, there is no exact-name check here, so "Park" matching
				// "Park Rd" at index 2 and "Park" at index 5 picks index 2. Empty text, an
				// unloaded list and no match each show a message and stop.
				if (startJson == null) {
					String sName = etStart.getText().toString();
					if (PublicFunctions.isStringNullorEmpty(sName)) {
						Toast.makeText(BusSearchActivity.this,
								R.string.str_start_not_found,
								Toast.LENGTH_LONG).show();
						return;
					}
					nameList = getSiteNameIndexes(true, sName);

					// A null result means the start list never loaded, so the error recorded for
					// the site-name request is shown.
					if (nameList == null) {
						int statusCode = mapData
								.getErrorCode(OcnMapConstant.REQ_SITE_NAME_LIST);
						PublicFunctions.handleErrorMessage(BusSearchActivity.this, statusCode);
						return;
					} else if (nameList.length == 0) {
						Toast.makeText(BusSearchActivity.this,
								R.string.str_not_relative_start,
								Toast.LENGTH_LONG).show();
						return;
					} else {
						// nameList now holds start indexes, so isStart is set to match before the
						// adapter is refreshed.
						synchronized (this) {
							isStart = true;
						}
						JSONObject tmpJson = null;
						try {
							tmpJson = startNameList.getJSONObject(nameList[0]);
							startJson = tmpJson;
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// startJson is still null here only when the entry at nameList[0] is not a
						// JSON object; the user is asked to pick a start station.
						if (startJson == null) {
							busSearchadapter.notifyDataSetChanged();
							Toast.makeText(BusSearchActivity.this,R.string.str_pls_select_start,Toast.LENGTH_LONG).show();
							return;
						}
					}
				}

				// Same fallback for the end side; it leaves isStart false.
				if (endJson == null) {
					String sName = etEnd.getText().toString();
					if (PublicFunctions.isStringNullorEmpty(sName)) {
						Toast.makeText(BusSearchActivity.this,R.string.str_end_not_found,Toast.LENGTH_LONG).show();
						return;
					}
					nameList = getSiteNameIndexes(false, sName);

					if (nameList == null) {
						int statusCode = mapData.getErrorCode(OcnMapConstant.REQ_SITE_NAME_LIST);
						PublicFunctions.handleErrorMessage(BusSearchActivity.this, statusCode);
						return;
					} else if (nameList.length == 0) {
						Toast.makeText(BusSearchActivity.this,R.string.str_not_relative_end, Toast.LENGTH_LONG).show();
						return;
					} else {
						synchronized (this) {
							isStart = false;
						}
						JSONObject tmpJson = null;
						try {
							tmpJson = endNameList.getJSONObject(nameList[0]);
							endJson = tmpJson;
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (endJson == null) {
							busSearchadapter.notifyDataSetChanged();
							Toast.makeText(BusSearchActivity.this, R.string.str_pls_select_end, Toast.LENGTH_LONG).show();
							return;
						}
					}
				}

				// Both stations need "id", "name", "type" and "coordinate" x/y; if any is missing,
				// the exception stops things before the request is sent. The values also go into
				// the activity's bundle field, which the handler hands to LineSelectActivity on
				// success.
				try {
					String startId = startJson.getString("id");
					String startName = startJson.getString("name");
					String startType = startJson.getString("type");
					String startX = startJson.getJSONObject("coordinate").getString("x");
					String startY = startJson.getJSONObject("coordinate").getString("y");
					String endId = endJson.getString("id");
					String endName = endJson.getString("name");
					String endType = endJson.getString("type");
					String endX = endJson.getJSONObject("coordinate").getString("x");
					String endY = endJson.getJSONObject("coordinate").getString("y");

					bundle.putString("startId", startId);
					bundle.putString("startName", startName);
					bundle.putString("startType", startType);
					bundle.putString("startX", startX);
					bundle.putString("startY", startY);
					bundle.putString("endId", endId);
					bundle.putString("endName", endName);
					bundle.putString("endType", endType);
					bundle.putString("endX", endX);
					bundle.putString("endY", endY);

					mapNet.sendReqTwoPoint(startId, startName, startType,
							startX, startY, endId, endName, endType, endX, endY,
							"", busSearchResponse);
					// The dialog is shown after the request is sent. The handler dismisses it on
					// the main thread, which can't run before this click handler returns.
					progressDialog = PublicFunctions.creatProgressDialog(
							BusSearchActivity.this, null,
							R.string.str_loading, true, true, progressDialog);
					progressDialog.show();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (v.getId() == R.id.iv_line_search) {
				// The typed name is kept in the field for the reverse button. A new search always
				// asks for "up" and resets isUp, so the next reverse press asks for "down".
				lineName = etLineSearch.getText().toString();
				mapNet.sendReqLineSearch(lineName, "up", "",busSearchResponse);
				progressDialog = PublicFunctions.creatProgressDialog(BusSearchActivity.this, null, R.string.str_loading, true, true, progressDialog);
				progressDialog.show();
				isUp = false;
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etLineSearch.getWindowToken(), 0);
			} else if (v.getId() == R.id.btn_gray_reverse) {
				// lineName is null only before any line search; the reverse button then uses the
				// current text.
				if (lineName == null)
					lineName = etLineSearch.getText().toString();
				String direction = "";
				// Toggles direction: with isUp false it sends "down" and sets isUp true, and the
				// next press sends "up" and sets it false again. The button image shows the
				// direction now displayed.
				if (isUp) {
					direction = "up";
					isUp = false;
					btnGrayReverse.setBackgroundResource(R.drawable.btn_back_track_bg);
				} else {
					direction = "down";
					isUp = true;
					btnGrayReverse.setBackgroundResource(R.drawable.btn_go_track_bg);
				}
				mapNet.sendReqLineSearch(lineName, direction, "",busSearchResponse);
				progressDialog = PublicFunctions.creatProgressDialog(BusSearchActivity.this, null, R.string.str_loading, true, true, progressDialog);
				progressDialog.show();
			}
		}
	}

	private Dialog gPSAlerDialog = null;

	/**
	 * On success, each of the four request kinds only posts its id to busSearchHandler, so every
	 * view update happens in handleMessage. On failure, only line, nearby and two-point requests
	 * are handled: the progress dialog is cancelled and the error code stored for that id is
	 * shown. Any other id is ignored.
	 */
	private class BusSearchListener implements Interfaces.IServerResponseListener {
		@Override
		public void handleResponse(int reqId, boolean result) {
			if (result) {
				switch (reqId) {
				case OcnMapConstant.REQ_SITE_NAME_LIST:
					busSearchHandler.sendEmptyMessage(reqId);
					break;
				case OcnMapConstant.REQ_LINE_SEARCH:
					busSearchHandler.sendEmptyMessage(reqId);
					break;
				case OcnMapConstant.REQ_NEARBY_STATIONS:
					busSearchHandler.sendEmptyMessage(reqId);
					break;
				case OcnMapConstant.REQ_TWO_POINT_SEARCH:
					busSearchHandler.sendEmptyMessage(reqId);
					break;
				}
			} else {
				switch (reqId) {
				case OcnMapConstant.REQ_LINE_SEARCH:
				case OcnMapConstant.REQ_NEARBY_STATIONS:
				case OcnMapConstant.REQ_TWO_POINT_SEARCH: {
					if (progressDialog != null)
						progressDialog.cancel();
					int statusCode = mapData.getErrorCode(reqId);
					PublicFunctions.handleErrorMessage(BusSearchActivity.this,		statusCode);
					break;
				}
				}
			}
		}
	}

	private class BusSearchHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Stores the response as the list of the side given by isStart when the message is
			// handled, then filters it by the key that was sent. If the field text has changed
			// since, it filters again by the current text. Example: request sent for "Pa" and
			// field now "Park": the list is filtered by "Park", and startJson is set only if the
			// first match is named exactly "Park".
			case OcnMapConstant.REQ_SITE_NAME_LIST: {
				PublicFunctions.dismissDialog(progressDialog);
				if (mapData.getSiteNameList() != null) {
					synchronized (this) {
						if (isStart) {
							startNameList = mapData.getSiteNameList();
							nameList = getSiteNameIndexes(isStart, startKeyName);
							busSearchadapter.notifyDataSetChanged();
							String keyName = etStart.getText().toString();
							if (!startKeyName.equals(keyName)) {
								nameList = getSiteNameIndexes(isStart, keyName);
								busSearchadapter.notifyDataSetChanged();
							}
							if (nameList != null && nameList.length > 0) {
								JSONObject tmpJson = null;
								try {
									tmpJson = startNameList.getJSONObject(nameList[0]);
									if (keyName.equals(tmpJson.getString("name")))
										startJson = tmpJson;
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						} else {
							endNameList = mapData.getSiteNameList();
							nameList = getSiteNameIndexes(isStart, endKeyName);
							busSearchadapter.notifyDataSetChanged();
							String keyName = "";
							keyName = etEnd.getText().toString();
							if (!endKeyName.equals(keyName)) {
								nameList = getSiteNameIndexes(isStart, keyName);
								busSearchadapter.notifyDataSetChanged();
							}
							if (nameList != null && nameList.length > 0) {
								JSONObject tmpJson = null;
								try {
									tmpJson = endNameList.getJSONObject(nameList[0]);
									if (keyName.equals(tmpJson.getString("name")))
										endJson = tmpJson;
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
				// Runs whether or not a list arrived, undoing the disable done when the request
				// was sent.
				lvBusSearch.setEnabled(true);
				break;
			}

			case OcnMapConstant.REQ_LINE_SEARCH:
				PublicFunctions.dismissDialog(progressDialog);

				lineSearch = mapData.getLineSearch();

				// The detail panels are made visible before setupLineSearchView fills them and
				// hides the tabs and search box.
				llLineDetail.setVisibility(View.VISIBLE);
				lvLineSearch.setVisibility(View.VISIBLE);

				setupLineSearchView();
				break;

			case OcnMapConstant.REQ_NEARBY_STATIONS:
				PublicFunctions.dismissDialog(progressDialog);
				setupLocView();
				break;

			// Opens LineSelectActivity with the bundle filled by the search button just before the
			// request.
			case OcnMapConstant.REQ_TWO_POINT_SEARCH:
				PublicFunctions.dismissDialog(progressDialog);
				PublicFunctions.startNewActivity(BusSearchActivity.this,LineSelectActivity.class, bundle);
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Switches between the three tabs: each branch highlights one tab image, shows its panel and
	 * hides the other two. Only the locate tab does more: it hides the keyboard and starts a
	 * location lookup on every tap.
	 */
	private class OnBusSearchClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_tab_locate) {
				btnBusSite.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bus));
				btnBusLine.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_line));
				btnLocate.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_locate_site_cur));
				llBusSearch.setVisibility(View.GONE);
				llLineSearch.setVisibility(View.GONE);
				llAroundSite.setVisibility(View.VISIBLE);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etLineSearch.getWindowToken(), 0);
				getLocations();
			} else if (v.getId() == R.id.btn_tab_bus) {
				btnBusSite.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bus_cur));
				btnBusLine.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_line));
				btnLocate.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_locate_site));
				llBusSearch.setVisibility(View.VISIBLE);
				llLineSearch.setVisibility(View.GONE);
				llAroundSite.setVisibility(View.GONE);
			} else if (v.getId() == R.id.btn_tab_line) {
				btnBusSite.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bus));
				btnBusLine.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_line_cur));
				btnLocate.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_locate_site));
				llBusSearch.setVisibility(View.GONE);
				llLineSearch.setVisibility(View.VISIBLE);
				llAroundSite.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 获取当前位置坐标,获取当前位置的周边信息
	 */
	private void getLocations() {
		// The earlier GpsLocation stops its updates before a new one replaces it, so only one
		// instance keeps listening.
		if (gpsLoc != null) gpsLoc.removeLoc();
		gpsLoc = new GpsLocation(this);// 获得Gps对象
		gpsLoc.setLocation();
		boolean showProgressDialog = true;
		// When GPS is off, the settings prompt appears only while OcnMapAppData's alert flag is
		// set. No progress dialog is shown then, but a position from setLocation may still be
		// used.
		boolean isGPSAvailable = OcnMapAppData.isGPSAvailable();
		if (!isGPSAvailable) {
			if (OcnMapAppData.isGPSAlertShow()) {
				showGPSAlerDialog();
			}
			showProgressDialog = false;
		}
		lat = gpsLoc.getLat();
		lng = gpsLoc.getLng();
		// A null latitude or longitude means no position is available yet, so the screen shows the
		// "cannot get" text instead of sending a request.
		if ((lat == null) || (lng == null)) {
			Toast.makeText(BusSearchActivity.this, R.string.str_cannot_getloc_now, Toast.LENGTH_LONG).show();
			tvCurLoc.setText(this.currentLoc + cannotGet);
		} else {
			// A request is sent only when the position, compared as strings, differs from the last
			// one requested. Example: a second tap at the same lat/lng sends nothing and leaves
			// the old list.
			if (!(lat.equals(strLat)) || !(lng.equals(strLng))) {
				strLng = lng;
				strLat = lat;
				String dist = "";
				String cityId = "";
				mapNet.sendReqNearByStations(strLng, strLat, dist, cityId, busSearchResponse);
				if (showProgressDialog) {
					progressDialog = PublicFunctions.creatProgressDialog(this, null, R.string.str_loading, true, true, progressDialog);
					progressDialog.show();
				}
			}
		}
	}

	/**
	 * Yes opens the system location settings and waits for a result; any button, and cancelling,
	 * clears the alert flag so the prompt is not shown again.
	 */
	private void showGPSAlerDialog() {
		DialogInterface.OnClickListener alertOnClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case AlertDialog.BUTTON_POSITIVE:
					dialog.dismiss();
					Intent locationSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivityForResult(locationSettingIntent, REQ_OPEN_GPS_SETTING);

					break;
				case AlertDialog.BUTTON_NEGATIVE:
					dialog.dismiss();
					break;
				}
				OcnMapAppData.setGPSAlertShow(false);
			}
		};
		this.gPSAlerDialog = PublicFunctions.CreatDialog(this,R.string.str_small_tips, R.string.str_location_setting_prompt,
				PublicFunctions.getStringFromResources(this,R.string.str_yes),PublicFunctions.getStringFromResources(this,R.string.str_no),
				null,true, AlertDialog.BUTTON_POSITIVE,alertOnClickListener);
		this.gPSAlerDialog.setOnCancelListener(new Dialog.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				OcnMapAppData.setGPSAlertShow(false);
			}
		});
		this.gPSAlerDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        // Runs for any request code or result, so coming back from the settings screen
	        // refreshes the position and nearby stations.
	        getLocations();
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void setupLocView() {
		// Reads "stationList" and "geo" from the nearby-stations response; when a key is missing,
		// the fields keep the values from an earlier response.
		nearByStaions = mapData.getNearByStations();

		if (nearByStaions != null) {
			try {
				staionsList = nearByStaions.getJSONArray("stationList");
				getAddr = nearByStaions.getString("geo");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (staionsList != null) {
			SubBusSearch.BusSearchadapter locAdapter = subBusSearch.new BusSearchadapter(
					BusSearchActivity.this, OcnMapConstant.REQ_NEARBY_STATIONS);
			lvAroundSite.setAdapter(locAdapter);
			lvAroundSite.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int pos, long rowId) {
					// Tapping a station passes its name, map point and id to the current map view,
					// then finishes to return to the map. Values not read before a JSONException
					// keep their defaults: "" for text and -1 for coordinates.
					int type = OcnMapConstant.BUS_STATION_ACT_TYPE;
					Bundle b = new Bundle();
					String busName = "";
					int enX = -1;
					int enY = -1;
					String id = "";
					try {
						id = BusSearchActivity.this.staionsList.getJSONObject(pos).getString("id");
						busName = BusSearchActivity.this.staionsList.getJSONObject(pos).getString("name");
						enX = BusSearchActivity.this.staionsList.getJSONObject(pos).getJSONObject("coordinate").getInt("x");
						enY = 58 + BusSearchActivity.this.staionsList.getJSONObject(pos).getJSONObject("coordinate").getInt("y");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					b.putString("busName", busName);
					Point pt = new Point(enX, enY);
					OcnMapView mapView = OcnMapAppData.getCurMapView();
					OcnMapView.setEntityData(pt, busName, -1, type);
					mapView.setBusId(id);
					if (type != -1) {
						finish();
					}
				}
			});
		}

		// The current-location line is the fixed prefix followed by the "geo" address, or by the
		// "cannot get" text when no address was read.
		if (this.getAddr != null) {
			this.tvCurLoc.setText(this.currentLoc + this.getAddr);
		} else {
			this.tvCurLoc.setText(this.currentLoc + this.cannotGet);
		}
	}

}
