/*
 * Shows the shops of one entity as a numbered list and opens the details of a tapped shop. init
 * reads the entity name from the launching intent's extras and the shop array from the shared
 * OcnMapData singleton's entity info. setupView then wires the list to EntityAdapter and the tap
 * handler. Both index the same entityList by row position, so row n is always array element n. The
 * back button only finishes the activity.
 */
package com.seltara.map;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seltara.common.PublicFunctions;
import com.seltara.mapData.ConfigurationChanger;
import com.seltara.mapData.OcnMapConstant;
import com.seltara.mapData.OcnMapData;
import com.seltara.mapView.OcnMapView;
import com.seltara.net.OcnMapNet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopsInEnActivity extends Activity {
	private EntityAdapter adapter = null;
	private JSONArray entityList = null;
	private OcnMapNet mapNet = null;
	private OcnMapData mapData = null;
	private ImageView btnBack = null;
	private TextView tvEntityName = null;
	private TextView tvShopCount = null;
	private ListView lvShopList = null;
	private OnClick onClick = null;
	private Bundle bundle = null;
	private String entityName = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 取消标题栏
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		// init must run after setContentView, because it looks up views in this layout, and before
		// setupView, which uses the views, adapter and listener that init creates.
		setContentView(R.layout.shops_in_entity);
		
		init();
		setupView();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ConfigurationChanger.onConfigurationChanged(newConfig, 
				ShopsInEnActivity.this, 
				OcnMapView.scrH, 
				OcnMapView.scrW);
	}
	
	private void init() {
		btnBack = (ImageView) findViewById(R.id.btn_back);
		tvEntityName = (TextView) findViewById(R.id.tv_entity_name);
		tvShopCount = (TextView) findViewById(R.id.tv_shop_count);
		lvShopList = (ListView) findViewById(R.id.lv_shop_list);
		
		mapNet = OcnMapNet.getInstance(ShopsInEnActivity.this);
		mapData = OcnMapData.getInstance();
		
		try {
			// With no info loaded, or no "list" array in it, entityList stays null. The count then
			// reads 0 and the adapter shows no rows.
			if (mapData.getEntityInfo() != null) {
				entityList = mapData.getEntityInfo().getJSONArray("list");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		bundle = this.getIntent().getExtras();
		// The launching intent is expected to carry extras with an entityName string, which
		// becomes the header text.
		entityName = bundle.getString("entityName");
		tvEntityName.setText(entityName);
		// The number shown is the array length, or 0 when no list was loaded, placed between fixed
		// pieces of text.
		tvShopCount.setText("\ufffd\ufffd" + (entityList == null ? 0 : entityList.length()) + "\ufffd\ufffd\ufffd\ufffd\ufffd");
		adapter = new EntityAdapter(ShopsInEnActivity.this);
		onClick = new OnClick();
	}
	
	private void setupView() {
		btnBack.setOnClickListener(onClick);
		lvShopList.setAdapter(adapter);
		lvShopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {   
            @Override   
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
            	// Builds the extras for EntityInfoActivity: ActType set to SHOP_ACT_TYPE, plus the
            	// tapped element's name and id under shopName and shopId.
            	Bundle b = new Bundle();
            	b.putInt("ActType", OcnMapConstant.SHOP_ACT_TYPE);
            	try {
					// position indexes entityList directly because the adapter draws row n from
					// element n. If the element lacks a name or id, the JSONException is logged
					// and no activity opens.
					String entityName = entityList.getJSONObject(position).getString("name");
					int entityId = entityList.getJSONObject(position).getInt("id");
					b.putString("shopName", entityName);
					b.putInt("shopId", entityId);
					
					PublicFunctions.startNewActivity(ShopsInEnActivity.this, 
							EntityInfoActivity.class, 
							b);
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }   
		});
	}
	
	private class OnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.btn_back) {
				ShopsInEnActivity.this.finish();
			} 
		}
	}
	
	private class EntityAdapter extends BaseAdapter {
		private Context context = null;
		private LayoutInflater inflater = null;

		public EntityAdapter(Context context) {
			this.context = context;
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return (entityList == null) ? 0 : entityList.length();
		}

		@Override
		public Object getItem(int position) {
			// Items are identified only by their positions; getView reads the row data from
			// entityList instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EntityHolder holder = new EntityHolder();
			// A recycled row already carries its holder in its tag, so only a new row needs
			// inflating and its TextView looked up.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.entity_item, null);
				holder.shopName = (TextView) convertView.findViewById(R.id.tv_shop_name);
				convertView.setTag(holder);
			} else {
				holder = (EntityHolder) convertView.getTag();
			}

			if (entityList != null) {
				try {
					holder.data = entityList.getJSONObject(position);
					String name = holder.data.optString("name");
					if(name != null) {
						// Rows are numbered from 1: position 2 with name "Alpha" shows "3. Alpha".
						// optString gives an empty string for a missing name, so such a row shows
						// just "3. ".
						holder.shopName.setText((position + 1) + ". " + name);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			convertView.setTag(holder);
			return convertView;
		}
	}
	
	/**
	 * Holds a row's TextView and the JSON element last shown in it, and is kept in the row view's
	 * tag.
	 */
	private class EntityHolder {
		public TextView shopName = null;
		public JSONObject data = null;
	}
}
