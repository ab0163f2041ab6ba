package cn.dorvemex.android.babyplan.listener;

/**
 * A hook between screens: the show tab installs its listener here, and the detail screens report
 * through it (what = the list id, e.g. 334 deletes the show message last opened).
 */
public class OnGlobalMsgListener {
	public static OnMsgListener mOnMsgListener;

	public static void setOnMsgListener(OnMsgListener listener) {
		mOnMsgListener = listener;
	}

	public interface OnMsgListener {
		void onMsg(int what, int arg1, int arg2, String text, Object object);
	}
}
