package cn.dorvemex.android.babyplan;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;

import cn.dorvemex.android.babyplan.command.CommandManagerV2;
import cn.dorvemex.timchat.TIMHelper;

import com.dralatro.lee.AppUpdate.ReCheckUpdate;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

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
}
