/*
 * Describes one circle list row: each field pairs a result key, name or numbers, with a TextView
 * id in the circle_list_item layout that getItemLayoutID returns.
 */
package com.do1.thzhd.activity.circle.parser;

import android.widget.TextView;

import cn.com.do1.dqdp.android.common.IlistItem;
import cn.com.do1.dqdp.android.common.ResultMap;
import cn.com.do1.dqdp.android.common.ViewID;

import com.do1.thzhd.R;

public class CircleItemHolder implements IlistItem {
	
	@ResultMap(namePath = "name")
	@ViewID(R.id.text_circle_name)
	private TextView  textCircleName;
	@ResultMap(namePath = "numbers")
	@ViewID(R.id.text_circle_personcount)
	private TextView personCount;

	@Override 
	public int getItemLayoutID() {
		return R.layout.circle_list_item;
	}
	
}
