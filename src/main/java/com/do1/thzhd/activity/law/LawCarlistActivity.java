/*
 * Shows the lawyer list through the base list activity's adapter mapping and, at start-up, asks
 * the server whether the current user is a lawyer. The answer to request 2, from either the
 * success or the failure callback, is saved as "1" or "0" under the lawer key. The header's right
 * button reads that key and opens the reply list for lawyers or the consultation list for everyone
 * else. Tapping a row opens the lawyer detail screen with that row's id, photo and counters.
 */
package com.do1.thzhd.activity.law;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.do1.component.parse.ResultObject;
import cn.com.do1.component.util.Log;

import com.androidquery.AQuery;
import com.do1.thzhd.R;
import com.do1.thzhd.activity.law.userinfolist.UserInfoListActivity;
import com.do1.thzhd.activity.law.userrelpylist.LawReplyListActivity;
import com.do1.thzhd.activity.parent.BaseListActivity;
import com.do1.thzhd.util.Constants;
import com.do1.thzhd.util.ImageViewTool;

import java.util.HashMap;
import java.util.Map;

public class LawCarlistActivity  extends BaseListActivity implements BaseListActivity.ItemViewHandler {
    Context context;
	private String islawer="1";//1是律师,其他不是

	@Override
    public void setHeadMethod() {
            setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back_thzhd,"","律师名单", R.drawable.btn_head_2, "我的咨询",this,this);
    }
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	 super.onCreate(savedInstanceState);
	    	context = this;
	        setCusItemViewHandler(this);
	        // Each key in mflag is bound to the view id at the same index in mids; handleItemView
	        // then replaces the text for name, score and talents.
	        String[] mflag = new String[] { "LawyerName", "ScoreLove","PicturID", "LawFirmName","Talents","ConsultationCount","DianZan"};
	        int[] mids = new int[] { R.id.LawyerName ,R.id.ScoreLove , R.id.photohead , R.id.LawFirmName, R.id.Talents,R.id.zixun,R.id.dianzan };
	 		Map<String, Object> mParams = new HashMap<String, Object>();
	 		setAdapterParams(mflag,  mids, R.layout.lawcarlist,mParams);
          Log.e(constants.userInfo.getUserId());
			//走后台看是否为律师身份
		 Map<String, String> param = new HashMap<String, String>();
		 // The user's own id is sent as LawyerID; a non-empty LawyerName in the reply marks the
		 // user as a lawyer.
		 param.put("LawyerID",constants.userInfo.getUserId());
		 String url = SERVER_URL + getString(R.string.getlawyerdetail);
		 // Request code 2 separates this lookup from the list request in the result callbacks.
		 doRequest(2, url, param);

         }

    @Override
    public void handleItemView(BaseAdapter adapter, final int position,
    		View view, ViewGroup parent) {
    	 AQuery aq = new AQuery(view);
    	 // Row values are turned into text with +"", so a missing key shows up as the text null.
    	 String weighttScore =mSlpControll.getmListData().get(position).get("ScoreLove")+"";
         aq.find(R.id.LawyerName).text("志愿律师:"+mSlpControll.getmListData().get(position).get("LawyerName") + "");
         // Only the label is coloured; Html.fromHtml renders the font tag, and the talents text
         // itself keeps the default colour.
         String Talents="<font color='#333333'>擅长领域  :</font>"+mSlpControll.getmListData().get(position).get("Talents")+"";
         aq.find(R.id.ScoreLove).text(weighttScore+ " 分");
         aq.find(R.id.Talents).text(Html.fromHtml(Talents+""));

        ImageView imgicon=(ImageView)view.findViewById(R.id.photohead);

		// 获取屏幕的长和宽
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
        // Loads the photo named by PicturID, passing defalutphoto as the default image.
        ImageViewTool.getAsyncImageNormal(mSlpControll.getmListData().get(position).get("PicturID")+"", imgicon, R.drawable.defalutphoto);

    }


    @Override
	public void onExecuteFail(int requestCode, ResultObject resultObject) {
		// A failed request 2 still sets the flag from whatever data map it carries, using the same
		// non-empty LawyerName rule as onExecuteSuccess.
		if(requestCode == 2) {    //查询是否为律师身份
			Map<String, Object> dataMap =resultObject.getDataMap();
			if(null == dataMap.get("LawyerName") ||dataMap.get("LawyerName").toString().equals("")){
				Constants.sharedProxy.putString("lawer", "0");
				Constants.sharedProxy.commit();
				Log.e("不是律师身份"+dataMap.get("LawyerName"));
			}else{
				Constants.sharedProxy.putString("lawer", "1");
				Constants.sharedProxy.commit();

				Log.e("是律师身份"+dataMap.get("LawyerName"));
			}
		}

	}
    @Override
    public void onExecuteSuccess(int requestCode, ResultObject resultObject) {
        // super handles the list data; the lawyer flag is written and committed for request 2
        // only.
        super.onExecuteSuccess(requestCode, resultObject);
		if(requestCode == 2) {    //查询是否为律师身份
			Map<String, Object> dataMap =resultObject.getDataMap();
			if(null != dataMap.get("LawyerName") && !dataMap.get("LawyerName").toString().equals("")){
				Log.e("是律师身份"+dataMap.get("LawyerName"));
				Constants.sharedProxy.putString("lawer", "1");
				Constants.sharedProxy.commit();
			}else{
				Constants.sharedProxy.putString("lawer", "0");
				Constants.sharedProxy.commit();
				Log.e("不是律师身份"+dataMap.get("LawyerName"));
			}
		}

    }

    @Override
     public void success( ResultObject result){
     }


    @Override
    protected void itemClick(AdapterView<?> parent, View view, int position,
                             long id) {
        super.itemClick(parent, view, position, id);
        Intent mIntent = new Intent(context, LawerDetailActivity.class);
        // If a detail screen is already in the task, the screens above it are closed.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mIntent.putExtra("LawyerID", mSlpControll.getmListData().get(position).get("LawyerID")+"");
        mIntent.putExtra("PicturID", mSlpControll.getmListData().get(position).get("PicturID")+"");
        mIntent.putExtra("zixunCount", mSlpControll.getmListData().get(position).get("ConsultationCount")+"");
        mIntent.putExtra("dianzanCount", mSlpControll.getmListData().get(position).get("DianZan")+"");
        startActivity(mIntent);
    }
    @Override
    public void setRequestMethod() {
        // Names the list API that the base class requests.
        method = getString(R.string.getlawerlist);
    }

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int i = v.getId();
		switch (i) {
			case R.id.rightImage:
				// Reads the flag saved by the lawyer lookup; until that reply arrives it holds an
				// earlier value or is empty, and an empty flag leads to the user list.
				if (Constants.sharedProxy.getString("lawer", "").toString().equals("1")) {
					Intent intent = new Intent();
					intent.setClass(this, LawReplyListActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(this, UserInfoListActivity.class);
					startActivity(intent);
				}

				break;

			default:
				break;
		}

	}




}
