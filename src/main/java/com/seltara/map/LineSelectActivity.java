/*
 * Lists the transit routes between two named points and lets the user reorder them by one of four
 * preferences, expand a route's details, or send a route by SMS. init reads the start and end
 * names from the launching intent's extras and the routes array from the map data's two-point
 * result. setupView then binds the list and the buttons, so init must run first. The adapter reads
 * the shared fields routes, routeIndexes and expanded on every redraw: a preference click replaces
 * routeIndexes and calls notifyDataSetChanged, and a row click updates expanded. When the routes
 * cannot be read, routes stays null and both the list and the count show zero.
 */
package com.seltara.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.seltara.common.Interfaces;
import com.seltara.common.PublicFunctions;
import com.seltara.control.TitleBar;
import com.seltara.mapData.ConfigurationChanger;
import com.seltara.mapData.OcnMapData;
import com.seltara.mapView.OcnMapView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LineSelectActivity extends Activity {
	private TextView tvStartName = null;
	private TextView tvEndName = null;
	private ImageView ivFaster = null;
	private ImageView ivLessWalk = null;
	private ImageView ivNightBus = null;
	private ImageView ivMetroFirst = null;
	private ListView busStationsList = null;
	private TextView tvSelects = null;
	private TitleBar titleBar = null;
	private OnButtonClickLisetener onButtonClickLisetener = null;
	private LineSelectAdapter lineSelectAdapter = null;
	private OcnMapData mapData = null;
	private JSONArray routes = null; 
	/** The routes' order under the chosen preference; null keeps the reply's order. */
	private int[] routeIndexes = null;
	/** The routes the user expanded, so that a reused row shows its own route's state. */
	private java.util.Set<JSONObject> expanded = new java.util.HashSet<JSONObject>();
	private Bundle bundle = null;
	private String startName = null;
	private String endName = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, because setContentView fixes the
		// window's features and a later request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.line_select);
		
		// Order matters here: setupView reads the names, views, adapter and routes that init fills
		// in.
		init();
		setupTitleBar();
		setupView();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		ConfigurationChanger.onConfigurationChanged(newConfig,this,OcnMapView.scrH,OcnMapView.scrW);
	}
	
	private void init(){
		tvStartName = (TextView)findViewById(R.id.tv_start_name);
		tvEndName = (TextView)findViewById(R.id.tv_end_name);
		ivFaster = (ImageView)findViewById(R.id.iv_faster);
		ivLessWalk = (ImageView)findViewById(R.id.iv_less_walk);
		ivNightBus = (ImageView)findViewById(R.id.iv_night_bus);
		ivMetroFirst = (ImageView)findViewById(R.id.iv_metro_first);
		busStationsList = (ListView)findViewById(R.id.bus_stations_list);
		tvSelects = (TextView)findViewById(R.id.tv_selects);
		lineSelectAdapter = new LineSelectAdapter(this);
		//获取地图数据
		mapData = OcnMapData.getInstance();
		bundle = new Bundle();
		getTwoPointInfo();
		try {
			// If the reply lacks "result" or "routes", the exception leaves routes null, and
			// getCount and the count text treat that as no routes.
			routes = mapData.getTwoPoint().getJSONObject("result").getJSONArray("routes");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the two names from the launching intent's extras; they label the header, every row's
	 * description and the SMS title.
	 */
	private void getTwoPointInfo(){
		bundle = getIntent().getExtras();
		startName = bundle.getString("startName");
		endName = bundle.getString("endName");
	}
	
	/**
	 * Only the left button acts, and it closes this screen; the refresh button is hidden and the
	 * right-button callback does nothing.
	 */
	private void setupTitleBar(){
		titleBar = (TitleBar)findViewById(R.id.title_bar);
		titleBar.setButtonVisiable(R.id.btn_refresh, View.INVISIBLE);
		titleBar.setTitleTextViewVisiable(View.VISIBLE);
		titleBar.setTitlebarText(R.string.str_ref_selects);
		titleBar.setOnTitleBarButtonClickListener(new Interfaces.OnTitleBarButtonClickListener(){
			@Override
			public void OnLeftButtonClickListener(View v) {
				finish();
			}
			@Override
			public void OnRightButtonClickListener(View v) {}
		});
	}
	
	private void setupView(){
		tvStartName.setText(startName);
		tvEndName.setText(endName);
		busStationsList.setAdapter(lineSelectAdapter);
		onButtonClickLisetener = new OnButtonClickLisetener();
		ivFaster.setOnClickListener(onButtonClickLisetener);
		ivLessWalk.setOnClickListener(onButtonClickLisetener);
		ivNightBus.setOnClickListener(onButtonClickLisetener);
		ivMetroFirst.setOnClickListener(onButtonClickLisetener);
		//设置展开线路详情事件
		busStationsList.setOnItemClickListener(new AdapterView.OnItemClickListener(){ 
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The holder is always present here, because getView tags each row before
				// returning it. Expanded or collapsed is kept per route, and getView applies it.
				LineSelectHolder holder = (LineSelectHolder) view.getTag();
				// The detail panel's current visibility decides which way the toggle goes; the
				// arrow drawable and the expanded set are kept in step with it.
				if (holder.llLineDetail.getVisibility() == View.GONE) {
					holder.llLineDetail.setVisibility(View.VISIBLE);
					holder.ivArrow.setBackgroundResource(R.drawable.down_arrow);
					expanded.add(holder.data);
				} else {
					holder.llLineDetail.setVisibility(View.GONE);
					holder.ivArrow.setBackgroundResource(R.drawable.gray_right_arrow);
					expanded.remove(holder.data);
				}
			}  
		   }); 
		String nSelects = PublicFunctions.getStringFromResources(this, R.string.str_have_n_selects);
		// Before any preference is chosen the count is the reply's route total; a preference click
		// later rewrites it from the adapter's count.
		int len = routes != null ? routes.length() : 0;
		nSelects = String.format(nSelects, len);
		tvSelects.setText(nSelects);
	}
	
	/**
	 * Flattens route HTML into one line of plain text. It drops &nbsp; and every whitespace
	 * character, then anything between angle brackets. For example, "<b>Bus 5</b>&nbsp;to A"
	 * becomes "Bus5toA".
	 */
	private String deleteHtmlCode(String result) {
	    String s = result.replaceAll("&nbsp;", "").replaceAll("\\s*|\t|\r|\n", "");
		
		Pattern pattern =Pattern.compile("<[^<>]*>");
		Matcher mat =pattern.matcher(s);
		// The matcher walks the string as it was before this loop while s is rebuilt;
		// String.replace removes every copy of a matched tag at once, so later matches of the same
		// text change nothing.
		while(mat.find()){
			s = s.replace(mat.group(),"");
		}
		
		pattern =Pattern.compile("<![^<>]*>");
		mat =pattern.matcher(s);
		while(mat.find()){
			s = s.replace(mat.group(),"");
		}

        return s;
	}
	

	/**
	 * Shows exactly one of the four preference buttons in its "_select" drawable and resets the
	 * other three, then redraws the list in the order the routes' rankings give that preference.
	 */
	private class OnButtonClickLisetener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// The clicked view's place in this list picks the preference: 0 faster, 1 less
			// walking, 2 night bus, 3 metro first. routeIndexes is set first so that getCount, and
			// so the count text below, already use the new order's length.
			routeIndexes = mapData.getRouteIndexes(mapData.getTwoPoint(), java.util.Arrays.asList(ivFaster, ivLessWalk, ivNightBus, ivMetroFirst).indexOf(v));
			tvSelects.setText(String.format(getString(R.string.str_have_n_selects), lineSelectAdapter.getCount()));
			// Each branch selects one button's drawable and redraws the list; the redraw applies
			// the new routeIndexes and keeps each route's expanded state, because that state is
			// keyed by route, not by row.
			if(v.getId() == R.id.iv_faster){
                ivFaster.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_faster_select));
                ivLessWalk.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_less_walk));
                ivNightBus.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_night_bus));
                ivMetroFirst.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_metro_first));
                lineSelectAdapter.notifyDataSetChanged();
            }
            else if(v.getId() == R.id.iv_less_walk){
                ivFaster.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_faster));
                ivLessWalk.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_less_walk_select));
                ivNightBus.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_night_bus));
                ivMetroFirst.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_metro_first));
                lineSelectAdapter.notifyDataSetChanged();
            }
            else if(v.getId() == R.id.iv_night_bus){
                ivFaster.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_faster));
                ivLessWalk.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_less_walk));
                ivNightBus.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_night_bus_select));
                ivMetroFirst.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_metro_first));
                lineSelectAdapter.notifyDataSetChanged();
            }
            else if(v.getId() == R.id.iv_metro_first){
                ivFaster.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_faster));
                ivLessWalk.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_less_walk));
                ivNightBus.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_night_bus));
                ivMetroFirst.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_metro_first_select));
                lineSelectAdapter.notifyDataSetChanged();
            }
		}
	}
	
	private class LineSelectHolder{
		public TextView lineName = null;
		public TextView description = null;
		public LinearLayout llLineDetail = null;
		public TextView tvLineDetail = null;
		public ImageView ivMsg = null;
		public ImageView ivArrow = null;
		/**
		 * The route object this row currently shows, also used as its key in expanded. JSONObject
		 * keeps Object's identity equality, which still matches because routes.getJSONObject
		 * returns the stored element for an index each time.
		 */
		public JSONObject data = null;
	}
	
	private class LineSelectAdapter extends BaseAdapter{
	    private LayoutInflater inflater = null;
		
		public LineSelectAdapter(Context context){
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// With routeIndexes {2, 0, 1} the count is 3 whatever routes.length() is; with no
			// preference chosen it is the routes' own length.
			return routes != null ? (routeIndexes != null ? routeIndexes.length : routes.length()) : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) { 
			// A fresh row gets this new holder and its view lookups; a recycled row swaps it for
			// the holder tagged on it, so the lookups are not repeated.
			LineSelectHolder viewHolder = new LineSelectHolder();
			if(convertView == null){
				convertView = inflater.inflate(R.layout.line_select_item, null);
				viewHolder.lineName = (TextView)convertView.findViewById(R.id.tv_line_name);
				viewHolder.description = (TextView)convertView.findViewById(R.id.tv_description);
				viewHolder.llLineDetail = (LinearLayout)convertView.findViewById(R.id.ll_line_detail);
				viewHolder.tvLineDetail = (TextView)convertView.findViewById(R.id.tv_line_detail);
				viewHolder.ivMsg = (ImageView)convertView.findViewById(R.id.iv_msg);
				viewHolder.ivArrow = (ImageView)convertView.findViewById(R.id.iv_arrow);
			}else{
				viewHolder = (LineSelectHolder)convertView.getTag();
			}
			// getView runs only while getCount is above zero, which needs routes non-null. Each
			// position maps through routeIndexes: with {2, 0, 1}, row 0 shows routes[2].
			if(routes != null){
				try {
					viewHolder.data = routes.getJSONObject(routeIndexes != null ? routeIndexes[position] : position);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			// A recycled row may still show another route's panel state, so the visibility and
			// arrow are set from expanded on every bind.
			boolean open = expanded.contains(viewHolder.data);
			viewHolder.llLineDetail.setVisibility(open ? View.VISIBLE : View.GONE);
			viewHolder.ivArrow.setBackgroundResource(open ? R.drawable.down_arrow : R.drawable.gray_right_arrow);
			try {
				// "routHtml" fills the row title and "html" the detail panel; a missing key throws
				// and leaves the row's texts unset.
				String lineName = viewHolder.data.getString("routHtml");
				final String lineDetail = viewHolder.data.getString("html");
				viewHolder.lineName.setText(lineName);
				String description = startName + "-" + endName;
				viewHolder.lineName.setText(lineName);
				viewHolder.description.setText(description);
				//显示路线内容
				viewHolder.tvLineDetail.setText(Html.fromHtml(lineDetail));
				//发短信
				viewHolder.ivMsg.setOnClickListener(new View.OnClickListener(){ 
					@Override
					public void onClick(View v) {
						// An smsto: URI with no number opens a messaging app with the body filled
						// in and the recipient left for the user.
						Uri smsToUri = Uri.parse("smsto:");
						Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
						String smsTitle = "\ufffd\ufffd" + startName + " - " + endName + "\ufffd\ufffd  ";
						// The route goes into the message as one line of plain text, with tags and
						// whitespace stripped by deleteHtmlCode.
						String smsContent = deleteHtmlCode(lineDetail);
						mIntent.putExtra("sms_body", smsTitle + smsContent + "---\ufffd\ufffd\ufffd\u0536\ufffd\ufffd\ufffd\u0226\ufffd\ufffd\u03ac\ufffd\ufffd\u037c");
						startActivity(mIntent);
					}   
				   });
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Tagging the row is what lets onItemClick and later recycled binds find this holder.
			convertView.setTag(viewHolder);
			return convertView;
		}
	}
}
