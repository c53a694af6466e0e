// Stand-in for VasSonic's SonicSessionConfig (com.tencent.sonic.sdk), which no registry serves: a
// session's settings; only the local-server switch the app sets.
package com.tencent.sonic.sdk;

public class SonicSessionConfig {

	boolean supportLocalServer;

	public static class Builder {
		private final SonicSessionConfig config = new SonicSessionConfig();

		public Builder setSupportLocalServer(boolean enable) {
			config.supportLocalServer = enable;
			return this;
		}

		public SonicSessionConfig build() {
			return config;
		}
	}
}
