// Stand-in for VasSonic's SonicRuntime (com.tencent.sonic.sdk), which no registry serves: the
// host app's bridge for the engine. Only what the app calls: the constructor with the app's context.
package com.tencent.sonic.sdk;

import android.content.Context;

public abstract class SonicRuntime {

	protected final Context context;

	public SonicRuntime(Context context) {
		this.context = context;
	}
}
