/*
 * Menu screen of three tappable texts, each starting a different activity (WoYaoRuDang,
 * LiuDongDangYuan, ZhaoDangDaiBiao), plus a back button that finishes this screen. Each tap starts
 * a new instance without finishing this one, so pressing back there returns here.
 */
package com.seltara.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class ZhaoZuZhi extends Activity {
	private TextView tv0;
	private TextView tv1;
	private TextView tv2;
	private TextView tv3;
	private Button btnBack = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 取消标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zhao_zu_zhi);

		btnBack = (Button) findViewById(R.id.btn_back);
		tv0 = (TextView) findViewById(R.id.zhaozuzhi_tv0);
		tv1 = (TextView) findViewById(R.id.zhaozuzhi_tv1);
		tv2 = (TextView) findViewById(R.id.zhaozuzhi_tv2);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// finish returns to whatever screen started this one.
				ZhaoZuZhi.this.finish();
			}
		});
		
		tv0.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ZhaoZuZhi.this, WoYaoRuDang.class);
				ZhaoZuZhi.this.startActivity(intent);
			}
		});
		tv1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ZhaoZuZhi.this, LiuDongDangYuan.class);
				ZhaoZuZhi.this.startActivity(intent);
			}
		});
		tv2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ZhaoZuZhi.this, ZhaoDangDaiBiao.class);
				ZhaoZuZhi.this.startActivity(intent);
			}
		});
	}
}
