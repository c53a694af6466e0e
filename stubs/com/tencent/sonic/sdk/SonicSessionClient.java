// Stand-in for VasSonic's SonicSessionClient (com.tencent.sonic.sdk), which no registry serves: the
// link between a session and the web view that shows its page; the host app says how to load.
package com.tencent.sonic.sdk;

import android.os.Bundle;

public abstract class SonicSessionClient {

	private SonicSession session;

	void bindSession(SonicSession session) {
		this.session = session;
	}

	/** The web view is ready: the session hands it the page. */
	public boolean clientReady() {
		if (session == null) return false;
		session.onClientReady();
		return true;
	}

	/** A resource the web view asks for, when the session holds it; else null. */
	public Object requestResource(String url) {
		return session == null ? null : session.onClientRequestResource(url);
	}

	public void pageFinish(String url) {
	}

	public abstract void loadUrl(String url, Bundle extraData);
}
