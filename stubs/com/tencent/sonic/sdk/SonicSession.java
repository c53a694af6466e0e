// Stand-in for VasSonic's SonicSession (com.tencent.sonic.sdk), which no registry serves: one page's
// session. With no preloaded data it lets the web view fetch everything itself: once the client
// is ready the page address goes to it, and no resource is answered from the session.
package com.tencent.sonic.sdk;

public class SonicSession {

	final String srcUrl;
	final SonicSessionConfig config;
	private SonicSessionClient client;
	private boolean destroyed;

	SonicSession(String url, SonicSessionConfig config) {
		this.srcUrl = url;
		this.config = config;
	}

	public boolean bindClient(SonicSessionClient client) {
		if (this.client != null || destroyed) return false;
		this.client = client;
		client.bindSession(this);
		return true;
	}

	public SonicSessionClient getSessionClient() {
		return client;
	}

	void onClientReady() {
		if (!destroyed && client != null) {
			client.loadUrl(srcUrl, null);
		}
	}

	Object onClientRequestResource(String url) {
		return null;
	}

	public void destroy() {
		destroyed = true;
		client = null;
	}
}
