/*
 * Shows the results of a keyword search or a type search as a paged list, and lets the user switch
 * to a map mode that plots each result as a mark. The activity borrows the shared map view from
 * OcnMapAppData. On start it detaches that view from its current parent and adds it to llShoplist,
 * and it puts the view back before finishing. Each page of results is read from the OcnMapData
 * singleton. A footer button sends a new request through OcnMapNet, ShopListResponse forwards a
 * successful reply to ShopListHandler, and the handler reloads resultList, swaps the footer and
 * refreshes the adapter. Two flags decide what happens next: isSetEntityShow says whether the
 * marks must be re-plotted, and isBackToFinish says whether Back leaves the activity or only
 * returns to the list.
 */
package com.seltara.map;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seltara.common.Interfaces;
import com.seltara.common.PublicFunctions;
import com.seltara.common.SettingManager;
import com.seltara.mapData.EntityMark;
import com.seltara.mapData.OcnMapAppData;
import com.seltara.mapData.OcnMapConstant;
import com.seltara.mapData.OcnMapData;
import com.seltara.mapView.OcnMapView;
import com.seltara.net.OcnMapNet;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopListActivity extends Activity
{
	private LinearLayout llShoplist = null;
	private ImageView btnBack = null;
	private ImageView btnList = null;
	private ImageView btnMap = null;
	private OcnMapView mapView = null;
	private OnClick onClick = null;
	private ListView lvShopList = null;
	
	private TextView tvNoResult = null;
	
	private ShopListAdapter adapter = null;
	/**
	 * Holds the paging footer added most recently, so the handler can remove it when the next page
	 * arrives.
	 */
	private View footer = null;
	
	// 点击列表按钮的次数
	private int clickListCount = 0;
	
	private OcnMapData mapData = null;
	private JSONObject resultData = null;
	private JSONArray resultList = null;
	
	/**
	 * The parent the shared map view had on entry; both exit paths re-add the view here.
	 */
	private ViewGroup viewGroup = null;
	
	// 当前的地图视图
	private OcnMapView curMapView = null;
	
	/**
	 * True once the marks of the current resultList have been pushed to the map view; the handler
	 * clears it for each new page so the next switch to map mode plots that page again.
	 */
	private boolean isSetEntityShow = false;
	
	// 是否是点返回键就退出页面，主要为了处理由列表模式（点返回退出页面）到地图模式（点返回退回到列表）
	private boolean isBackToFinish = true;
	
	private Bundle bundle = null;
	/**
	 * Re-read from settings before each page request, so a request uses the map that is current at
	 * the time of the tap.
	 */
	private int mapId = -1;
	// 当前页码、可显示的最大页码
	private int currentPageNo = 1;
	private int totalPageCount = 1;
	private SettingManager setting = null;
	private OcnMapNet mapNet = null;
	private ShopListResponse serverResponse = null;
	private ShopListHandler handler = null;
	private ProgressDialog progressDialog = null;
	
	/**
	 * Filled by setEntityMap in resultList order; a list tap uses its position to pick the point
	 * to centre on.
	 */
	private ArrayList<EntityMark> entityPts = new ArrayList<EntityMark>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shop_list);
		// init must run first, because setupView reads resultList and the page counters that init
		// loads.
		init();
		setupView();
	}
	
	private void init()
	{
		onClick = new OnClick();
		adapter = new ShopListAdapter(this);
		
		btnBack = (ImageView) findViewById(R.id.btn_back);
		btnList = (ImageView) findViewById(R.id.btn_list);
		btnMap = (ImageView) findViewById(R.id.btn_map);
		lvShopList = (ListView) findViewById(R.id.lv_shop_list);
		mapView = (OcnMapView) findViewById(R.id.map_view);
		llShoplist = (LinearLayout) findViewById(R.id.ll_shoplist);
		tvNoResult = (TextView) findViewById(R.id.tv_no_result);
		
		mapData = OcnMapData.getInstance();
		setting = SettingManager.getInstance(getApplication());
		bundle = new Bundle();
		// The launch extras must carry ActType, and for paging also keyword or typeId plus the x
		// and y centre. An ActType other than the two search kinds leaves resultList null, so the
		// no-result label shows.
		bundle = this.getIntent().getExtras();
		
		handler = new ShopListHandler();
		serverResponse = new ShopListResponse();
		
		mapNet = OcnMapNet.getInstance(this);
		mapData = OcnMapData.getInstance();
		// ActType selects which of the two cached result sets in OcnMapData is shown. The page
		// counters come from its "data" object and stay at 1 and 1 if they cannot be parsed.
		if (bundle.getInt("ActType") == OcnMapConstant.REQ_SEARCH)
		{
			resultData = mapData.getSearchResultData();
			try
			{
				currentPageNo = resultData.getJSONObject("data").getInt("currentPageNo");
				totalPageCount = resultData.getJSONObject("data").getInt("totalPageCount");
			}
			catch (JSONException e1)
			{
				e1.printStackTrace();
			}
			
			resultList = mapData.getSearchResultList();
		}
		else if (bundle.getInt("ActType") == OcnMapConstant.REQ_TYPE_SEARCH)
		{
			resultData = mapData.getTypeSearchData();
			resultList = mapData.getTypeSearchList();
			
			try
			{
				currentPageNo = resultData.getJSONObject("data").getInt("currentPageNo");
				totalPageCount = resultData.getJSONObject("data").getInt("totalPageCount");
			}
			catch (JSONException e1)
			{
				e1.printStackTrace();
			}
		}
		
		// A View can have only one parent, so the shared map view is removed from its old parent
		// before being added here; the same instance then draws inside this screen.
		curMapView = OcnMapAppData.getCurMapView();
		
		viewGroup = (ViewGroup) curMapView.getParent();
		if (llShoplist != (ViewGroup) curMapView.getParent())
		{
			((ViewGroup) curMapView.getParent()).removeView(curMapView);
			llShoplist.addView(curMapView);
		}
	}
	
	private void setupView()
	{
		btnBack.setOnClickListener(onClick);
		btnList.setOnClickListener(onClick);
		btnMap.setOnClickListener(onClick);
		
		// With no results, only the label is shown; no adapter or item listener is installed.
		if (resultList == null || resultList.length() == 0)
		{
			tvNoResult.setVisibility(View.VISIBLE);
		}
		else
		{
			// Footer choice: on page 1 of several, only next; on the last page (not page 1), only
			// previous; on a middle page, both; on a single page, none. Example: page 2 of 5 fails
			// the first two tests and gets both buttons.
			if (currentPageNo == 1 && totalPageCount > 1)
			{
				setNextView(View.VISIBLE);
			}
			else if (currentPageNo == totalPageCount && currentPageNo != 1)
			{
				setLastView(View.VISIBLE);
			}
			else if (currentPageNo != 1 && currentPageNo < totalPageCount)
			{
				setLoadingView(View.VISIBLE);
			}
			
			// The footer is added before setAdapter, which older ListView versions require.
			lvShopList.setAdapter(adapter);
			lvShopList.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// The first tap plots every mark without moving the map and makes Back return
					// to the list instead of finishing.
					if (!isSetEntityShow)
					{
						setEntityMap(false);
						isSetEntityShow = true;
						isBackToFinish = false;
					}
					try
					{
						// The name has its highlight font tags stripped before it is sent to the
						// map.
						String entityName = resultList.getJSONObject(position).getString("name");
						Log.i("entityName", resultList.getJSONObject(position).getString("name"));
						entityName = entityName.replace("<font color='red'>", "").replace("</font>", "").replace("", "").replace("","");
						
						int entityId = resultList.getJSONObject(position).getInt("id");
						String clazz = resultList.getJSONObject(position).getString("clazz");
						// Reads the point from entityPts, so setEntityMap must have run; the
						// branch above ensures this on the first tap.
						Point pt = new Point(entityPts.get(position).x, entityPts.get(position).y);
						
						// 公交站的uuid
						String busId = resultList.getJSONObject(position).getString("uuid");
						
						// The result's clazz is mapped to the type code passed to setEntityData;
						// any unrecognised clazz takes the last value.
						int type;
						if (clazz.equals("UnitLabelEx"))
						{
							type = 36;
						}
						else if (clazz.equals("EntityLabel"))
						{
							type = 35;
						}
						else if (clazz.equals("BusStation"))
						{
							type = 41;
						}
						else
						{
							type = 39;
						}
						if (type != -1)
						{
							OcnMapView.setEntityData(pt, entityName, entityId, type);
							curMapView.setBusId(busId);
						}
						// Switches the buttons to map mode in the same way as showMap, but leaves
						// tvNoResult and isBackToFinish as set above.
						lvShopList.setVisibility(View.GONE);
						btnList.setBackgroundResource(R.drawable.btn_list_bg);
						btnMap.setBackgroundResource(R.drawable.btn_map_now);
						btnList.setClickable(true);
						btnMap.setClickable(false);
						
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					
				}
			});
		}
	}
	
	/**
	 * 显示地图上的实体mark
	 * */
	private void setEntityMap(boolean isMove)
	{
		// Re-parents the map view if needed, then rebuilds one EntityMark per result from its x,
		// y, name and id and passes them on with isMove. A row missing a field is logged and
		// skipped.
		if (llShoplist != (ViewGroup) curMapView.getParent())
		{
			((ViewGroup) curMapView.getParent()).removeView(curMapView);
			llShoplist.addView(curMapView);
		}
		if (resultList == null || resultList.length() == 0)
		{
			return;
		}
		
		int len = resultList.length();
		// Cleared so that a call after a page change replaces the previous page's marks instead of
		// appending to them.
		entityPts.clear();
		for (int i = 0; i < len; i++)
		{
			try
			{
				int x = resultList.getJSONObject(i).getInt("x");
				int y = resultList.getJSONObject(i).getInt("y");
				String entityName = resultList.getJSONObject(i).getString("name");
				Log.i("entityName", resultList.getJSONObject(i).toString());
				entityName = entityName.replace("<font color='red'>", "").replace("</font>", "").replace("", "").replace("","");
				int id = resultList.getJSONObject(i).getInt("id");
				
				EntityMark pt = new EntityMark(x, y, entityName, id);
				entityPts.add(pt);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		
		// 设置实体mark
		curMapView.setEntityPts(entityPts, isMove);
	}
	
	/**
	 * List mode: the map button becomes active, the list button is disabled, and Back will finish
	 * the activity.
	 */
	private void showList()
	{
		lvShopList.setVisibility(View.VISIBLE);
		btnMap.setBackgroundResource(R.drawable.btn_map_bg);
		btnList.setBackgroundResource(R.drawable.btn_list_now);
		btnMap.setClickable(true);
		btnList.setClickable(false);
		
		if (resultList == null || resultList.length() == 0)
		{
			tvNoResult.setVisibility(View.VISIBLE);
		}
		
		isBackToFinish = true;
	}
	
	/**
	 * Map mode: hides the list and the no-result label, and plots the marks with isMove true only
	 * the first time for each result set.
	 */
	private void showMap()
	{
		lvShopList.setVisibility(View.GONE);
		btnList.setBackgroundResource(R.drawable.btn_list_bg);
		btnMap.setBackgroundResource(R.drawable.btn_map_now);
		btnList.setClickable(true);
		btnMap.setClickable(false);
		tvNoResult.setVisibility(View.GONE);

		if (!isSetEntityShow)
		{
			setEntityMap(true);
			isSetEntityShow = true;
		}
		isBackToFinish = false;
	}
	
	/**
	 * Returns true for every key code, so the default Back behaviour never runs; this method
	 * either finishes the activity or returns to list mode.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (isBackToFinish)
			{
				// Gives the map view back to its original parent before finishing, so the previous
				// screen gets it back.
				if (viewGroup != (ViewGroup) curMapView.getParent())
				{
					((ViewGroup) curMapView.getParent()).removeView(curMapView);
					viewGroup.addView(curMapView);
				}
				this.finish();
			}
			else
			{
				// Same steps as showList: return to list mode and make the next Back finish.
				lvShopList.setVisibility(View.VISIBLE);
				btnMap.setBackgroundResource(R.drawable.btn_map_bg);
				btnList.setBackgroundResource(R.drawable.btn_list_now);
				btnMap.setClickable(true);
				btnList.setClickable(false);
				
				if (resultList == null || resultList.length() == 0)
				{
					tvNoResult.setVisibility(View.VISIBLE);
				}
				
				isBackToFinish = true;
			}
		}
		
		return true;
	}
	
	/**
	 * listview底部按钮点击事件
	 * */
	private class OnFootClick implements android.view.View.OnClickListener
	{
		/**
		 * Computes the target page from the footer button that was tapped: next gives current+1
		 * and previous gives current−1 (page 3 becomes 4 or 2). It then resends the original
		 * search with the launch extras and shows a progress dialog; the reply arrives through
		 * serverResponse.
		 */
		@Override
		public void onClick(View v)
		{
			int footPageNo = 1;
			if (v.getId() == R.id.btn_next_page)
			{
				footPageNo = currentPageNo + 1;
			}
			else if (v.getId() == R.id.btn_last_page)
			{
				footPageNo = currentPageNo - 1;
			}
			
			if (bundle.getInt("ActType") == OcnMapConstant.REQ_SEARCH)
			{
				mapId = setting.getCurMapId();

				String keyword = bundle.getString("keyword");
				int midX = bundle.getInt("x");
				int midY = bundle.getInt("y");

				mapNet.sendReqSearch(keyword, mapId, midX, midY, footPageNo, serverResponse);
				
				progressDialog = PublicFunctions.creatProgressDialog(ShopListActivity.this, null, R.string.str_searching, true, true, progressDialog);
				progressDialog.show();
			}
			else if (bundle.getInt("ActType") == OcnMapConstant.REQ_TYPE_SEARCH)
			{
				mapId = setting.getCurMapId();
				int typeId = bundle.getInt("typeId");
				int midX = bundle.getInt("x");
				int midY = bundle.getInt("y");
				
				mapNet.sendReqTypeSearch(mapId, typeId, midX, midY, footPageNo, 3000, serverResponse);
				
				progressDialog = PublicFunctions.creatProgressDialog(ShopListActivity.this, null, R.string.str_loading, true, true, progressDialog);
				progressDialog.show();
			}
		}
	}
	
	/**
	 * 设置listview底部上一页、下一页View
	 * */
	private void setLoadingView(int visible)
	{
		// Each call inflates a new footer and replaces the footer field. Passing false as the
		// third argument makes the footer row non-selectable, so a tap on it does not reach the
		// item click listener.
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footer = inflater.inflate(R.layout.last_next_page, null);
		footer.setVisibility(visible);
		
		Button btnNext = (Button) footer.findViewById(R.id.btn_next_page);
		btnNext.setOnClickListener(new OnFootClick());
		Button btnLast = (Button) footer.findViewById(R.id.btn_last_page);
		btnLast.setOnClickListener(new OnFootClick());
		
		lvShopList.addFooterView(footer, null, false);
	}
	
	/**
	 * 设置listview底部点击上一页View
	 * */
	private void setLastView(int visible)
	{
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Footer holding only the previous-page button, used on the last page.
		footer = inflater.inflate(R.layout.last_page, null);
		footer.setVisibility(visible);
		
		Button btnLast = (Button) footer.findViewById(R.id.btn_last_page);
		btnLast.setOnClickListener(new OnFootClick());
		
		lvShopList.addFooterView(footer, null, false);
	}
	
	/**
	 * 设置listview底部点击下一页View
	 * */
	private void setNextView(int visible)
	{
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Footer holding only the next-page button, used on the first page.
		footer = inflater.inflate(R.layout.next_page, null);
		footer.setVisibility(visible);
		
		Button btnNext = (Button) footer.findViewById(R.id.btn_next_page);
		btnNext.setOnClickListener(new OnFootClick());
		
		lvShopList.addFooterView(footer, null, false);
	}
	
	/**
	 * Back button: in list mode, after the list button has been tapped at least once, it returns
	 * to map mode. Otherwise it restores the map view to its old parent, clears the marks if the
	 * view was moved, and finishes.
	 */
	private class OnClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			if (v.getId() == R.id.btn_back)
			{
				if (btnMap.isClickable() && clickListCount > 0)
				{
					showMap();
					clickListCount = 0;
					
					Toast.makeText(getBaseContext(), "", Toast.LENGTH_LONG).show();
				}
				else
				{
					if (viewGroup != (ViewGroup) curMapView.getParent())
					{
						((ViewGroup) curMapView.getParent()).removeView(curMapView);
						viewGroup.addView(curMapView);
						curMapView.clearEntityMark();
						lvShopList.setVisibility(View.GONE);
					}
					
					ShopListActivity.this.finish();
				}
			}
			else if (v.getId() == R.id.btn_list)
			{
				showList();
				clickListCount++;
			}
			else if (v.getId() == R.id.btn_map)
			{
				showMap();
			}
		}
	}
	
	/**
	 * Produces one row per resultList entry. It reads resultList on each call, so
	 * notifyDataSetChanged after the handler swaps the list shows the new page.
	 */
	private class ShopListAdapter extends BaseAdapter
	{
		private LayoutInflater inflater = null;
		
		public ShopListAdapter(Context context)
		{
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
	
		@Override
		public int getCount()
		{
			return resultList == null ? 0 : resultList.length();
		}

		@Override
		public Object getItem(int position)
		{
			// Returns the position itself; callers read row data from resultList.
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ShopListHolder viewHolder;
			// A new row caches its child views in a holder; a recycled row gets back the holder
			// that was stored in its tag further down.
			if (convertView == null)
			{
				viewHolder = new ShopListHolder();
				convertView = inflater.inflate(R.layout.shop_list_item, null);
				viewHolder.ivIdx = (ImageView) convertView.findViewById(R.id.iv_idx);
				viewHolder.shopName = (TextView) convertView.findViewById(R.id.tv_shop_name);
				viewHolder.addr = (TextView) convertView.findViewById(R.id.tv_addr);
				viewHolder.info = (ImageView) convertView.findViewById(R.id.iv_info);
			}
			else
			{
				viewHolder = (ShopListHolder) convertView.getTag();
			}
			
			String clazz = null, name = null;
			int id = 0;
			try
			{
				viewHolder.data = resultList.getJSONObject(position);
				// The index image is chosen from the position through posToImg.
				viewHolder.ivIdx.setImageResource(PublicFunctions.posToImg(position));
				
				name = viewHolder.data.getString("name");
				String addr = viewHolder.data.getString("appenAddr");
				clazz = viewHolder.data.getString("clazz");
				id = viewHolder.data.getInt("id");
				
				// The name and appenAddr are rendered as HTML, so highlight font tags appear as
				// coloured text.
				viewHolder.shopName.setText(Html.fromHtml(name));
				viewHolder.addr.setText(Html.fromHtml(addr));
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			
			// The info button carries the holder, so its listener can read this row's JSON, for
			// example the bus station uuid.
			viewHolder.info.setTag(viewHolder);

			final String clz = clazz;
			// The name sent to detail screens has the highlight tags removed.
			name = name.replace("<font color='red'>", "").replace("</font>", "");
			final String entityName = name;
			final int entityId = id;
			// The listener is replaced on every bind, so a recycled row opens the item it
			// currently shows. UnitLabelEx opens shop details, EntityLabel opens entity details,
			// BusStation opens LineOfSiteActivity with the uuid, and any other clazz opens details
			// of the other type.
			viewHolder.info.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					ShopListHolder holder = (ShopListHolder) v.getTag();
					if (clz.equals("UnitLabelEx"))
					{
						Bundle b = new Bundle();
						b.putInt("ActType", OcnMapConstant.SHOP_ACT_TYPE);
						b.putString("shopName", entityName);
						b.putInt("shopId", entityId);
						PublicFunctions.startNewActivity(ShopListActivity.this, EntityInfoActivity.class, b);
					}
					else if (clz.equals("EntityLabel"))
					{
						Bundle bundle = new Bundle();
						bundle.putInt("ActType", OcnMapConstant.ENTITY_ACT_TYPE);
						bundle.putString("name", entityName);
						bundle.putInt("id", entityId);
						PublicFunctions.startNewActivity(ShopListActivity.this, EntityInfoActivity.class, bundle);
					}
					else if (clz.equals("BusStation"))
					{
						Bundle bundle = new Bundle();
						bundle.putString("siteName", entityName);
						try
						{
							String busId = holder.data.getString("uuid");
							bundle.putString("id", busId);
							PublicFunctions.startNewActivity(ShopListActivity.this, LineOfSiteActivity.class, bundle);
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
					else
					{
						Bundle bundle = new Bundle();
						bundle.putInt("ActType", OcnMapConstant.OTHER_ACT_TYPE);
						bundle.putString("name", entityName);
						bundle.putInt("id", entityId);
						PublicFunctions.startNewActivity(ShopListActivity.this, EntityInfoActivity.class, bundle);
					}
				}
			});
			
			convertView.setTag(viewHolder);
			return convertView;
		}
	}
	
	/**
	 * Per-row cache of child views plus data, the JSON object of the row currently bound.
	 */
	private class ShopListHolder
	{
		public ImageView ivIdx = null;
		public TextView shopName = null;
		public TextView addr = null;
		public ImageView info = null;
		public JSONObject data = null;
	}
	
	/**
	 * Created in init from onCreate, so it runs on the main thread. It closes the dialog, clears
	 * isSetEntityShow so map mode re-plots, reloads the cached result set for the request kind,
	 * replaces the footer and refreshes the list.
	 */
	private class ShopListHandler extends Handler
	{
		 @Override
	     public void handleMessage(Message msg)
		 {
			 if (progressDialog != null)
			 {
				 progressDialog.cancel();
			 }
			 isSetEntityShow = false;
	         switch(msg.what)
	         {
	             case OcnMapConstant.REQ_SEARCH:
	            	 resultData = mapData.getSearchResultData();
	            	 resultList = mapData.getSearchResultList();
	     			 // The old footer is removed first; otherwise each page change would add one
	     			 // more footer.
	     			 lvShopList.removeFooterView(footer);
	     			 try
						{
							currentPageNo = resultData.getJSONObject("data").getInt("currentPageNo");
							totalPageCount = resultData.getJSONObject("data").getInt("totalPageCount");
						}
						catch (JSONException e1)
						{
							e1.printStackTrace();
						}
						
						if (currentPageNo == 1 && totalPageCount > 1)
						{
							setNextView(View.VISIBLE);
						}
						else if (currentPageNo == totalPageCount && currentPageNo != 1)
						{
							setLastView(View.VISIBLE);
						}
						else if (currentPageNo != 1 && currentPageNo < totalPageCount)
						{
							setLoadingView(View.VISIBLE);
						}
						
						
						// Only the list is refreshed; the map marks are redrawn on the next switch
						// to map mode.
						adapter.notifyDataSetChanged();
						break;
	            	 
					case OcnMapConstant.REQ_TYPE_SEARCH:
						resultData = mapData.getTypeSearchData();
						resultList = mapData.getTypeSearchList();
						// Same sequence as the keyword case, but reading the type-search cache.
						lvShopList.removeFooterView(footer);
						try
						{
							currentPageNo = resultData.getJSONObject("data").getInt("currentPageNo");
							totalPageCount = resultData.getJSONObject("data").getInt("totalPageCount");
						}
						catch (JSONException e1)
						{
							e1.printStackTrace();
						}
						
						if (currentPageNo == 1 && totalPageCount > 1)
						{
							setNextView(View.VISIBLE);
						}
						else if (currentPageNo == totalPageCount && currentPageNo != 1)
						{
							setLastView(View.VISIBLE);
						}
						else if (currentPageNo != 1 && currentPageNo < totalPageCount)
						{
							setLoadingView(View.VISIBLE);
						}
						
						adapter.notifyDataSetChanged();
						break;
						
	             default:
	            	 break;
	         }
	     }
	}
	
	/**
	 * Network callback. A successful search reply is posted to the handler by reqId, and other
	 * reqIds are ignored; a failure closes the dialog and shows the error for the status code that
	 * OcnMapData stored.
	 */
	private class ShopListResponse implements Interfaces.IServerResponseListener
	{
		@Override
		public void handleResponse(int reqId, boolean result)
		{
			if (result)
			{
				switch(reqId)
				{
					case OcnMapConstant.REQ_SEARCH:
					case OcnMapConstant.REQ_TYPE_SEARCH:
						handler.sendEmptyMessage(reqId);
						break;
				}
			}
			else
			{
				if (progressDialog != null)
				{
					progressDialog.cancel();
				}
				int statusCode = mapData.getErrorCode(reqId);
				PublicFunctions.handleErrorMessage(ShopListActivity.this, statusCode);
			}
		}
	}
}
