// Stand-in for VasSonic's SonicConfig (com.tencent.sonic.sdk), which no registry serves: the engine
// settings, built with their defaults.
package com.tencent.sonic.sdk;

public class SonicConfig {

	public static class Builder {
		public SonicConfig build() {
			return new SonicConfig();
		}
	}
}
