package cn.dorvemex.android.babyplan;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.dorvemex.android.babyplan.command.CommandManagerV2;
import cn.dorvemex.android.babyplan.common.PlayAmr;
import cn.dorvemex.timchat.TIMHelper;

import com.dralatro.lee.AppUpdate.ReCheckUpdate;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * The application: holds the shared state the screens read (screen size, pending update, image
 * options) and sets up the image loader and the server addresses once at start.
 */
public class MyApplication extends Application {
	private static MyApplication instance;
	private static boolean isNeedUpdate = false;
	/** Read by widget.MyViewPager: true while a dialog must keep the pager still. */
	public static boolean forbidScroll = false;
	public static int screenW;
	public static float density;

	public DisplayImageOptions avatarOptions;
	public DisplayImageOptions normalImageOptions;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ReCheckUpdate.BASE_URL = getString(R.string.update_url);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		avatarOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true).cacheOnDisk(true).build();
		normalImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		// The lists' horns play through this one player (PlayAmr.getPlayAmr()).
		PlayAmr.getPlayAmr(this);
		TIMHelper.getInstance().initTIMBase(this);
		// Logged in elsewhere: the forced-logout alert (it leads back to the login screen).
		LocalBroadcastManager.getInstance(this).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				startActivity(new Intent().setClassName(MyApplication.this, "cn.dorvemex.android.babyplan.ui.AlertActivity")
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		}, new IntentFilter("action_conflict_connected"));
	}

	/**
	 * Ends the session (running commands saved, IM logged out) and opens the login screen with the
	 * saved account and the stored user cleared.
	 */
	public static void backToLoginScene(Context context) {
		CommandManagerV2.getInstance(context.getApplicationContext()).release();
		TIMHelper.getInstance().logout(null);
		context.startActivity(new Intent().setClassName(context, "cn.dorvemex.android.babyplan.ui.Login")
				.putExtra("account", "").putExtra("enterWay", 5)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance;
	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
		return ni != null && ni.isConnectedOrConnecting();
	}

	public static boolean getIsNeedUpdate() {
		return isNeedUpdate;
	}

	public static void setIsNeedUpdate(boolean need) {
		isNeedUpdate = need;
	}

	public static Drawable getDrawableFromId(Context context, int id) {
		return context.getResources().getDrawable(id);
	}

	public static void initScreenParam(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenW = dm.widthPixels;
		density = dm.density;
	}

	/** text followed by postfix (e.g. "<详情>") in the accent colour, the hint that the row opens. */
	public static SpannableString changeToPostfixTxt(Context context, String text, String postfix) {
		SpannableString sp = new SpannableString(text + postfix);
		sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorPrimary)), text.length(),
				sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sp;
	}

	/** The id of the drawable with this name, 0 when there is none. */
	public static int getPicId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	/** The drawable with this name, null when there is none. */
	public static Drawable getDrawableFromPicName(Context context, String name) {
		int id = getPicId(context, name);
		return id == 0 ? null : context.getResources().getDrawable(id);
	}

	private static int screenWidth() {
		return screenW > 0 ? screenW : Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	/** A w x h picture shown across factor of the screen's width: {width, height} in pixels. */
	public static int[] getWHFromScreen(int w, int h, float factor) {
		if (w <= 0 || h <= 0) {
			return new int[] { 0, 0 };
		}
		int width = (int) (screenWidth() * factor);
		return new int[] { width, width * h / w };
	}

	/** A w x h thumbnail in a list row: two thirds of the screen wide. radius is its corners'. */
	public static int[] getShowListThumbWH(int w, int h, float radius) {
		return getWHFromScreen(w, h, 2f / 3f);
	}

	/** A w x h thumbnail in a report row: two thirds of the screen wide. */
	public static int[] getListThumbWH(int w, int h) {
		return getWHFromScreen(w, h, 2f / 3f);
	}

	/** Sizes the view to show a w x h picture across the screen's width. */
	public static void setImageViewWH(ImageView view, int w, int h) {
		int[] wh = getWHFromScreen(w, h, 1f);
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = wh[0];
		params.height = wh[1];
		view.setLayoutParams(params);
	}

	/** Tells the media store about a new file, so it shows in the gallery or music player. */
	public static void requestScanFileForAdd(Context context, String path) {
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
	}
}
