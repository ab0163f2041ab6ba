package cn.dorvemex.android.babyplan;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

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
