/*
 * Shows the details of one map entity or shop and links it to the shared map view. init reads the
 * launch extras, chosen by ActType, and binds the views. For entity and shop types, setupView
 * sends one network request. Its listener passes success to EntityHandler, which parses the JSON
 * kept by OcnMapData into the address, phone, coordinates and image path, then fetches the photo
 * on a worker thread that posts back to the same handler. The shared OcnMapView is moved into this
 * screen and put back before finishing. readyExit records whether the map page or the info page is
 * showing, so a back press from the map returns to the info page first.
 */
package com.seltara.map;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seltara.common.Interfaces;
import com.seltara.common.PublicFunctions;
import com.seltara.common.SettingManager;
import com.seltara.mapData.ConfigurationChanger;
import com.seltara.mapData.EntityMark;
import com.seltara.mapData.OcnMapAppData;
import com.seltara.mapData.OcnMapConstant;
import com.seltara.mapData.OcnMapData;
import com.seltara.mapView.OcnMapView;
import com.seltara.net.OcnMapNet;

import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntityInfoActivity extends Activity {

	private String entityName = null;
	/**
	 * Stays 0 for OTHER_ACT_TYPE, since init reads an id only for the entity and shop types.
	 */
	private int entityId = 0;
	private EntityHandler entityHandler = null;
	private EntityResponse entityResponse = null;
	private OcnMapNet mapNet = null;
	private OcnMapData mapData = null;
	private ProgressDialog progressDialog = null;
	private String addr = null;
	private JSONArray entityList = null;
	private String tel = null;
	/**
	 * Coordinates come from the server reply; setEntityMap treats a position of (0,0) as unknown
	 * and places no mark.
	 */
	private int entityX = 0;
	private int entityY = 0;
	private TextView tvEntityName = null;
	private TextView tvEntityAddr = null;
	private TextView tvEntityPhone = null;
	private String imgUrl = null;
	private ImageView ivEntityPhoto = null;

	private ImageView btnFromHere = null;
	private ImageView btnGoThere = null;
	private ImageView btnBack = null;
	private ImageView btnMap = null;
	private ImageView ivLine = null;

	private LinearLayout llAroundSearch = null;
	private LinearLayout llPhoneNo = null;
	private LinearLayout llShopsHere = null;
	private LinearLayout llSendToFriend = null;
	private LinearLayout llEntityMap = null;
	private LinearLayout llEntityInfo = null;
	private SettingManager setting = null;
	private OnTopClickListener topClickListener = null;

	private ViewGroup viewGroup = null;
	private OcnMapView view = null;

	/**
	 * Set on the first map show, so setEntityMap runs at most once for each activity instance.
	 */
	private boolean isSetMapShow = false;
	private ArrayList<EntityMark> entityPts = new ArrayList<EntityMark>();
	/**
	 * Stays -1 until init reads "ActType"; it picks which extras keys are read and which request
	 * is sent.
	 */
	private int actType = -1;
	/**
	 * True while the info page is showing and false while the map page is showing; both back paths
	 * check it to decide between finishing and switching pages.
	 */
	private boolean readyExit = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.entity_info);

		// init must run first: setupView uses the views, singletons and listeners that init
		// assigns.
		init();
		setupView();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ConfigurationChanger.onConfigurationChanged(newConfig, this,
				OcnMapView.scrH, OcnMapView.scrW);
	}

	/**
	 * Expects extras holding an ActType int. The entity type reads "name" and "id", the shop type
	 * reads "shopName" and "shopId", and the other type reads only "name". The findViewById calls
	 * rely on onCreate having called setContentView already.
	 */
	private void init() {
		Bundle bundle = getIntent().getExtras();
		actType = bundle.getInt("ActType");

		if (actType == OcnMapConstant.ENTITY_ACT_TYPE) {
			entityName = bundle.getString("name");
			entityId = bundle.getInt("id");
		} else if (actType == OcnMapConstant.SHOP_ACT_TYPE) {
			entityName = bundle.getString("shopName");
			entityId = bundle.getInt("shopId");
		} else if (actType == OcnMapConstant.OTHER_ACT_TYPE) {
			entityName = bundle.getString("name");
		}

		entityHandler = new EntityHandler();
		entityResponse = new EntityResponse();
		mapNet = OcnMapNet.getInstance(this);
		mapData = OcnMapData.getInstance();
		setting = SettingManager.getInstance(getApplication());

		tvEntityName = (TextView) findViewById(R.id.tv_entity_name);
		tvEntityAddr = (TextView) findViewById(R.id.tv_entity_addr);
		tvEntityPhone = (TextView) findViewById(R.id.tv_entity_phone);
		ivEntityPhoto = (ImageView) findViewById(R.id.iv_entity_photo);
		btnFromHere = (ImageView) findViewById(R.id.btn_from_here);
		btnGoThere = (ImageView) findViewById(R.id.btn_go_there);
		btnBack = (ImageView) findViewById(R.id.btn_back);
		btnMap = (ImageView) findViewById(R.id.btn_show_map);
		llAroundSearch = (LinearLayout) findViewById(R.id.ll_around_search);
		llPhoneNo = (LinearLayout) findViewById(R.id.ll_phone_no);
		llShopsHere = (LinearLayout) findViewById(R.id.ll_shops_here);
		llSendToFriend = (LinearLayout) findViewById(R.id.ll_send_to_friend);
		llEntityInfo = (LinearLayout) findViewById(R.id.ll_entity_info);
		llEntityMap = (LinearLayout) findViewById(R.id.ll_entity_map);
		ivLine = (ImageView) findViewById(R.id.iv_line);
	}

	private void setupView() {
		// The current map id from settings goes with each request, so the server answers for the
		// map the user is viewing.
		int mapId = setting.getCurMapId();
		if (actType == OcnMapConstant.ENTITY_ACT_TYPE) {
			// The request runs asynchronously; its reply arrives through
			// entityResponse.handleResponse, which later dismisses this dialog.
			mapNet.sendReqEntityInfo(entityId, mapId, entityResponse);
			tvEntityName.setText(entityName);
			progressDialog = PublicFunctions.creatProgressDialog(this, null,
					R.string.str_loading, true, true, progressDialog);
			progressDialog.show();
		} else if (actType == OcnMapConstant.SHOP_ACT_TYPE) {
			mapNet.sendReqShopDetail(mapId, entityId, entityResponse);
			tvEntityName.setText(entityName);
			// The shop and other types hide the shops-here row together with its divider line.
			llShopsHere.setVisibility(View.GONE);
			ivLine.setVisibility(View.GONE);

			progressDialog = PublicFunctions.creatProgressDialog(this, null,
					R.string.str_loading, true, true, progressDialog);
			progressDialog.show();
		} else if (actType == OcnMapConstant.OTHER_ACT_TYPE) {
			tvEntityName.setText(entityName);
			llShopsHere.setVisibility(View.GONE);
			ivLine.setVisibility(View.GONE);
		}

		topClickListener = new OnTopClickListener();
		btnFromHere.setOnClickListener(topClickListener);
		btnGoThere.setOnClickListener(topClickListener);
		btnBack.setOnClickListener(topClickListener);
		btnMap.setOnClickListener(topClickListener);
		llAroundSearch.setOnClickListener(topClickListener);
		llPhoneNo.setOnClickListener(topClickListener);
		llShopsHere.setOnClickListener(topClickListener);
		llSendToFriend.setOnClickListener(topClickListener);

		// The shared map view is moved into this screen; its original parent is kept to restore it on exit
		view = OcnMapAppData.getCurMapView();
		viewGroup = (ViewGroup) view.getParent();
		// The view is moved only when it is not already in llEntityMap. Android's addView throws
		// IllegalStateException for a child that still has a parent, so the view is removed first.
		if (llEntityMap != ((ViewGroup) view.getParent())) {
			((ViewGroup) (view.getParent())).removeView(view);
			llEntityMap.addView(view);
		}
	}

	/**
	 * Loads the image off the UI thread and posts the bitmap, with what = reqId, to entityHandler,
	 * which sets it on the main thread. On FileNotFoundException or a null bitmap, nothing is
	 * posted and the photo stays unchanged.
	 */
	private void loadImage(final String imgUrl, final int reqId) {
		new Thread() {
			@Override
			public void run() {
				Bitmap bm = null;

				try {
					bm = mapNet.loadImageFromUrl(imgUrl);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

				if (bm != null) {
					Message msg = entityHandler.obtainMessage(reqId,
							bm);
					entityHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	private void setEntityMap() {
		// The parent is checked again because the shared view may have been moved elsewhere since
		// setupView ran.
		if (llEntityMap != ((ViewGroup) view.getParent())) {
			((ViewGroup) (view.getParent())).removeView(view);
			llEntityMap.addView(view);
		}

		entityPts.clear();
		if (entityX != 0 || entityY != 0) {
			// Strips bold tags from the mark label, for example "<b>Park</b>" becomes "Park". The
			// entityName field itself changes, so later bus-search and SMS actions use the
			// stripped name.
			entityName = entityName.replace("</b>", "");
			entityName = entityName.replace("<b>", "");
			EntityMark eMark = new EntityMark(entityX, entityY, entityName,
					entityId);
			entityPts.add(eMark);
			view.setEntityPts(entityPts, false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (readyExit) {
				// Puts the shared map view back into its earlier parent and clears its mark before
				// finishing, so other screens get it back without this entity's mark.
				if (viewGroup != ((ViewGroup) (view.getParent()))) {
					((ViewGroup) (view.getParent())).removeView(view);
					viewGroup.addView(view);
				}
				view.clearEntityMark();
				finish();
			} else {
				llEntityMap.setVisibility(View.GONE);
				llEntityInfo.setVisibility(View.VISIBLE);
				btnMap.setVisibility(View.VISIBLE);
				readyExit = true;
				// Back only leaves the map page here, the activity stays open
				return true;
			}

		}
		// Handles every other key, and Back once finish has been called.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Created in init on the UI thread, so it runs there. It receives empty messages from
	 * EntityResponse and bitmap messages from loadImage.
	 */
	private class EntityHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Bitmap bm = null;
			switch (msg.what) {
			// Each group of keys has its own try block, so a missing "img" or "x" still leaves
			// addr and tel set. Inside one group, the first missing key skips the keys after it.
			case OcnMapConstant.REQ_ENTITY_INFO:
				progressDialog.dismiss();
				try {
					addr = mapData.getEntityInfo().getString("addr");
					tel = mapData.getEntityInfo().getString("tel");
					entityList = mapData.getEntityInfo().getJSONArray("list");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					entityX = mapData.getEntityInfo().getInt("x");
					entityY = mapData.getEntityInfo().getInt("y");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					imgUrl = mapData.getEntityInfo().getString("img");
				} catch (JSONException e) {
					e.printStackTrace();
					// A missing image key leaves the path empty, so no photo load starts.
					imgUrl = "";
				}
				tvEntityAddr.setText(addr);
				tvEntityPhone.setText(tel);

				if (!PublicFunctions.isStringNullorEmpty(imgUrl)) {
					// The server returns a relative image path; a fixed host prefix is added
					// before loading.
					imgUrl = "http://img.example" + imgUrl;
					loadImage(imgUrl, OcnMapConstant.REQ_LOAD_ENTITY_PHOTO);
				}

				break;

			case OcnMapConstant.REQ_LOAD_ENTITY_PHOTO:
				bm = (Bitmap) msg.obj;
				if (bm != null) {
					ivEntityPhoto.setImageBitmap(bm);
				}
				break;

			// All fields come from the "unit" object in one try block, read in the order address,
			// telOne, imageUrl, x, y. Any missing key resets the three strings to empty, but
			// entityX and entityY keep whatever was already read.
			case OcnMapConstant.REQ_SHOP_DETIAL:
				progressDialog.dismiss();
				JSONObject jsShopDetail = mapData.getShopDeatil();
				if (jsShopDetail != null) {
					try {
						addr = jsShopDetail.getJSONObject("unit").getString(
								"address");
						tel = jsShopDetail.getJSONObject("unit").getString(
								"telOne");
						imgUrl = jsShopDetail.getJSONObject("unit").getString(
								"imageUrl");
						entityX = jsShopDetail.getJSONObject("unit").getInt("x");
						entityY = jsShopDetail.getJSONObject("unit").getInt("y");
					} catch (JSONException e) {
						e.printStackTrace();
						addr = "";
						tel = "";
						imgUrl = "";
					}

					tvEntityAddr.setText(addr);
					tvEntityPhone.setText(tel);

					if (!PublicFunctions.isStringNullorEmpty(imgUrl)) {
						imgUrl = "http://img.example" + imgUrl;
						loadImage(imgUrl, OcnMapConstant.REQ_LOAD_ENTITY_PHOTO);
					}
				} else {
					// A null detail returns before super.handleMessage; the dialog has already
					// been dismissed.
					return;
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Turns the network callback into handler messages, using the request id as the message's
	 * what. On failure it cancels the dialog and shows the error for the status code OcnMapData
	 * holds for that request.
	 */
	private class EntityResponse implements Interfaces.IServerResponseListener {
		@Override
		public void handleResponse(int reqId, boolean result) {
			if (result) {
				switch (reqId) {
				case OcnMapConstant.REQ_ENTITY_INFO:
					entityHandler.sendEmptyMessage(reqId);
					break;

				case OcnMapConstant.REQ_SHOP_DETIAL:
					entityHandler.sendEmptyMessage(reqId);
					break;

				default:
					break;
				}
			} else {

				if (progressDialog != null) {
					progressDialog.cancel();
				}

				int statusCode = mapData.getErrorCode(reqId);
				PublicFunctions.handleErrorMessage(EntityInfoActivity.this,
						statusCode);
			}
		}
	}

	/**
	 * One instance serves all eight clickable views and picks the action by view id.
	 */
	private class OnTopClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			if (v.getId() == R.id.btn_from_here) {
				// From-here and go-there both open BusSearchActivity with the entity name; they
				// differ only in the bundleType value.
				bundle.putString("entityName", entityName);
				bundle.putString("bundleType", "FROM_HERE");
				PublicFunctions.startNewActivity(EntityInfoActivity.this,
						BusSearchActivity.class, bundle);
			} else if (v.getId() == R.id.btn_go_there) {
				bundle.putString("entityName", entityName);
				bundle.putString("bundleType", "GO_THERE");
				PublicFunctions.startNewActivity(EntityInfoActivity.this,
						BusSearchActivity.class, bundle);
			} else if (v.getId() == R.id.btn_back) {
				// Same two-step logic as the Back key: return to the info page from the map page,
				// otherwise restore the map view and finish.
				if (readyExit) {
					if (viewGroup != ((ViewGroup) (view.getParent()))) {
						((ViewGroup) (view.getParent())).removeView(view);
						viewGroup.addView(view);
					}
					view.clearEntityMark();
					finish();
				} else {
					llEntityMap.setVisibility(View.GONE);
					llEntityInfo.setVisibility(View.VISIBLE);
					btnMap.setVisibility(View.VISIBLE);
					readyExit = true;
				}
			} else if (v.getId() == R.id.btn_show_map) {
				llEntityInfo.setVisibility(View.GONE);
				llEntityMap.setVisibility(View.VISIBLE);
				btnMap.setVisibility(View.INVISIBLE);
				readyExit = false;
				if (!isSetMapShow) {

					setEntityMap();
					isSetMapShow = true;
				}
				// Entity data is pushed to OcnMapView on every show, even when the position is
				// still (0,0).
				Point pt = new Point(entityX, entityY);
				OcnMapView.setEntityData(pt, entityName, entityId, actType);
			} else if (v.getId() == R.id.ll_around_search) {
				// Around search receives the coordinates as well as the name; both are 0 for the
				// other type.
				bundle.putString("entityName", entityName);
				bundle.putInt("entityX", entityX);
				bundle.putInt("entityY", entityY);
				PublicFunctions.startNewActivity(EntityInfoActivity.this,
						AroundSearchActivity.class, bundle);
			} else if (v.getId() == R.id.ll_phone_no) {
				// A null or empty phone gives a toast. Otherwise ACTION_DIAL opens the dialer with
				// the number filled in, without placing the call.
				if (PublicFunctions.isStringNullorEmpty(tel)) {
					Toast.makeText(EntityInfoActivity.this,
							R.string.str_no_phone, Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:" + tel));
					EntityInfoActivity.this.startActivity(intent);
				}
			} else if (v.getId() == R.id.ll_shops_here) {
				bundle.putString("entityName", entityName);
				PublicFunctions.startNewActivity(EntityInfoActivity.this,
						ShopsInEnActivity.class, bundle);
			} else if (v.getId() == R.id.ll_send_to_friend) {
				// "smsto:" with no recipient opens the SMS composer and lets the user choose who
				// receives it. The text goes in the "sms_body" extra, with a null addr or tel
				// replaced by an empty string.
				Uri smsToUri = Uri.parse("smsto:");
				Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
				String smsTitle = "\ufffd\ufffd" + entityName + "\ufffd\ufffd  ";
				String content = "\ufffd\ufffd\u05b7\ufffd\ufffd" + (addr == null ? "" : addr) + "   \ufffd\u7ef0\ufffd\ufffd" + (tel == null ? "" : tel)
						+ "--<\ufffd\ufffd\ufffd\u0536\ufffd\ufffd\ufffd\u0226\ufffd\u05bb\ufffd\ufffd\u037c>";
				mIntent.putExtra("sms_body", (smsTitle + content));
				EntityInfoActivity.this.startActivity(mIntent);
			}
		}
	}
}
