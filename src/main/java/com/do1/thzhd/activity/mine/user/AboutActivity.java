/*
 * Shows the about screen with the app version and three tappable rows: one replays the intro
 * screens, one checks for an update and one opens the dialer with a fixed number.
 */
package com.do1.thzhd.activity.mine.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.do1.component.util.ListenerHelper;

import com.do1.thzhd.R;
import com.do1.thzhd.activity.StartActivity;
import com.do1.thzhd.activity.parent.BaseActivity;
import com.do1.thzhd.info.VersionUpdateCusService;
import com.do1.thzhd.util.Constants;
import com.do1.thzhd.widght.scoll.SwitchViewDemoActivity;

import java.util.HashMap;
import java.util.Map;

/** 
 * 关于我们
 */
public class AboutActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back_thzhd, "", "关于我们", 0, "", null, null);
		VersionUpdateCusService updateService = VersionUpdateCusService.getInstance(this);
		// The version string comes from the update service and is shown with a "v" prefix.
		String versionCode = updateService.getVersion();
		((TextView)findViewById(R.id.versionCode)).setText("v"+versionCode);
		
		ListenerHelper.bindOnCLickListener(this, this, R.id.relViewStart,
				R.id.layout_update,R.id.phone  //拨打电话
				);
	}
	
	@Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        	case R.id.relViewStart:
				Constants.sharedProxy.putBoolean("isFirst", false);
				// commit writes the isFirst flag so it is stored before this screen closes.
				Constants.sharedProxy.commit();
				System.gc();
				Intent intent = new Intent(this, SwitchViewDemoActivity.class);
				// The shared switType field is set before the intro activity starts.
				constants.switType = 2;
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				// Finishing here removes the about screen from the back stack.
				finish();
				break;

                case R.id.layout_update:
                    versionUpate();
                        break;

                case R.id.phone:
                    toCall("55501234");
                        break;
        }
    }
	
	
	/**
	 * Sends type "1" to the update URL. autoInstall and force are set on the shared service
	 * instance before checkVersion runs, so that check uses them.
	 */
	public void versionUpate(){
		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("type", "1");
		VersionUpdateCusService updateService = VersionUpdateCusService.getInstance(this);
		updateService.autoInstall(true);
		updateService.force(true);
		String url = SERVER_URL + getString(R.string.update_version);
		updateService.checkVersion(StartActivity.DATAPARSER, dataMap, url);
	}
	
	/**
	 * 拨打电话
	 */
    public void toCall(String phone){
    	// ACTION_DIAL only opens the dialer with the number filled in, and the user still has to
    	// place the call.
    	Intent mobileIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phone));  
		startActivity(mobileIntent);
    }

}
