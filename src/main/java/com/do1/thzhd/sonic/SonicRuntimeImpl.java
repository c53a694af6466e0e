package com.do1.thzhd.sonic;

import android.content.Context;

import com.tencent.sonic.sdk.SonicRuntime;

/**
 * The app's runtime for the Sonic engine.
 */
public class SonicRuntimeImpl extends SonicRuntime {

	public SonicRuntimeImpl(Context context) {
		super(context);
	}
}
