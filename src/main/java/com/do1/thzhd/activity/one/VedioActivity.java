/*
 * Shows a video list for one section. The "type" extra picks a server path, and then request id 2
 * is sent to it. As in TopVedioActivity, the list is built in onExecuteFail for request 2 from the
 * result's list of maps through TempVedioListAdapter. Tapping a row tagged 9 offers to open the
 * file named by its title.
 */
package com.do1.thzhd.activity.one;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.do1.component.parse.ResultObject;

import com.do1.thzhd.R;
import com.do1.thzhd.activity.law.userinfolist.InfoListView;
import com.do1.thzhd.activity.law.userinfolist.InfoModel;
import com.do1.thzhd.activity.mine.box.down.CondimentDialog;
import com.do1.thzhd.activity.parent.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VedioActivity extends BaseActivity{
	private TempVedioListAdapter adapter;
	List<InfoModel> listArr;
	private InfoListView listview;
	private List<Map<String, Object>> mlistMap = new ArrayList<Map<String,Object>>();
	private Context context;
	private String title;
	private String type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfolistactivity);
		type = getIntent().getStringExtra("type");
		title = getIntent().getStringExtra("title");
		context = this;
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back_thzhd, "", title, 0, "",this,this);
		listview = (InfoListView)findViewById(R.id.listview);
		// Removes the final character of SERVER_URL; each path below begins with "/".
		String url = SERVER_URL.substring(0, SERVER_URL.length() - 1);
		Map<String, String> params= new HashMap<String, String>();
		// The type extra must be present, because calling equals on a null type throws.
		if(type.equals("0")){
			// The paths are written plain, spaces and Chinese text included; the request escapes them.
			url = url+ "/study/zhang/zuzhi/0.总纲/0.html";
		}else if(type.equals("1")){
			url = url+ "/study/zhang/zuzhi/1.第一章 党员/1.html";
		}else if(type.equals("2")){
			url = url+ "/study/zhang/zuzhi/2.第二章 党的组织制度/2.html";
		}else if(type.equals("3")){
			url = url+ "/study/zhang/zuzhi/3.第三章 党的中央组织/3.html";
		}else if(type.equals("4")){
			url = url+ "/study/zhang/zuzhi/4.第四章 党的地方组织/4.html";
		}else if(type.equals("5")){
			url = url+ "/study/zhang/zuzhi/5.第五章 党的基层组织/5.html";
		}else if(type.equals("6")){
			url = url+ "/study/zhang/zuzhi/6.第六章 党的干部/6.html";
		}else if(type.equals("7")){
			url = url+ "/study/zhang/zuzhi/7.第七章 党的纪律/7.html";
		}else if(type.equals("8")){
			url = url+ "/study/zhang/zuzhi/8.第八章 党的纪律检查机关/8.html";
		}else if(type.equals("9")){
			url = url+ "/study/zhang/zuzhi/9.第九章 党组/9.html";
		}else if(type.equals("10")){
			url = url+ "/study/zhang/zuzhi/10.第十章 党和共产主义青年团的关系/10.html";
		}else if(type.equals("11")){
			url = url+ "/study/zhang/zuzhi/11.第十一章 党徽党旗/11.html";
		}else if(type.equals("21")){
			url = url+ "/study/jianghua/3/3.html";
		}else if(type.equals("23")){
			url = url+ "/study/jianghua/6/zhongyaoword.html";
		}
        // Uri.encode keeps ':' and '/' along with letters, digits and a few marks, and
        // percent-encodes everything else as UTF-8, e.g. a space becomes %20. This lets the scheme
        // and path separators survive.
        doRequest(2, Uri.encode(url, ":/"), params);  	
        // 点击已下载的文件时提示打开
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView v = (TextView)view.findViewById(R.id.title);
				// Only rows whose label carries tag 9 respond; any other row returns without a
				// dialog.
				if (!(view.findViewById(R.id.image).getTag()!=null && "9".equals(view.findViewById(R.id.image).getTag().toString() ))) {
					return;
				}
				final CondimentDialog dialog=new CondimentDialog(context, R.style.dialog, 3);
				dialog.setCanceledOnTouchOutside(false);
				// The row title is passed as the name of the file to open.
				dialog.updateDialog2("打开", "是否打开该文件？", v.getText().toString());
				dialog.show();
				
			}
		});
        
	}
	
	
	@Override
	public void onExecuteSuccess(int requestId, ResultObject resultObject) {
		super.onExecuteSuccess(requestId, resultObject);
	}
	@Override
	public void onExecuteFail(int requestId, ResultObject resultObject) {
			if (requestId == 2) {
				// The adapter is rebuilt from the result each time request 2 arrives here.
				listArr = new ArrayList<InfoModel>();	
				List<Map<String, Object>> list = resultObject.getListMap();
				adapter = new TempVedioListAdapter(this, list);
				listview.setAdapter(adapter);
			}
	}
	

}
