/*
 * Shows personal points rankings, either across the whole district or within the user's branch,
 * with three tabs: overall, monthly and the user's own ranking. onCreate fixes the scope from the
 * "from" extra, hands the list parameters to BaseListActivity and calls fillDataMy, which requests
 * the user's ranking. onExecuteSuccess puts that reply into myListView and scrolls to the user's
 * row. The overall and monthly tabs store orderType and call fillDataRank, which rebuilds the
 * parameters and runs doSearch for the base-managed list. Rows matching the current user are
 * highlighted in both lists.
 */
package com.do1.thzhd.activity.mine;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.com.do1.component.parse.ResultObject;
import cn.com.do1.component.util.ListenerHelper;
import cn.com.do1.component.util.Log;
import cn.com.do1.component.widget.BaseAdapterWrapper;

import com.androidquery.AQuery;
import com.do1.thzhd.R;
import com.do1.thzhd.activity.parent.BaseListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class PersonIntegralRankActivity extends BaseListActivity implements BaseListActivity.ItemViewHandler{

	/**
	 * Doubles as tab state: onClick compares against it so that pressing the tab already shown
	 * does nothing. Because it starts at "0", the first press of btn2 is ignored.
	 */
	private String orderType = "0";// 0:我 1:总排名 2:月排名
	/**
	 * Decides the request "type" ("1" or "2") and whether branch_id is sent empty or as the user's
	 * branch.
	 */
	private String from = "1";// 1：全区总排名 2：支部内排名

	private SimpleAdapter adapter;

	public Context context;

	private ListView myListView;
	public int scrollNo = 0;	//滚动条位置
	public boolean isMineList = false;

	/**
	 * Parallel to ids: the value under keys[i] is shown in the view ids[i], so both arrays must
	 * keep the same order and length.
	 */
	private String[] keys = new String[] {"party_name", "total_int",  "rank_num"};
	private int[] ids = new int[] {R.id.party_name, R.id.total_int,  R.id.rank_num};

	/**
	 * Holds the rows of the user's ranking. viewHandler and getMyselfLocation read it by position,
	 * so it must be the same list the adapter was built from.
	 */
	private List<Map<String, Object>> myDataList = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		aq = new AQuery(this);
		setCusItemViewHandler(this);
		
		if (getIntent().getStringExtra("from") != null) {
			from = getIntent().getStringExtra("from");
		}

		// Only this first map carries notRequestKey; the map built in fillDataRank leaves it out.
		Map<String, Object> maps = new HashMap<String, Object>();
		maps.put("type", "1".equals(from) ? "1" : "2");
		maps.put("order_type", orderType);
		// For district scope the branch is sent as an empty string. Only branch scope sends the
		// user's branch ID.
		maps.put("branch_id", "1".equals(from) ? "" : constants.userInfo.getBranchId());
		maps.put(notRequestKey, "0");
		setAdapterParams(keys, ids, R.layout.rank_item_new, maps);

		initItems();

		fillDataMy();
	}

	/**
	 * Callers must set orderType first, because it is copied into the new parameter map; onClick
	 * assigns it just before calling here.
	 */
	public void fillDataRank() {
		method = getString(R.string.person_rank);

		Map<String, Object> maps = new HashMap<String, Object>();
		maps.put("type", "1".equals(from) ? "1" : "2");
		maps.put("order_type", orderType);
		maps.put("branch_id", "1".equals(from) ? "" : constants.userInfo.getBranchId());
			setAdapterParams(keys, ids, R.layout.rank_item_new, maps);
			initItems();
			
			
			doSearch();
	}

	// 我的排名数据
	public void fillDataMy() {
		Thread mThread = new Thread() {
			@Override
			public void run() {
				// Runs on the UI thread. The reply is handled in onExecuteSuccess, not here.
				String url = SERVER_URL + getString(R.string.my_rank);
				
				Map<String, String> maps = new HashMap<String, String>();
				maps.put("type", "1".equals(from) ? "1" : "2");
				maps.put("user_id", constants.userInfo.getUserId());
				maps.put("branch_id", "1".equals(from) ? "" : constants.userInfo.getBranchId());
				
				doRequest(2, url, maps);
			}
		};
		runOnUiThread(mThread);
	}

	public void initItems() {

		myListView = aq.id(R.id.myListView).getListView();
		//设置监听事件
		ListenerHelper.bindOnCLickListener(this, this, R.id.btn1, R.id.btn2, R.id.btn3);
	}

	/**
	 * Any ID other than btn1 or btn2 falls to the last branch and highlights btn3.
	 */
	public void changeTabBg(int btnId) {

		if (btnId == R.id.btn1) {
			aq.id(R.id.btn1).background(R.drawable.rank_btn1_on);
			aq.id(R.id.btn2).background(R.drawable.rank_btn2);
			aq.id(R.id.btn3).background(R.drawable.rank_btn3);
		} else if (btnId == R.id.btn2) {
			aq.id(R.id.btn1).background(R.drawable.rank_btn1);
			aq.id(R.id.btn2).background(R.drawable.rank_btn2_on);
			aq.id(R.id.btn3).background(R.drawable.rank_btn3);
		} else {
			aq.id(R.id.btn1).background(R.drawable.rank_btn1);
			aq.id(R.id.btn2).background(R.drawable.rank_btn2);
			aq.id(R.id.btn3).background(R.drawable.rank_btn3_on);
		}
	}
	

	/**
	 * Finds the first row whose party_name equals the user's name. If none matches, scrollNo keeps
	 * its previous value, which starts at 0.
	 */
	public void getMyselfLocation() {
		for (int i = 0; i < myDataList.size(); i++) {
			if (constants.userInfo.getName().equals(myDataList.get(i).get("party_name").toString())) {
				scrollNo = i;
				Log.i("我排名位置：" + scrollNo);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn1: // 积分总排名
			if (!"1".equals(orderType)) {
				aq.id(R.id.listLayout).visible();
				aq.id(R.id.myListLayout).gone();
				isMineList = false;
				// 改变按钮效果
				changeTabBg(v.getId());
				orderType = "1";
				fillDataRank();
			}
			break;
		case R.id.btn2: //我的排名
			
			if (!"0".equals(orderType)) {
				isMineList = true;
				// 改变按钮效果
				changeTabBg(v.getId());
				aq.id(R.id.listLayout).gone();
				aq.id(R.id.myListLayout).visible();
				getMyselfLocation();
				// Leaves four rows above the user's row: scrollNo 10 selects 6, so rows 6 to 10
				// are visible with the user fifth. Any value below 5 selects the top.
				myListView.setSelection(scrollNo < 5 ? 0 : scrollNo - 4);
				orderType = "0";
			}
			
			break;
		case R.id.btn3: // 积分月排名
			if (!"2".equals(orderType)) {
				aq.id(R.id.listLayout).visible();
				aq.id(R.id.myListLayout).gone();
				isMineList = false;
				// 改变按钮效果
				changeTabBg(v.getId());
				orderType = "2";
				fillDataRank();
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void setHeadMethod() {
		setHeadView(findViewById(R.id.headLayout),
				R.drawable.btn_back_thzhd, "",
				"1".equals(from) ? "全区总排名" : "支部内排名", 0, "",
				null, null);
	}

	@Override
	public void setRequestMethod() {
		method = getString(R.string.person_rank);
		parentResId = R.layout.list_view_for_rank;
	}

	/**
	 * Highlights the row whose party_id matches the current user ID in the list held by
	 * mSlpControll. All other rows get the default background and grey text.
	 */
	@Override
	public void handleItemView(BaseAdapter adapter, int position, View view,
			ViewGroup parent) {
		if (constants.userInfo.getUserId().equals("" + mSlpControll
				.getmListData().get(position).get("party_id"))) {
			view.setBackgroundResource(R.color.jifenpaiming_bg2);
			((TextView) view.findViewById(R.id.party_name)).setTextColor(getResources()
					.getColor(R.color.caution_personcount));
			((TextView) view.findViewById(R.id.total_int)).setTextColor(getResources()
					.getColor(R.color.caution_personcount));
			((TextView) view.findViewById(R.id.rank_num)).setTextColor(getResources()
					.getColor(R.color.caution_personcount));
		} else {
			view.setBackgroundResource(R.color.jifenpaiming_bg1);
			((TextView) view.findViewById(R.id.party_name)).setTextColor(getResources()
					.getColor(R.color.drak_grey));
			((TextView) view.findViewById(R.id.total_int)).setTextColor(getResources()
					.getColor(R.color.drak_grey));
			((TextView) view.findViewById(R.id.rank_num)).setTextColor(getResources()
					.getColor(R.color.drak_grey));
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onExecuteSuccess(int requestCode, ResultObject resultObject) {
		super.onExecuteSuccess(requestCode, resultObject);
		myDataList = resultObject.getListMap();
		adapter = new SimpleAdapter(context, myDataList, R.layout.rank_item_new, keys, ids);
		myListView.setAdapter(new BaseAdapterWrapper(adapter, viewHandler));
		
		//加载成功设置为我的排名
		isMineList = true;
		changeTabBg(R.id.btn2);
		aq.id(R.id.listLayout).gone();
		aq.id(R.id.myListLayout).visible();
		getMyselfLocation();
		myListView.setSelection(scrollNo < 5 ? 0 : scrollNo - 4);
	}
	/**
	 * Same highlighting as handleItemView, but for myListView, reading party_id from myDataList by
	 * position.
	 */
	public BaseAdapterWrapper.ItemViewHandler viewHandler = new BaseAdapterWrapper.ItemViewHandler() {
		@Override
		public void handleItemView(BaseAdapter baseAdapter, int position,
				View view, ViewGroup parent) {
		if (constants.userInfo.getUserId().equals(myDataList
					.get(position).get("party_id").toString())) {
			view.setBackgroundResource(R.color.jifenpaiming_bg2);
			((TextView) view.findViewById(R.id.party_name)).setTextColor(getResources()
					.getColor(R.color.caution_personcount));
			((TextView) view.findViewById(R.id.total_int)).setTextColor(getResources()
					.getColor(R.color.caution_personcount));
			((TextView) view.findViewById(R.id.rank_num)).setTextColor(getResources()
					.getColor(R.color.caution_personcount));
		} else {
			view.setBackgroundResource(R.color.jifenpaiming_bg1);
			((TextView) view.findViewById(R.id.party_name)).setTextColor(getResources()
					.getColor(R.color.drak_grey));
			((TextView) view.findViewById(R.id.total_int)).setTextColor(getResources()
					.getColor(R.color.drak_grey));
			((TextView) view.findViewById(R.id.rank_num)).setTextColor(getResources()
					.getColor(R.color.drak_grey));
		}
		}
		
	};
	
}
