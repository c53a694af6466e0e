package com.do1.thzhd.sonic;

import android.os.Bundle;

import com.tencent.smtt.sdk.WebView;
import com.tencent.sonic.sdk.SonicSessionClient;

/**
 * Links a Sonic session to the X5 web view that shows its page.
 */
public class SonicSessionClientImpl extends SonicSessionClient {

	private WebView webView;

	public void bindWebView(WebView webView) {
		this.webView = webView;
	}

	@Override
	public void loadUrl(String url, Bundle extraData) {
		webView.loadUrl(url);
	}
}
