/*
 * Serves as the legal services menu: five rows are bound to onClick, which opens my info, the case
 * list, the legal aid screen or the lawyer list, or offers to call a hotline. Opening the lawyer
 * list first checks a saved auto-login flag and sends the user to LoginActivity when it is not
 * set.
 */
package com.do1.thzhd.activity.law;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import cn.com.do1.component.util.ListenerHelper;

import com.do1.thzhd.R;
import com.do1.thzhd.activity.law.caselist.CaseHomeActivity;
import com.do1.thzhd.activity.mine.user.LoginActivity;
import com.do1.thzhd.activity.parent.BaseActivity;
import com.do1.thzhd.util.Constants;

public class LawHome extends BaseActivity {
	private boolean isAuto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lawhome);
		setHeadView(findViewById(R.id.headLayout), R.drawable.icon_back, "",
				"法律服务", 0, "", null, this);

		int[] condition = new int[] { R.id.lay1, R.id.lay2, R.id.lay3,
				R.id.lay4, R.id.lay5 };
		ListenerHelper.bindOnCLickListener(this, this, condition);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		switch (id) {
		case R.id.lay3:
			Intent intent = new Intent(this, MyInfoListActivity.class);
			startActivity(intent);
			break;
		case R.id.lay2:
			Intent intenttz = new Intent(this, CaseHomeActivity.class);
			startActivity(intenttz);
			// Finishing here removes this menu from the back stack, so leaving the case list does
			// not return to it.
			finish();
			break;
		case R.id.lay4:

			Intent intent4 = new Intent(this, LawHelpActivity.class);
			startActivity(intent4);
			break;
		case R.id.lay5:
			Dialog dialog = new AlertDialog.Builder(this)
					.setTitle("")
					.setMessage("是否需要拨打法律咨询热线?")
					.setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									String telNum = "000-00000000";
									Intent intent = new Intent();
									// ACTION_CALL places the call straight away instead of opening
									// the dialer, which needs the CALL_PHONE permission.
									intent.setAction(Intent.ACTION_CALL);
									intent.setData(Uri.parse("tel:" + telNum));
									startActivity(intent);
								}
							})
					.setNegativeButton("否",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									dialog.dismiss();
								}
							}).create();
			dialog.show();
			break;
		case R.id.lay1:
			Intent carIntent = new Intent();
			// Read fresh on every tap from shared preferences; a missing key counts as false, so
			// the login screen opens.
			isAuto = Constants.sharedProxy.getBoolean("isAuto", false);
			if (!isAuto) {
				carIntent.setClass(this, LoginActivity.class);
			} else {
				carIntent.setClass(this, LawCarlistActivity.class);
			}
			startActivity(carIntent);
			break;

		default:
			break;
		}

	}

}
