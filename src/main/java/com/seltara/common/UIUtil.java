package com.seltara.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.seltara.map.R;

/** Small UI helpers: a toast, a message dialog, and a popup shown under a view. */
public class UIUtil {

	public static void toast(Activity context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showDialog(Activity context, String msg) {
		new AlertDialog.Builder(context).setMessage(msg).setPositiveButton(R.string.str_sure, null).show();
	}

	/** Builds the popup and shows it at the anchor's place, below the status bar; a touch outside closes it. */
	public static PopupWindow getPopupWindow(View anchor, View content, int width, int height, int statusBarHeight) {
		PopupWindow popup = new PopupWindow(content, width, height, true);
		popup.setBackgroundDrawable(new ColorDrawable(0));
		popup.setOutsideTouchable(true);
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		popup.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], location[1] + anchor.getHeight() - statusBarHeight);
		return popup;
	}
}
