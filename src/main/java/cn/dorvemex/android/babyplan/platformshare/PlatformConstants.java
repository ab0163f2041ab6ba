package cn.dorvemex.android.babyplan.platformshare;

import cn.dorvemex.android.babyplan.MyApplication;
import cn.dorvemex.android.babyplan.R;

/**
 * What a share carries: the links to the activity pages of the server in res/values/config.xml,
 * and the texts shared with them.
 */
public class PlatformConstants {
	/** The activity page without a chosen activity. */
	public static final String ACTION_SCENE_URL = MyApplication.getContext().getString(R.string.activity_url);

	/** The page of activity aId. */
	public static String getShareUrl(int aId) {
		return ACTION_SCENE_URL + "?id=" + aId;
	}

	/** The page of activity aId, pointing at the entry of baby uId. */
	public static String getShareUrl(int aId, int uId) {
		return getShareUrl(aId) + "&uid=" + uId;
	}

	public static String getActionStartDescribe(String actionName) {
		return MyApplication.getContext().getString(R.string.share_action_start_describe, actionName);
	}

	public static String getActionAwardDescribe(String actionName, int rank) {
		return MyApplication.getContext().getString(R.string.share_action_award_describe, actionName, rank);
	}

	public static String getActionJoinDescribe(int joinNumber) {
		return MyApplication.getContext().getString(R.string.share_action_join_describe, joinNumber);
	}
}
