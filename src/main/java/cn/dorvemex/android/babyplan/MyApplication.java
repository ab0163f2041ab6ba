package cn.dorvemex.android.babyplan;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import cn.dorvemex.android.babyplan.command.CommandManagerV2;
import cn.dorvemex.android.babyplan.common.Constant;
import cn.dorvemex.android.babyplan.common.PlayAmr;
import cn.dorvemex.android.babyplan.ui.Login;
import cn.dorvemex.timchat.TIMHelper;

import com.dralatro.lee.AppUpdate.ReCheckUpdate;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import cn.dorvemex.android.net.BabyApi;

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

	/** The IM account and the password of the user logged in (set by Login). */
	private String userName;
	private String password;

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

	/** A stored setting of the app ("forbidReport": "1" when reports are hidden); null when unset. */
	public String getProperty(String key) {
		return getSharedPreferences("babyplan_config", Context.MODE_PRIVATE).getString(key, null);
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

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Leaves the account (log out, or the server said 401): running commands saved, IM logged out,
	 * tokens forgotten, then the login screen with the saved account and the stored user cleared,
	 * over everything that was open.
	 */
	public static void backToLoginScene(Context context) {
		CommandManagerV2.getInstance(context.getApplicationContext()).release();
		TIMHelper.getInstance().logout(null);
		BabyApi.setAccessToken("");
		BabyApi.setTokenExpire(-1);
		BabyApi.setRefreshToken("");
		context.startActivity(new Intent(context, Login.class)
				.putExtra("account", "").putExtra("enterWay", Constant.LOGINSCENE_WAY5)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
	}

	/**
	 * While the soft keyboard covers the bottom of root, scrolls root up so that scrollToView
	 * stays visible above it; scrolls back when the keyboard goes.
	 */
	public static void controlKeyboardLayout(final View root, final View scrollToView) {
		if (root == null || scrollToView == null) {
			return;
		}
		root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect rect = new Rect();
				root.getWindowVisibleDisplayFrame(rect);
				int invisibleHeight = root.getRootView().getHeight() - rect.bottom;
				if (invisibleHeight > 100) {
					int[] location = new int[2];
					scrollToView.getLocationInWindow(location);
					int scrollHeight = location[1] + scrollToView.getHeight() - rect.bottom;
					if (scrollHeight > 0) {
						root.scrollTo(0, root.getScrollY() + scrollHeight);
					}
				} else {
					root.scrollTo(0, 0);
				}
			}
		});
	}

	/** A round copy of bitmap (the centred circle); null for null. */
	public static Bitmap getRoundBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
		int left = (bitmap.getWidth() - size) / 2, top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return out;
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
