package com.do1.thzhd.activity.common;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.do1.thzhd.R;
import com.do1.thzhd.activity.parent.BaseActivity;

/**
 * Shows the web page of the extra "url" under the title of the extra "title".
 */
public class WapViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wap_view);
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back_thzhd, "",
				getIntent().getStringExtra("title"), 0, "", null, null);
		WebView web = (WebView) findViewById(R.id.wap_web);
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(getIntent().getStringExtra("url"));
	}
}
