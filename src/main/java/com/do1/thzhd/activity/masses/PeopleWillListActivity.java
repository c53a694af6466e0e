/*
 * A list of surveys. The base list class loads the rows using the method name and layout set in
 * setRequestMethod. Each row shows its title through the adapter key mapping, while handleItemView
 * fills the image, the background text and the date range. Tapping a row opens
 * PeopleWillQuestionActivity with the survey's id, title and background.
 */
package com.do1.thzhd.activity.masses;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.do1.thzhd.R;
import com.do1.thzhd.activity.parent.BaseListActivity;
import com.do1.thzhd.activity.parent.BaseListActivity.ItemViewHandler;
import com.do1.thzhd.util.ImageViewTool;

import java.util.HashMap;
import java.util.Map;

public class PeopleWillListActivity extends BaseListActivity implements ItemViewHandler
{
	String background;
	private Context context;

	@Override
	public void setHeadMethod()
	{
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back_thzhd, "", getString(R.string.minyidiaocha), 0, "", null, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		setCusItemViewHandler(this);
		String[] keys = new String[]
		{ "title" };
		int[] ids = new int[]
		{ R.id.title };
		Map<String, Object> map = new HashMap<String, Object>();
		// Only "title" is bound automatically; the other row fields are filled in handleItemView.
		setAdapterParams(keys, ids, R.layout.masses_minyi_item, map);
	}

	@Override
	public void setRequestMethod()
	{
		// The base class uses method to fetch the list and parentResId as the screen layout.
		method = getString(R.string.getmassdiaocha_list);
		parentResId = R.layout.masses_peoplewill_list;
	}

	@Override
	public void handleItemView(BaseAdapter adapter, int position, View itemView, ViewGroup parent)
	{
		AQuery query = new AQuery(itemView);
		ImageView imgview = query.find(R.id.pic).getImageView();
		// Each row map must contain image_url, Survey_depict, start_time and stop_time; a missing
		// key makes toString() throw.
		String path = mSlpControll.getmListData().get(position).get("image_url").toString();
		ImageViewTool.getAsyncImageSet(path, imgview, 0);
		background=mSlpControll.getmListData().get(position).get("Survey_depict").toString();
		query.find(R.id.background).text(Html.fromHtml("<b><font color='#080808'>调查背景:  </font></b>"+background));
		// Only the first 10 characters of each time are kept. A value shorter than 10 characters
		// throws StringIndexOutOfBoundsException.
		String startime =mSlpControll.getmListData().get(position).get("start_time").toString().substring(0, 10);
		String endtime=mSlpControll.getmListData().get(position).get("stop_time").toString().substring(0, 10);
		query.find(R.id.sendTime).getTextView().setText(Html.fromHtml("<b><font color='#080808'>调查时间:  </font></b>"+startime+" --- "+endtime));
	}
	
	@Override
	protected void itemClick(AdapterView<?> parent, View view, int position, long id)
	{
		super.itemClick(parent, view, position, id);
		String Survey_id = mSlpControll.getmListData().get(position).get("Survey_id").toString();
		Intent intent=new Intent(this, PeopleWillQuestionActivity.class);
		intent.putExtra("Survey_id", Survey_id);
		String title= mSlpControll.getmListData().get(position).get("title").toString();
		intent.putExtra("title", title);
		background=mSlpControll.getmListData().get(position).get("Survey_depict").toString();
		// The extra key is spelled "backgound", and PeopleWillQuestionActivity reads it under
		// exactly that spelling.
		intent.putExtra("backgound", background);
		startActivity(intent);
	}
}
