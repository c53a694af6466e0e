/*
 * Shows the bus lines that pass through one site, whose id and name come from the launching
 * intent's extras. onCreate binds the views and shared helpers, then sends the request through the
 * network singleton and shows a progress dialog, but only when the id is non-empty. The response
 * listener passes success to a Handler created on the UI thread, or on failure cancels the dialog
 * and shows the error code kept by the data singleton. The handler reads the cached result from
 * that singleton and stores its "lineList" array in a field. The adapter draws its rows from that
 * field, and the handler also shows how many lines there are.
 */
package com.seltara.map;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seltara.common.Interfaces;
import com.seltara.common.PublicFunctions;
import com.seltara.mapData.ConfigurationChanger;
import com.seltara.mapData.OcnMapConstant;
import com.seltara.mapData.OcnMapData;
import com.seltara.mapView.OcnMapView;
import com.seltara.net.OcnMapNet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LineOfSiteActivity extends Activity {
	private TextView tvSiteName=null;
	private TextView tvNLines=null;
	private ImageView btnBack=null;

	private OcnMapNet mapNet=null;
	private LineOfSiteResponse serverResponse=null;
	private LineOfSiteHandler handler=null;
	private ProgressDialog progressDialog=null;
	private OcnMapData mapData=null;
	
	private Bundle bundle=null;
	private String id="";
	private String siteName="";
	
	private JSONObject mLineOfSite=null;
	/**
	 * Shared between the handler, which fills it, and the adapter, which reads it for its count
	 * and rows; it stays null until a response is parsed.
	 */
	private JSONArray mLineOfSiteList=null;
	private LineOfSiteAdapter adapter=null;
	private ListView lvLineOfSite=null;
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //禁用Activity的Title必须在setContentView之前。
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.line_of_site);
        init();
        setupView();
    }
    
    public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ConfigurationChanger.onConfigurationChanged(newConfig,this,OcnMapView.scrH,OcnMapView.scrW);
    }
    
    private void init(){
    	tvSiteName=(TextView)findViewById(R.id.tv_site_name);
    	tvNLines=(TextView)findViewById(R.id.tv_n_lines);
    	lvLineOfSite=(ListView)findViewById(R.id.lv_line_of_site);
    	btnBack=(ImageView)findViewById(R.id.btn_back);
    	mapData=OcnMapData.getInstance();
    	handler=new LineOfSiteHandler();
    	serverResponse=new LineOfSiteResponse();
    	mapNet=OcnMapNet.getInstance(this);
    	mapData=OcnMapData.getInstance();
    	bundle=this.getIntent().getExtras();
    	// Both extras must be supplied by the caller; a missing key leaves the field null and the
    	// site name label blank.
    	id=bundle.getString("id");
    	siteName=bundle.getString("siteName");
    	tvSiteName.setText(siteName);
    	adapter=new LineOfSiteAdapter(this);
    }
    
    private void setupView(){
    	// With an empty or null id no request is sent and no dialog is shown, so the list stays
    	// empty and the count text keeps its layout value.
    	if(!PublicFunctions.isStringNullorEmpty(id)){
    		mapNet.sendReqLineOfSite(id, serverResponse);
			progressDialog=PublicFunctions.creatProgressDialog(this, null, R.string.str_searching, true, true, progressDialog);
			progressDialog.show();
    	}
    	btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LineOfSiteActivity.this.finish();
			}
		});
    }
    
    private class LineOfSiteResponse implements Interfaces.IServerResponseListener{

		@Override
		public void handleResponse(int reqId, boolean boolSuccess) {
			if(boolSuccess){
				switch (reqId) {
				case OcnMapConstant.REQ_LINE_OF_SITE:
					// The request id is reused as the message code, which is the value the
					// handler's switch matches on.
					handler.sendEmptyMessage(reqId);
					break;
				default:
					break;
				}
			}else{
				switch (reqId) {
				case OcnMapConstant.REQ_LINE_OF_SITE:
					if(progressDialog!=null){
						progressDialog.cancel();
					}
					// The callback carries only a success flag, so the status code for this
					// request is read back from the data singleton.
					int statusCode=mapData.getErrorCode(reqId);
					PublicFunctions.handleErrorMessage(LineOfSiteActivity.this,statusCode);
					break;
				default:
					break;
				}
			}
		}
    }
    
    private class LineOfSiteHandler extends Handler{
		public void handleMessage(Message msg){
			switch (msg.what) {
			case OcnMapConstant.REQ_LINE_OF_SITE:
				if(progressDialog!=null){
					progressDialog.cancel();
				}
				// The parsed result is not passed in the message; it is fetched from the singleton
				// that the network layer filled.
				mLineOfSite=mapData.getLineOfSite();
				if(mLineOfSite!=null){
					try {
						mLineOfSiteList=mLineOfSite.getJSONArray("lineList");
						// A fresh adapter is attached after the array is set, so the list calls
						// getCount again and now sees the real length.
						adapter=new LineOfSiteAdapter(LineOfSiteActivity.this);
						lvLineOfSite.setAdapter(adapter);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// If the result was null or had no "lineList" key, the count label is left
				// unchanged.
				if(mLineOfSiteList!=null){
					int len=mLineOfSiteList.length();
					String nLines=PublicFunctions.getStringFromResources(LineOfSiteActivity.this, R.string.str_n_lines_pass_site);
					// The line count is substituted into the resource's format string; for
					// example, a list of 3 lines yields that text with 3 in its placeholder.
					nLines=String.format(nLines, len);
					tvNLines.setText(nLines);
				}
				break;
			}
			super.handleMessage(msg);
		}
	}
    
    private class LineOfSiteAdapter extends BaseAdapter{
		private LayoutInflater inflater=null;
		
		public LineOfSiteAdapter(Context context) {
			inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {
			// Returns 0 until the handler has stored the array, so the list draws nothing before
			// the response arrives.
			return mLineOfSiteList==null?0:mLineOfSiteList.length();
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
			ShopListHolder viewHolder=new ShopListHolder();
			// A new row inflates the item layout and looks up its four text views once. A recycled
			// row reuses the holder stored in its tag at the end of this method.
			if(convertView==null){
				convertView = inflater.inflate(R.layout.line_of_site_item, null);
				viewHolder.tvLineName=(TextView)convertView.findViewById(R.id.tv_line_name);
				viewHolder.tvDesc=(TextView)convertView.findViewById(R.id.tv_desc);
				viewHolder.tvSiteCount=(TextView)convertView.findViewById(R.id.tv_site_count);
				viewHolder.tvLineTime=(TextView)convertView.findViewById(R.id.tv_line_time);
			}else{
				viewHolder=(ShopListHolder)convertView.getTag();
			}
			// Any missing key throws JSONException, which is only printed. In that case a recycled
			// row keeps the texts from its previous position.
			if(mLineOfSite!=null){
				try {
					viewHolder.data=mLineOfSiteList.getJSONObject(position);
					String name=viewHolder.data.getString("name");
					String startTime=viewHolder.data.getString("startTime");
					String endTime=viewHolder.data.getString("endTime");
					String endStationName=viewHolder.data.getString("endStationName");
					String startStationName=viewHolder.data.getString("startStationName");
					startTime=PublicFunctions.formatTime(startTime);
					endTime=PublicFunctions.formatTime(endTime);
					// Builds the first-bus label and formatted start time, a space, then the
					// last-bus label and formatted end time.
					String lineTime=PublicFunctions.getStringFromResources(LineOfSiteActivity.this, R.string.str_first_bus)+startTime
					+" "+PublicFunctions.getStringFromResources(LineOfSiteActivity.this, R.string.str_last_bus)+endTime;
					// For example, start "A" and end "B" give "A--B".
					String lineDesc=startStationName+"--"+endStationName;
					viewHolder.data.getString("id");
					viewHolder.tvLineName.setText(name);
					viewHolder.tvDesc.setText(lineDesc);
					viewHolder.tvLineTime.setText(lineTime);
					// The site count is the length of the line's "stations" array, passed to the
					// format as a string.
					viewHolder.tvSiteCount.setText(String.format(getString(R.string.str_total_sites), String.valueOf(viewHolder.data.getJSONArray("stations").length())));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Set on every call so that a later recycle of this view finds its holder.
			convertView.setTag(viewHolder);
			return convertView;
		}
	}

	private class ShopListHolder{
		
		public TextView tvLineName=null;
		public TextView tvDesc=null;
		public TextView tvSiteCount=null;
		public TextView tvLineTime=null;
		public JSONObject data=null;
	}
}
