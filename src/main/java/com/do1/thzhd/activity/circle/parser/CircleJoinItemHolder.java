/*
 * Describes one row of the joined-circle list: like the plain circle row, it pairs the name and
 * numbers keys with view ids, but the name goes to a DqdpTextView in circle_join_list_item.
 */
package com.do1.thzhd.activity.circle.parser;

import android.widget.TextView;

import cn.com.do1.dqdp.android.common.IlistItem;
import cn.com.do1.dqdp.android.common.ResultMap;
import cn.com.do1.dqdp.android.common.ViewID;
import cn.com.do1.dqdp.android.component.DqdpTextView;

import com.do1.thzhd.R;

public class CircleJoinItemHolder implements IlistItem {
	
	@ResultMap(namePath = "name")
	@ViewID(R.id.text_circle_name)
	private DqdpTextView  textCircleName;
	@ResultMap(namePath = "numbers")
	@ViewID(R.id.text_circle_personcount)
	private TextView personCount;

	@Override 
	public int getItemLayoutID() {
		return R.layout.circle_join_list_item;
	}
	
}
