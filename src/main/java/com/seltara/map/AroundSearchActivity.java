/*
 * Searches for places of a chosen kind near a point in two steps. Tapping a main category sends a
 * sub-type request through OcnMapNet; SearchResponse gets the server result and forwards success
 * to SearchHandler as an empty message, while failure cancels the progress dialog and shows the
 * error for that request. The handler lists the sub-types from OcnMapData in a dialog, and picking
 * one sends a type search around the entity passed in the extras, or else the stored base point.
 * That search's reply opens ShopListActivity with the same centre and type id. selectPos and
 * typeId carry the user's choices from one step to the next.
 */
package com.seltara.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seltara.common.Interfaces;
import com.seltara.common.PublicFunctions;
import com.seltara.common.SettingManager;
import com.seltara.mapData.ConfigurationChanger;
import com.seltara.mapData.OcnMapConstant;
import com.seltara.mapData.OcnMapData;
import com.seltara.mapView.OcnMapView;
import com.seltara.net.OcnMapNet;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 
 * @function 周边搜索。
 * 
 */
public class AroundSearchActivity extends Activity {

	private ListView lvSort											= null;        // 主类别列表。
	private TextView tvWhere										= null;        // 显示关键字搜索范围。
	/**
	 * Row count comes from OcnMapConstant.sortTypeList and row names from sortTypes, so both
	 * arrays are read by the same index.
	 */
	private SortTypeAdapter adapter									= null;        // 主类别列表Adapter。
	private ImageView btnBack										= null;        // 返回按钮。
	private OnClick onClick											= null;        // 监听器。
	private OcnMapNet mapNet										= null;	       // 网络功能类。
	private OcnMapData mapData										= null;	       // 数据缓存类。
	private SearchResponse serverResponse							= null;        // 服务器返回。
	/**
	 * Created in init on the main thread, so its messages run on the main thread's looper.
	 */
	private SearchHandler handler									= null; 	   // 消息Handler。
	private ProgressDialog progressDialog							= null;        // 进度条。
	private SettingManager setting									= null;        // 系统设置管理类。
	
	private int mapId                                               = 0;           // 当前地图Id。
	private Point curBasePt                                         = null;        // 当前基准点。
	/**
	 * Stays -1 until a category is tapped; the handler ignores sub-type replies while it is -1.
	 */
	private int selectPos                                           = -1;          // 选择的主项目位置。
	private String[] sortTypes                                      = null;        // (R.String-Array)主项目列表。
	private String entityName                                       = null;        // 实体名。
	/**
	 * Set only when extras exist; Bundle.getInt gives 0 for a missing key, so -1 remains only when
	 * there are no extras at all.
	 */
	private int entityX                                             = -1;          // 实体中心点X。
	private int entityY                                             = -1;          // 实体中心点Y。
	private Bundle bundle                                           = null;        // 接收外部数据Bundle。
	/**
	 * Set when a sub-type is picked and read by the handler when the search reply comes back.
	 */
	private int typeId                                              = -1;          // 服务子类别Id。
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.around_search);
		init(); // 变量初始化。
		setupView(); // 设置主界面视图。
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ConfigurationChanger.onConfigurationChanged(
				newConfig,
				AroundSearchActivity.this,
				OcnMapView.scrH,
				OcnMapView.scrW);
		
		System.out.println("\ufffd\ufffd\u03a7\ufffd\ufffd\ufffd\ufffding");
	}

	/**
	 * 初始化变量.
	 */
	private void init(){
		
		lvSort = (ListView)findViewById(R.id.lv_sort);
		tvWhere = (TextView)findViewById(R.id.tv_where);
		btnBack = (ImageView)findViewById(R.id.btn_back);
		mapNet = OcnMapNet.getInstance(this);
		mapData = OcnMapData.getInstance();
		handler = new SearchHandler();
		serverResponse = new SearchResponse();
		setting =  SettingManager.getInstance(getApplication());
		onClick = new OnClick();
		sortTypes = this.getResources().getStringArray(R.array.sort_type);
		adapter = new SortTypeAdapter(this);
		mapId = setting.getCurMapId();
		// A stored base point is used as is; otherwise the fallback below scales the stored
		// centre, e.g. centre (100, 50) becomes (800, 400) on map 1 and (400, 200) on the other
		// maps.
		curBasePt = setting.getCurBasePt();
		// No base point stored yet: the current map's centre, kept at the map's own level (map 1
		// at level 4, the others at 3), in level-1 pixels.
		if (curBasePt == null)
			curBasePt = new Point(setting.getCurBaseX() << (mapId == 1 ? 3 : 2), setting.getCurBaseY() << (mapId == 1 ? 3 : 2));
		
		bundle = this.getIntent().getExtras();
		if(bundle != null){
			entityName = bundle.getString("entityName");
			entityX = bundle.getInt("entityX");
			entityY = bundle.getInt("entityY");
		}
	
		
	}
	/**
	 * 设置主界面视图.
	 */
	private void setupView() {
		
		btnBack.setOnClickListener(onClick);
		
		// Without an entity, tvWhere keeps the text from the layout.
		if(entityName != null)
			tvWhere.setText(entityName);
		
		lvSort.setAdapter(adapter);
		lvSort.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				
				// Recorded before sending so the handler can title the dialog with
				// sortTypes[selectPos]; sortTypeIds must line up with the list positions.
				selectPos = position;
				mapNet.sendReqSubType(
						OcnMapConstant.sortTypeIds[position],
						serverResponse);
				// The reply reaches the UI through the handler on this same thread, so its cancel
				// cannot run before this show.
				progressDialog = PublicFunctions.creatProgressDialog(
						AroundSearchActivity.this,
						null,
						R.string.str_loading,
						true,
						true,
						progressDialog);
				progressDialog.show();
				
			}
			
		});
		
	}
	
	/**
	 * @function 监听器。
	 * 
	 */
	private class OnClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			/* 返回 */
			if(v.getId() == R.id.btn_back)
				finish();
			
		}

	}
	
	/**
	 * @function 消息处理Handler。
	 * 
	 */
	private class SearchHandler extends Handler{
		
		/* (non-Javadoc)
		 * @see android.os.Handler#handleMessage(android.os.Message)
		 */
		@Override
		public void handleMessage(Message msg) {
			
			/* 返回数据后，关闭进度条。*/
			if(progressDialog != null)
				progressDialog.cancel();
			// A fresh Bundle for each message; only the type-search reply fills and uses it.
			Bundle bundle = new Bundle();
			switch(msg.what){
			
			/* 类别搜索反馈。*/
			case OcnMapConstant.REQ_TYPE_SEARCH:
				// ShopListActivity receives ActType, typeId, x and y.
				bundle.putInt("ActType", OcnMapConstant.REQ_TYPE_SEARCH);
				bundle.putInt("typeId",typeId);
				// The same centre as the search sent: the entity's, else the base point.
				if(entityX != -1 || entityY != -1){
					bundle.putInt("x",entityX);
					bundle.putInt("y",entityY);
				}else{
					bundle.putInt("x",curBasePt.x);
					bundle.putInt("y",curBasePt.y);
				}
				PublicFunctions.startNewActivity(AroundSearchActivity.this,ShopListActivity.class,bundle);
				break;
				
			/* 子类别数据反馈。*/
			case OcnMapConstant.REQ_SUB_TYPE:
				// With no reply data or no category chosen, no dialog is shown.
				final JSONArray subTypeArr = mapData.getSubTypeList();
				if(selectPos != -1 && subTypeArr != null){
					int len = subTypeArr.length();
					String[] subTypes = new String[len];
					for(int i=0;i<len;i++){
						try {
							// An element whose name fails to parse is logged and left null in
							// subTypes.
							subTypes[i] = subTypeArr.getJSONObject(i).getString("name");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					AlertDialog.Builder ocnAlertDialogBuilder = new AlertDialog.Builder(AroundSearchActivity.this);
					ocnAlertDialogBuilder.setTitle(sortTypes[selectPos])				// 设置对话框标题
					.setItems(subTypes,new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int pos) {
							try {
								// Dialog position pos matches the index in subTypeArr, because
								// subTypes was filled in the same order.
								typeId = subTypeArr.getJSONObject(pos).getInt("id");
								
								/* 周边查询默认距离3km。*/
								int distance = 3000;
								int centerX,centerY;
								// Both -1 means no entity: the search centres on curBasePt.
								if(entityX == -1 && entityY == -1){
									centerX = curBasePt.x;
									centerY = curBasePt.y;
								}else{
									centerX = entityX;
									centerY = entityY;
								}
								// Read again here, so a map switched after onCreate is the one
								// searched.
								mapId = setting.getCurMapId();
								mapNet.sendReqTypeSearch(mapId,typeId,centerX,centerY,1,distance,serverResponse);
								progressDialog = PublicFunctions.creatProgressDialog(
										AroundSearchActivity.this,
										null,
										R.string.str_loading,
										true,
										true,
										progressDialog);
								progressDialog.show();
								
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// The dialog closes even when the id fails to parse; in that case no
							// search is sent.
							dialog.dismiss();
						}
						
					})
					.show();
				}
				break;
			}
		}

	}
	
	/**
	 * @function 与服务器交互相关。
	 * 
	 */
	private class SearchResponse implements Interfaces.IServerResponseListener{

		@Override
		public void handleResponse(int reqId, boolean result) {
			// Only these two request ids are forwarded; any other successful id is dropped.
			if(result){
				switch(reqId){
				
				/* 数据获取。*/
				case OcnMapConstant.REQ_TYPE_SEARCH:
				case OcnMapConstant.REQ_SUB_TYPE:
					// The request id becomes msg.what, so handleMessage switches on the same
					// constants.
					handler.sendEmptyMessage(reqId);
					break;
				}
			}else{
				/* 数据交互失败。*/
				if(progressDialog != null)
					progressDialog.cancel();
				// The error code is looked up for this request id before the message is shown.
				int statusCode = mapData.getErrorCode(reqId);
				PublicFunctions.handleErrorMessage(AroundSearchActivity.this,statusCode);
			}
		}
	}
	
	/**
	 * @function ListActivity的Adapter。
	 *
	 */
	private class SortTypeAdapter extends BaseAdapter{
		
		private LayoutInflater inflater = null;
		
		public SortTypeAdapter(Context context){
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {
			// The list shows no rows while sortTypeList is null.
			return OcnMapConstant.sortTypeList == null ? 0 : OcnMapConstant.sortTypeList.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new holder is made on each call but is replaced by the tagged one when a view is
			// reused.
			ShopListHolder viewHolder = new ShopListHolder();
			if(convertView == null){
				convertView = inflater.inflate(R.layout.list_sort_item,null);
				
				viewHolder.ivTypeImg = (ImageView)convertView.findViewById(R.id.iv_img);
				viewHolder.tvTypeName = (TextView)convertView.findViewById(R.id.tv_type_name);
				
			}else{
				viewHolder = (ShopListHolder)convertView.getTag();
			}
			
			// sortTypeList holds drawable resource ids that are set as each row's image
			// background.
			viewHolder.typeImg =  OcnMapConstant.sortTypeList[position];
			viewHolder.ivTypeImg.setBackgroundResource(viewHolder.typeImg);
			viewHolder.typeName = sortTypes[position];
			viewHolder.tvTypeName.setText(viewHolder.typeName);
			
			convertView.setTag(viewHolder);
			
			return convertView;
		}
		
	}
	
	/**
	 *  ListActivity列表性能优化(ViewHolder类)
	 */
	private class ShopListHolder{
		public ImageView ivTypeImg = null;              // 主类别Img。
		public TextView tvTypeName = null;			    // 主类别Name。	
		public int typeImg = -1;                        // 主类别Img。
		public String typeName = null;	                // 主类别Name。
	 

	}
}
