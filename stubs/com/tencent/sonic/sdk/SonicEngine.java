// Stand-in for VasSonic's SonicEngine (com.tencent.sonic.sdk), which no registry serves: the one
// engine instance that makes a session for a page address. It keeps no cache, so a session only
// hands the page to its web view when that is ready.
package com.tencent.sonic.sdk;

public class SonicEngine {

	private static SonicEngine instance;

	private final SonicRuntime runtime;
	private final SonicConfig config;

	private SonicEngine(SonicRuntime runtime, SonicConfig config) {
		this.runtime = runtime;
		this.config = config;
	}

	public static synchronized boolean isGetInstanceAllowed() {
		return instance != null;
	}

	public static synchronized SonicEngine createInstance(SonicRuntime runtime, SonicConfig config) {
		if (instance == null) {
			instance = new SonicEngine(runtime, config);
		}
		return instance;
	}

	public static synchronized SonicEngine getInstance() {
		if (instance == null) {
			throw new IllegalStateException("SonicEngine::createInstance() needs to be called first");
		}
		return instance;
	}

	public SonicSession createSession(String url, SonicSessionConfig sessionConfig) {
		return url == null ? null : new SonicSession(url, sessionConfig);
	}
}
