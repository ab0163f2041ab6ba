package cn.dorvemex.android.babyplan.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.Util.ToastUtils;
import cn.dorvemex.android.babyplan.ui.ForgetPsw;
import cn.dorvemex.android.babyplan.ui.EditUserInfo;
import cn.dorvemex.android.babyplan.ui.Login;
import cn.dorvemex.android.babyplan.ui.RegisterAccount;
import cn.dorvemex.android.babyplan.ui.settings.ModifyPsw;
import cn.dorvemex.android.babyplan.ui.settings.RegardListScene;
import cn.dorvemex.android.babyplan.ui.settings.SetNotification;
import cn.dorvemex.android.babyplan.ui.settings.ShowWebScene;
import cn.dorvemex.android.babyplan.ui.settings.TdcScanScene;

import cn.dorvemex.android.babyplan.platformshare.PlatformShareActivity;
import cn.dorvemex.android.babyplan.ui.ImagePagerActivity;
import cn.dorvemex.android.babyplan.ui.UserInfoScene;
import cn.dorvemex.android.babyplan.ui.order.GrantsScene;
import cn.dorvemex.android.babyplan.ui.report.ReportScene;
import cn.dorvemex.android.babyplan.ui.show.ActionAwardScene;
import cn.dorvemex.android.babyplan.ui.show.ActionStartScene;
import cn.dorvemex.android.babyplan.ui.show.PicDetail;
import cn.dorvemex.android.babyplan.ui.show.SoundDetail;
import cn.dorvemex.android.babyplan.ui.section.view.MainActivity_;

import java.util.ArrayList;

/**
 * Opens the app's screens with the extras each one reads.
 */
public class UIHelper {

	// ---- launch and accounts ----

	/** enterWay: 0 saved account and password, 1 the given account, 2 saved account, 5 saved account with the stored user cleared. */
	public static void showLoginScene(Context context, String account, int enterWay) {
		Intent intent = new Intent(context, Login.class);
		intent.putExtra("account", account);
		intent.putExtra("enterWay", enterWay);
		context.startActivity(intent);
	}

	public static void showRegisterScene(Context context) {
		context.startActivity(new Intent(context, RegisterAccount.class));
	}

	public static void showForgetPswScene(Context context, String account) {
		Intent intent = new Intent(context, ForgetPsw.class);
		intent.putExtra("account", account);
		context.startActivity(intent);
	}

	public static void showEditInfoScene(Context context) {
		context.startActivity(new Intent(context, EditUserInfo.class));
	}

	public static void showMainScene(Context context) {
		context.startActivity(new Intent(context, MainActivity_.class));
	}

	public static void showModifyPswScene(Context context) {
		context.startActivity(new Intent(context, ModifyPsw.class));
	}

	/** Focuses editText and opens the soft keyboard on it. */
	public static void showInputMethod(EditText editText, Context context) {
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	/** Closes the soft keyboard of the activity's focused view. */
	public static void hideInputMethod(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/** The device's camera, writing the picture to path. */
	public static void openCameraWithPath(Activity activity, int requestCode, String path) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, requestCode);
	}

	/** The device's gallery: the picked picture comes back as the result's data Uri. */
	public static void doChoicePhoto(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	/** The device's cropper: crops src to aspectX:aspectY and writes the result to out. */
	public static void openImageCrop(Activity activity, int requestCode, String src, int aspectX, int aspectY, String out) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(new File(src)), "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(out)));
		intent.putExtra("outputFormat", "PNG");
		activity.startActivityForResult(intent, requestCode);
	}

	// ---- main screen and family circle ----

	/** userInfo: "user" for one's own profile (mode 0), else a ChatUserInfo JSON; mode 1 follow, 2 add, 3 contact. */
	public static void showUserInfoScene(Context context, String userInfo, int mode) {
		Intent intent = new Intent(context, UserInfoScene.class);
		intent.putExtra("userInfo", userInfo);
		intent.putExtra("mode", mode);
		context.startActivity(intent);
	}


	// ---- show feed and reports ----

	/** A picture of the show feed; workId is the entry's number in its contest aId, babyId its baby. */
	public static void showPicDetailScene(Context context, int listId, int position, int rId, long time,
			String picUrl, String thumbUrl, String txt, int thumbWidth, int thumbHeight, int workId, int aId,
			int babyId) {
		Intent intent = new Intent(context, PicDetail.class);
		intent.putExtra("listId", listId);
		intent.putExtra("position", position);
		intent.putExtra("rId", rId);
		intent.putExtra("time", time);
		intent.putExtra("picUrl", picUrl);
		intent.putExtra("thumbUrl", thumbUrl);
		intent.putExtra("txt", txt);
		intent.putExtra("thumbWidth", thumbWidth);
		intent.putExtra("thumbHeight", thumbHeight);
		intent.putExtra("joinNumber", workId);
		intent.putExtra("aId", aId);
		intent.putExtra("uId", babyId);
		context.startActivity(intent);
	}

	/** A sound of the show feed; workId, aId and babyId as for a picture. */
	public static void showSoundDetailScene(Context context, int listId, int position, long time, String soundUrl,
			String txt, int workId, int aId, int babyId) {
		Intent intent = new Intent(context, SoundDetail.class);
		intent.putExtra("listId", listId);
		intent.putExtra("position", position);
		intent.putExtra("time", time);
		intent.putExtra("soundUrl", soundUrl);
		intent.putExtra("txt", txt);
		intent.putExtra("joinNumber", workId);
		intent.putExtra("aId", aId);
		intent.putExtra("uId", babyId);
		context.startActivity(intent);
	}

	public static void showActionStartScene(Context context, int listId, int aId, String regardName, String nickName) {
		Intent intent = new Intent(context, ActionStartScene.class);
		intent.putExtra("listId", listId);
		intent.putExtra("aId", aId);
		context.startActivity(intent);
	}

	/** babyIdentifier: the baby's IM id, found in the contest's ranking. */
	public static void showActionAwardScene(Context context, int listId, int aId, String summary,
			String babyIdentifier) {
		Intent intent = new Intent(context, ActionAwardScene.class);
		intent.putExtra("listId", listId);
		intent.putExtra("aId", aId);
		intent.putExtra("summary", summary);
		intent.putExtra("babyIdentifier", babyIdentifier);
		context.startActivity(intent);
	}

	/** A learning (type 3) or exam (type 4) report; reportParam is the suggestion shown under it. */
	public static void showReportDetailScene(Context context, int listId, int position, int rId, long time,
			String picUrl, String thumbUrl, String txt, int thumbWidth, int thumbHeight, String reportParam,
			int type, String content, String nickName) {
		Intent intent = new Intent(context, ReportScene.class);
		intent.putExtra("listId", listId);
		intent.putExtra("position", position);
		intent.putExtra("rId", rId);
		intent.putExtra("time", time);
		intent.putExtra("picUrl", picUrl);
		intent.putExtra("thumbUrl", thumbUrl);
		intent.putExtra("txt", txt);
		intent.putExtra("thumbWidth", thumbWidth);
		intent.putExtra("thumbHeight", thumbHeight);
		intent.putExtra("reportParam", reportParam);
		intent.putExtra("type", type);
		intent.putExtra("nickName", nickName);
		context.startActivity(intent);
	}

	/** mode 0/1: network pictures without title bar; 4: local files. */
	public static void showImagePagerScene(Context context, int mode, ArrayList<String> urls, int position,
			ArrayList<String> thumbUrls) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("imagesMode", mode);
		intent.putExtra("imagesPosition", position);
		intent.putStringArrayListExtra("imagesUrl", urls);
		intent.putStringArrayListExtra("imagesThumbUrl", thumbUrls);
		context.startActivity(intent);
	}


	// ---- commands ----

	/** The followers who may send commands to the current baby (a parent's menu). */
	public static void showGrantsScene(Context context) {
		context.startActivity(new Intent(context, GrantsScene.class));
	}


	// ---- settings, help and the activity page ----

	public static void showRegardListScene(Context context) {
		context.startActivity(new Intent(context, RegardListScene.class));
	}

	/** The search for a baby to follow; isBoth goes to it as its extra "isBoth". */
	public static void showSearchBabyScene(Context context, boolean isBoth) {
		Intent intent = new Intent().setClassName(context, "cn.dorvemex.android.babyplan.ui.settings.SearchBabyAccount");
		intent.putExtra("isBoth", isBoth);
		context.startActivity(intent);
	}

	public static void showSetNotificationScene(Context context) {
		context.startActivity(new Intent(context, SetNotification.class));
	}

	/** The help page (help_url in config.xml). */
	public static void showHelpScene(Context context) {
		showWebScene(context, context.getString(R.string.help_url), context.getString(R.string.settings_help_title));
	}

	/** The activity page (activity_url in config.xml). */
	public static void showShowWebScene(Context context) {
		showWebScene(context, context.getString(R.string.activity_url), context.getString(R.string.settings_activity_title));
	}

	private static void showWebScene(Context context, String url, String title) {
		Intent intent = new Intent(context, ShowWebScene.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}

	/** The QR screen: answers requestCode with the extras "result" (the code's text) and "isPic". */
	public static void showTdcScanScene(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(activity, TdcScanScene.class), requestCode);
	}

	public static void ToastMessage(Context context, String msg) {
		ToastUtils.show(context, msg, Toast.LENGTH_SHORT);
	}


	// ---- share ----

	/** shareType 1 picture (picPath), 2 link (webUrl, with describe and title; picPath optional). */
	public static void showPlatformShareScene(Context context, int shareType, String picPath, String webUrl,
			String describe, String title) {
		Intent intent = new Intent(context, PlatformShareActivity.class);
		intent.putExtra("shareType", shareType);
		intent.putExtra("picPath", picPath);
		intent.putExtra("webUrl", webUrl);
		intent.putExtra("describe", describe);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}

}
