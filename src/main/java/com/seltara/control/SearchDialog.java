/*
 * A map search dialog with two tabs: a keyword search, and a list of sort categories that leads to
 * a sub-category picker. onCreate sets the layout and animation, then runs init before
 * setupDialog, because setupDialog attaches listeners and the adapter to the views and objects
 * that init created. Each request goes out through OcnMapNet with serverResponse as its listener.
 * A success posts the request id to handler, which either opens ShopListActivity with the results'
 * parameters or shows the picker. keyword, typeId, selectPos, mapId, curBasePt and progressDialog
 * are shared between the click listeners and the handler.
 */
package com.seltara.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seltara.common.Interfaces;
import com.seltara.common.PublicFunctions;
import com.seltara.common.SettingManager;
import com.seltara.map.R;
import com.seltara.map.ShopListActivity;
import com.seltara.mapData.OcnMapConstant;
import com.seltara.mapData.OcnMapData;
import com.seltara.net.OcnMapNet;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * oncha地圖 搜索界面
 */
public class SearchDialog extends Dialog
{
	private Context context = null;
	private Window window = null;
	
	private ImageView btnBack = null;
	private EditText etMapSearch = null;
	private Button btnMapSearch = null;
	private ImageView ivSearch = null;
	private ImageView ivSort = null;
	private ListView lvHistory = null;
	private ListView lvSort = null;
	private LinearLayout llSearch = null;
	private LinearLayout llSort = null;
	private OnClick onClick = null;
	private OcnMapNet mapNet = null;
	private OcnMapData mapData = null;
	private SearchResponse serverResponse = null;
	private SearchHandler handler = null;
	private SettingManager setting = null;
	private ProgressDialog progressDialog = null;
	private String[] sortTypes = null;
	private SortTypeAdapter adapter = null;
	
	/**
	 * mapId is read from settings again before each request. curBasePt is read once in init and
	 * then used for every request and for the x and y put in the result bundle.
	 */
	private int mapId = 0;
	private Point curBasePt = null;
	/**
	 * Index of the last tapped sort category, -1 until one is tapped. The handler uses it to title
	 * the sub-category picker.
	 */
	private int selectPos = -1;
	/**
	 * Sub-category id chosen in the picker, carried into the type-search result bundle.
	 */
	private int typeId = -1;
	private String keyword = null;
	
	public SearchDialog(Context context, int theme) 
	{
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.map_search);
		window = this.getWindow();
		window.setWindowAnimations(R.style.window_animation);
		
		init();
		setupDialog();
	}
	
	/**
	 * 初始化类对象
	 */
	private void init()
	{
		btnBack = (ImageView)findViewById(R.id.btn_back);
		etMapSearch = (EditText)findViewById(R.id.et_map_search);
		btnMapSearch = (Button)findViewById(R.id.btn_map_search);
		ivSearch = (ImageView)findViewById(R.id.iv_search);
		ivSort = (ImageView)findViewById(R.id.iv_sort);
		lvHistory = (ListView)findViewById(R.id.lv_history);
		lvSort = (ListView)findViewById(R.id.lv_sort);
		llSearch = (LinearLayout)findViewById(R.id.ll_search);
		llSort = (LinearLayout)findViewById(R.id.ll_sort);
		
		onClick = new OnClick();
		// A Handler built with no arguments binds to the Looper of the thread running onCreate, so
		// handleMessage runs there whichever thread posts to it.
		handler = new SearchHandler();
		serverResponse = new SearchResponse();
		
		// The cast requires the dialog to have been built with an Activity context.
		setting = SettingManager.getInstance(((Activity)context).getApplication());
		mapNet = OcnMapNet.getInstance(context);
		mapData = OcnMapData.getInstance();
		sortTypes = context.getResources().getStringArray(R.array.sort_type);
		adapter = new SortTypeAdapter(context);
		
		mapId = setting.getCurMapId();
		curBasePt = setting.getCurBasePt();
	}
	/**
	 * 界面初始化
	 */
	private void setupDialog() 
	{
		btnBack.setOnClickListener(onClick);
		btnMapSearch.setOnClickListener(onClick);
		ivSearch.setOnClickListener(onClick);
		ivSort.setOnClickListener(onClick);
		lvSort.setAdapter(adapter);
		lvSort.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				// Remembered so that the handler can title the picker once the sub-type list
				// arrives.
				selectPos = position;
				// position indexes sortTypeIds, sortTypeList and the sort_type string array alike,
				// so all three must share the same length and order.
				mapNet.sendReqSubType(OcnMapConstant.sortTypeIds[position], serverResponse);
				progressDialog = PublicFunctions.creatProgressDialog(context, null, R.string.str_loading, true, true, progressDialog);
				progressDialog.show();
			}
		});
	}
	/**
	 * 点击事件
	 */
	private class OnClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			if (v.getId() == R.id.btn_back)
			{
				dismiss();
			}
			else if (v.getId() == R.id.btn_map_search)
			{
				// Kept in the field so that the handler can put the keyword in the result bundle.
				keyword = etMapSearch.getText().toString();
				if (PublicFunctions.isStringNullorEmpty(keyword))
				{
					Toast.makeText(context, R.string.str_input_keyword, Toast.LENGTH_LONG).show();
				}
				else
				{
					// Read again here so that a map change made since the dialog opened is used.
					mapId = setting.getCurMapId();
					mapNet.sendReqSearch(keyword, mapId, curBasePt.x, curBasePt.y, 1, serverResponse);
					progressDialog = PublicFunctions.creatProgressDialog(context, null, R.string.str_searching, true, true, progressDialog);
					progressDialog.show();
				}
			}
			else if (v.getId() == R.id.iv_search)
			{
				ivSearch.setBackgroundResource(R.drawable.btn_search_now);
				ivSort.setBackgroundResource(R.drawable.btn_sort_bg);
				// The active tab is made unclickable and the other tab clickable again, so tapping
				// the tab already shown does nothing.
				ivSearch.setClickable(false);
				ivSort.setClickable(true);
				llSearch.setVisibility(View.VISIBLE);
				llSort.setVisibility(View.GONE);
				// 自动弹出软键盘
		        InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				// toggleSoftInput flips the keyboard state: it shows the keyboard when hidden and
				// would hide it if it were already shown.
				im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
			else if (v.getId() == R.id.iv_sort)
			{
				ivSort.setBackgroundResource(R.drawable.btn_sort_now);
				ivSearch.setBackgroundResource(R.drawable.btn_search_bg);
				ivSort.setClickable(false);
				ivSearch.setClickable(true);
				llSort.setVisibility(View.VISIBLE);
				llSearch.setVisibility(View.GONE);
				// 隐藏软键盘
		        InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(etMapSearch.getWindowToken(), 0);
			}
		}
	}
	/**
	 * 服务器返回handler
	 */
	private class SearchHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg) 
		{
			// Every message first closes any progress dialog left over from its request.
			if (progressDialog != null)
			{
				progressDialog.cancel();
			}
			Bundle bundle = new Bundle();
			
			switch (msg.what) 
			{
			case OcnMapConstant.REQ_SEARCH:
				// ActType tells which kind of bundle this is. REQ_SEARCH bundles carry keyword and
				// REQ_TYPE_SEARCH bundles carry typeId; both carry the base point.
				bundle.putInt("ActType", OcnMapConstant.REQ_SEARCH);
				bundle.putString("keyword", keyword);
				bundle.putInt("x", curBasePt.x);
				bundle.putInt("y", curBasePt.y);
				PublicFunctions.startNewActivity(context, ShopListActivity.class, bundle);
				break;
			case OcnMapConstant.REQ_TYPE_SEARCH:
				bundle.putInt("ActType", OcnMapConstant.REQ_TYPE_SEARCH);
				bundle.putInt("typeId", typeId);
				bundle.putInt("x", curBasePt.x);
				bundle.putInt("y", curBasePt.y);
				PublicFunctions.startNewActivity(context, ShopListActivity.class, bundle);
				break;
			case OcnMapConstant.REQ_SUB_TYPE:
				// The list is read from the shared OcnMapData instance, since the message carries
				// only the request id.
				final JSONArray subTypeArr = mapData.getSubTypeList();
				// No picker is shown while no category has been tapped or while the list is
				// absent.
				if (selectPos != -1 && subTypeArr != null)
				{
					int len = subTypeArr.length();
					String[] subTypes = new String[len];
					for (int i=0 ; i<len ; i++)
					{
						try 
						{
							// A bad entry is logged and left null in subTypes, while indexes still
							// line up with subTypeArr.
							subTypes[i] = subTypeArr.getJSONObject(i).getString("name");
						} 
						catch (JSONException e) 
						{
							e.printStackTrace();
						}
					}
					new AlertDialog.Builder(context)
				    .setTitle(sortTypes[selectPos])
				    .setItems(subTypes, new DialogInterface.OnClickListener()
				    {
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							// Fixed distance passed to every type search started from this picker.
							int distance = 3000;
							try 
							{
								// which is the tapped row, and it matches the subTypeArr index
								// because subTypes was filled in the same order; for example,
								// tapping the third row reads entry 2.
								typeId = subTypeArr.getJSONObject(which).getInt("id");
								mapId = setting.getCurMapId();
								mapNet.sendReqTypeSearch(mapId, typeId, curBasePt.x, curBasePt.y, 1, distance, serverResponse);
								progressDialog = PublicFunctions.creatProgressDialog(context, null, R.string.str_loading, true, true, progressDialog);
								progressDialog.show();
							} 
							catch (JSONException e) 
							{
								e.printStackTrace();
							}
							// The picker closes whether or not the request was sent.
							dialog.dismiss();
						}
					})
				    .show();
				}
				break;
			default:
				break;
			}
		}
	}
	/**
	 * 服务器返回处理
	 */
	private class SearchResponse implements Interfaces.IServerResponseListener
	{
		@Override
		public void handleResponse(int reqId, boolean result) 
		{
			int statusCode = 0;
			if (result)
			{
				// On success, only the request id is forwarded to handler. The three known ids are
				// treated the same way, and any other id is dropped.
				switch (reqId) 
				{
				case OcnMapConstant.REQ_SEARCH:	// 搜索
					handler.sendEmptyMessage(reqId);
					break;
				case OcnMapConstant.REQ_TYPE_SEARCH:	// 分类搜索
					handler.sendEmptyMessage(reqId);
					break;
				case OcnMapConstant.REQ_SUB_TYPE:	// 分类
					handler.sendEmptyMessage(reqId);
					break;
				default:
					break;
				}
			}
			else
			{
				// On failure, the progress dialog is cancelled here, and the error code stored for
				// this request in OcnMapData is passed to handleErrorMessage.
				if (progressDialog != null)
				{
					progressDialog.cancel();
				}
				statusCode = mapData.getErrorCode(reqId);
				PublicFunctions.handleErrorMessage(context, statusCode);
			}
		}
	}
	
	private class SortTypeAdapter extends BaseAdapter
	{
		private LayoutInflater inflater = null;
		public SortTypeAdapter(Context context)
		{
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() 
		{
			// A null sortTypeList yields an empty list.
			return OcnMapConstant.sortTypeList == null ? 0 : OcnMapConstant.sortTypeList.length;
		}

		@Override
		public Object getItem(int position) 
		{
			// Items are plain positions; getView takes the row data straight from the static
			// arrays.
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
			// A new holder is built on each call, but a recycled view's tag replaces it. The tag
			// is set again at the end of every call.
			ShopListHolder viewHolder = new ShopListHolder();            
            if (convertView == null)
            {
            	convertView = inflater.inflate(R.layout.list_sort_item, null);
            	viewHolder.ivTypeImg = (ImageView)convertView.findViewById(R.id.iv_img);
            	viewHolder.tvTypeName = (TextView)convertView.findViewById(R.id.tv_type_name);
            }
            else
            {
            	viewHolder = (ShopListHolder) convertView.getTag();
            }
            // The holder keeps the icon resource and name last bound to this row.
            viewHolder.typeImg = OcnMapConstant.sortTypeList[position];
            viewHolder.ivTypeImg.setBackgroundResource(viewHolder.typeImg);
            viewHolder.typeName = sortTypes[position];
            viewHolder.tvTypeName.setText(viewHolder.typeName);
            convertView.setTag(viewHolder);
			return convertView;
		}
		
	}
	
	private class ShopListHolder
	{
		public ImageView ivTypeImg = null;
		public TextView tvTypeName = null;
		public int typeImg = -1;
		public String typeName = null;
	}
}
