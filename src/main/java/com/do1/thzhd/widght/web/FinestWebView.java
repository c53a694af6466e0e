/*
 * Puts an X5WebView inside a SwipeRefreshLayout that fills this frame, and passes page setup and
 * navigation calls straight to the inner web view. Callers that need more than these pass-throughs
 * reach the two inner views through getWebView and getSwipeRefreshLayout. The two inner client
 * classes add no overrides to the library's WebChromeClient and WebViewClient. Because they are
 * inner classes, they can only be created from an instance of this view.
 */
package com.do1.thzhd.widght.web;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.do1.thzhd.widght.X5WebView;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * An X5 web view inside a swipe-refresh frame; page clients are made from its inner classes.
 */
public class FinestWebView extends FrameLayout {

	private final SwipeRefreshLayout swipeRefreshLayout;
	private final X5WebView webView;

	public FinestWebView(Context context) {
		// A null attribute set, for views built in code.
		this(context, null);
	}

	public FinestWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Both inner views are built here in code rather than from a layout. They exist as soon as
		// the constructor returns, which lets the fields be final.
		swipeRefreshLayout = new SwipeRefreshLayout(context);
		webView = new X5WebView(context);
		// The web view is the refresh layout's single child, which is how SwipeRefreshLayout finds
		// the content it watches for the pull gesture.
		swipeRefreshLayout.addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(swipeRefreshLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public X5WebView getWebView() {
		return webView;
	}

	public SwipeRefreshLayout getSwipeRefreshLayout() {
		return swipeRefreshLayout;
	}

	public void addJavascriptInterface(Object object, String name) {
		webView.addJavascriptInterface(object, name);
	}

	public void setWebChromeClient(WebChromeClient client) {
		webView.setWebChromeClient(client);
	}

	public void setWebViewClient(WebViewClient client) {
		webView.setWebViewClient(client);
	}

	public void setDownloadListener(DownloadListener listener) {
		webView.setDownloadListener(listener);
	}

	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	public boolean canGoBack() {
		return webView.canGoBack();
	}

	public String getUrl() {
		return webView.getUrl();
	}

	/** The page's chrome client (dialogs, file choosers); callers override what they handle. */
	public class MyWebChromeClient extends WebChromeClient {
	}

	/** The page's client: links open in this view. */
	public class MyWebViewClient extends WebViewClient {
	}
}
