/*
 * Shows one transfer route passed in the intent extras: the start and end names, the route title,
 * and an HTML description rendered with Html.fromHtml. It also lets the user ask for the reverse
 * trip. init stores every endpoint extra in the opposite field, and setupView shows them crossed
 * back, so the labels keep the original direction. The reverse button sends a two-point request
 * with the stored fields and shows a progress dialog. The listener passes success to a Handler,
 * which dismisses the dialog and opens LineSelectActivity with those reversed endpoints. Any
 * failure cancels the dialog and shows the stored error code.
 */
package com.seltara.map;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.seltara.common.Interfaces;
import com.seltara.common.PublicFunctions;
import com.seltara.control.TitleBar;
import com.seltara.mapData.ConfigurationChanger;
import com.seltara.mapData.OcnMapConstant;
import com.seltara.mapData.OcnMapData;
import com.seltara.mapView.OcnMapView;
import com.seltara.net.OcnMapNet;

public class LineResultActivity extends Activity{
	private TitleBar titleBar=null;
	private TextView tvStartName=null;				//起始站名称
	private TextView tvEndName=null;				//终止站名称
	private Bundle bundle=null;
	private String html=null;					//公交换乘线路
	private String routHtml=null;
	
	private TextView tvResultLineName=null;
	private TextView tvLineResult=null;
	
	private ImageButton btnRever=null;
	private OcnMapNet mapNet=null;
	private OcnMapData mapData=null;
	private LineResultHandler lineResultHandler=null;
	private LineResultListener lineResultResponse=null;
	private ProgressDialog progressDialog=null;
	private String startName=null;
	private String endName=null;
	private String startId=null;
	private String startType=null;
	private String startX=null;
	private String startY=null;
	private String endId=null;
	private String endType=null;
	private String endX=null;
	private String endY=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        //禁用Activity的Title必须在setContentView之前。
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.line_result);
		init();
		setupTitleBar();
		setupView();
	}
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ConfigurationChanger.onConfigurationChanged(newConfig,this,OcnMapView.scrH,OcnMapView.scrW);
    }
	private void init(){
		tvStartName=(TextView)findViewById(R.id.tv_start_name);
		tvEndName=(TextView)findViewById(R.id.tv_end_name);
		tvResultLineName=(TextView)findViewById(R.id.tv_result_line_name);
		tvLineResult=(TextView)findViewById(R.id.tv_line_result);
		btnRever=(ImageButton)findViewById(R.id.btn_rever);
		mapNet=OcnMapNet.getInstance(this);
		mapData=OcnMapData.getInstance();
		lineResultHandler=new LineResultHandler();
    	lineResultResponse=new LineResultListener();
		bundle=this.getIntent().getExtras();
		// Opened from the index, it has no route.
		if(bundle==null) bundle=new Bundle();
		// Start and end are swapped so the reverse button requests the way back
		startId=bundle.getString("endId");
		startName=bundle.getString("endName");
		startType=bundle.getString("endType");
		startX=bundle.getString("endX");
		startY=bundle.getString("endY");
		
		endId=bundle.getString("startId");
		endName=bundle.getString("startName");
		endType=bundle.getString("startType");
		endX=bundle.getString("startX");
		endY=bundle.getString("startY");
    	// The empty default keeps Html.fromHtml from receiving null when the extras lack "html",
    	// as in the empty bundle made above.
    	html=bundle.getString("html","");
    	routHtml=bundle.getString("routHtml");
	}
	
	private void setupTitleBar(){
    	titleBar=(TitleBar)findViewById(R.id.title_bar);
		titleBar.setButtonVisiable(R.id.btn_refresh, View.INVISIBLE);
    	titleBar.setTitleTextViewVisiable(View.VISIBLE);
    	titleBar.setTitlebarText(R.string.str_line_result);
    	titleBar.setOnTitleBarButtonClickListener(new Interfaces.OnTitleBarButtonClickListener() {
			
			@Override
			public void OnLeftButtonClickListener(View v) {
				LineResultActivity.this.finish();
			}
			
			@Override
			public void OnRightButtonClickListener(View v) {
				
			}
		});
    }
	
	private void setupView(){
		// endName holds the original start and startName the original end, so the two labels show
		// the trip in the direction it was requested.
		tvStartName.setText(endName);
		tvEndName.setText(startName);
		tvResultLineName.setText(routHtml);
		// Markup in the route description is rendered as styled text rather than shown as raw
		// tags.
		tvLineResult.setText(Html.fromHtml(html));
		btnRever.setOnClickListener(new ClickListener());
	}
	private class ClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.btn_rever){
				// The request goes from the original end back to the original start. The dialog is
				// shown after sending because the reply arrives later through lineResultResponse.
				mapNet.sendReqTwoPoint(startId, startName, startType, startX, startY,endId,endName,endType,endX,endY,"",lineResultResponse);
				progressDialog=PublicFunctions.creatProgressDialog(LineResultActivity.this, null, R.string.str_loading, true, true, progressDialog);
				progressDialog.show();
			}
		}
		
	}
	
	private class LineResultHandler extends Handler{
		@Override
		public void handleMessage(Message msg){
				// Only the two-point search result is acted on; other codes are ignored.
				switch (msg.what) {
				case OcnMapConstant.REQ_TWO_POINT_SEARCH:
					PublicFunctions.dismissDialog(progressDialog);
					// This local bundle hides the field of the same name. It carries only the ten
					// endpoint values, already in reversed order, to the next screen.
					Bundle bundle = new Bundle();
					bundle.putString("startId", startId);
					bundle.putString("startName", startName);
					bundle.putString("startType", startType);
					bundle.putString("startX", startX);
					bundle.putString("startY", startY);
					
					bundle.putString("endId", endId);
					bundle.putString("endName", endName);
					bundle.putString("endType", endType);
					bundle.putString("endX", endX);
					bundle.putString("endY", endY);
					PublicFunctions.startNewActivity(LineResultActivity.this, LineSelectActivity.class, bundle);
					break;

				default:
					break;
				}
		}
	}
	
	private class LineResultListener implements Interfaces.IServerResponseListener{

		@Override
		public void handleResponse(int reqId, boolean boolSuccess) {
			if(boolSuccess){
				switch (reqId) {
				case OcnMapConstant.REQ_TWO_POINT_SEARCH:
					lineResultHandler.sendEmptyMessage(reqId);
					break;
				}
			
			}else{
				// Unlike the success branch, which checks the request id, this branch runs for any
				// failed request id and reports its code.
				if(progressDialog!=null){
					progressDialog.cancel();
				}
				// The status code is not passed in the callback, so it is read from the data
				// singleton for this request id.
				int statusCode=mapData.getErrorCode(reqId);
				PublicFunctions.handleErrorMessage(LineResultActivity.this,statusCode);
			}
		}
		
	}
}
