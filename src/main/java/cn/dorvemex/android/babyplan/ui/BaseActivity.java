package cn.dorvemex.android.babyplan.ui;

import android.app.Activity;
import android.os.SystemClock;

import cn.dorvemex.android.babyplan.common.Constant;

/**
 * Base of the screens with their own title bar: drops clicks that come too fast after another,
 * and remembers whether leaving the screen leaves the app.
 */
public class BaseActivity extends Activity {
	/** While set, the screen ignores clicks and keys. */
	protected boolean isBack = false;
	private boolean isExitApp = false;
	private long lastActionTime = 0;

	/** false when the last accepted click was less than Constant.CLICK_TIME_GAP ms ago. */
	public boolean judgeCanAction() {
		long now = SystemClock.uptimeMillis();
		if (now - lastActionTime < Constant.CLICK_TIME_GAP) {
			return false;
		}
		lastActionTime = now;
		return true;
	}

	public void exitApp(boolean exit) {
		isExitApp = exit;
	}

	public boolean getIsExitApp() {
		return isExitApp;
	}
}
