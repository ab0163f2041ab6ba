package cn.dorvemex.android.babyplan.platformshare;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.Util.StringUtils;

import com.tencent.stat.StatService;

import java.io.File;
import java.util.Properties;

/**
 * 分享到微信：把图片或链接交给微信自己的分享界面。
 * The WeChat screen is picked the way the share list found it: the first WeChat screen that takes
 * an image is friends, the second is the circle.
 */
public class ShareWeiXin {

	private static final String WEIXIN_PACKAGE = "com.tencent.mm";
	private Context mContext;
	private PlatformShareActivity pActivity;

	public ShareWeiXin(Context context) {
		mContext = context;
		pActivity = (PlatformShareActivity) context;
	}

	public void share(boolean toCircle, Properties prop) {
		StatService.trackCustomKVEvent(mContext, toCircle ? "clickShareWeixinCircle" : "clickShareWeixin", prop);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		ActivityInfo target = null;
		int count = 0;
		for (ResolveInfo info : mContext.getPackageManager().queryIntentActivities(intent, 0)) {
			if (WEIXIN_PACKAGE.equals(info.activityInfo.packageName) && count++ == (toCircle ? 1 : 0)) {
				target = info.activityInfo;
				break;
			}
		}
		try {
			intent.setClassName(target.packageName, target.name);
			if (StringUtils.isEmpty(pActivity.picPath)) {
				intent.setType("text/plain");
			} else {
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(pActivity.picPath)));
			}
			if (pActivity.shareType == 2) {
				intent.putExtra(Intent.EXTRA_SUBJECT, pActivity.title);
				intent.putExtra(Intent.EXTRA_TEXT, pActivity.describe + pActivity.webUrl);
			}
			mContext.startActivity(intent);
		} catch (Exception e) {
			// No WeChat screen (target null) or it would not open.
			Toast.makeText(mContext, mContext.getString(R.string.share_failed), Toast.LENGTH_SHORT).show();
		}
		pActivity.exitActivity();
	}
}
