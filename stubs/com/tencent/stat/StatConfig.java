// Stand-in for Tencent's analytics SDK (MTA): no analytics service exists here; it only lets the app's calls run.
package com.tencent.stat;

public class StatConfig {
	private static boolean debug;

	public static void setDebugEnable(boolean enable) {
		debug = enable;
	}

	static boolean isDebugEnable() {
		return debug;
	}
}
