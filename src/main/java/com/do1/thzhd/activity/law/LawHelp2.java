/*
 * Shows a legal aid walkthrough page that loads a bundled HTML asset into a WebView and sets the
 * same back-icon header as the other walkthrough pages.
 */
package com.do1.thzhd.activity.law;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.do1.thzhd.R;
import com.do1.thzhd.activity.parent.BaseActivity;

public class LawHelp2 extends BaseActivity {
	private Context context;
	LinearLayout layrejust, layagree;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lawhelp2);
		context = this;
		// Any failure finding or loading the WebView is swallowed, so the header below is still
		// set.
		try {
			WebView web = (WebView) findViewById(R.id.webview);
			web.loadUrl("file:///android_asset/loaddoc.html");
		} catch (Exception e) {
		}
		setHeadView(findViewById(R.id.headLayout), R.drawable.icon_back, "",
				"法律援助申请流程讲解 ", 0, "", null, this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		v.getId();
	}

}
