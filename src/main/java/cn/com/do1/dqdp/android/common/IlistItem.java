package cn.com.do1.dqdp.android.common;

/**
 * A list row holder: names the layout its row uses.
 */
public interface IlistItem {

	int getItemLayoutID();
}
