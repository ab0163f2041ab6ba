package cn.dorvemex.android.babyplan.platformshare;

import cn.dorvemex.android.babyplan.MyApplication;
import cn.dorvemex.android.babyplan.R;

/**
 * What the share screen is given: the activity page's address (res/values/config.xml) and the
 * texts that go with a contest, an award or an entry.
 */
public class PlatformConstants {
	/** The activity page. */
	public static final String ACTION_SCENE_URL = MyApplication.getContext().getString(R.string.activity_url);

	/** The page of contest aId. */
	public static String getShareUrl(int aId) {
		return ACTION_SCENE_URL + "?id=" + aId;
	}

	/** The page of contest aId showing the entry of user uId. */
	public static String getShareUrl(int aId, int uId) {
		return getShareUrl(aId) + "&uid=" + uId;
	}

	public static String getActionStartDescribe(String actionName) {
		return "「" + actionName + "」活动开始啦，快来参加吧！";
	}

	/** rank 0: the baby is not in the ranking. */
	public static String getActionAwardDescribe(String actionName, int rank) {
		if (rank > 0) {
			return "我家宝贝在「" + actionName + "」活动中获得第" + rank + "名！";
		}
		return "「" + actionName + "」活动的获奖名单出炉啦！";
	}

	public static String getActionJoinDescribe(int joinNumber) {
		return "我家宝贝参加了萌宝秀活动，参赛编号" + joinNumber + "，快来为TA加油吧！";
	}
}
