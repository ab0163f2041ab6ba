// Stand-in for Baidu's analytics SDK (mobstat): no analytics service exists here; it only lets the app's calls run.
package com.baidu.mobstat;

public class StatService {
	private static int logSenderDelay;

	public static void setLogSenderDelayed(int seconds) {
		logSenderDelay = seconds;
	}
}
