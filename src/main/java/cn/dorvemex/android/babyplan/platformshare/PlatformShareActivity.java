/*
 * Reads the share parameters from the launching intent, shows a grid of share targets chosen by
 * the platform flags, and hands the tapped target to a per-platform helper or to an ACTION_SEND
 * intent. onCreate calls setShowPlatforms before init, because init, initGridView and
 * getShareApList read those flags to build the adapter list and decide which helpers exist. A tap
 * goes from the adapter to hideShareMenu, which slides the panel away and only then calls
 * clickGridViewItem. sharedPKG remembers the tapped key so that onActivityResult can route a
 * returning result to the matching helper. Each close path goes through exitActivity.
 */
package cn.dorvemex.android.babyplan.platformshare;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.Util.StringUtils;
import cn.dorvemex.android.babyplan.Util.ToastUtils;
import cn.dorvemex.android.babyplan.ui.BaseActivity;

import com.tencent.tauth.Tencent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * 分享图片和链接到各应用。<BR>
 * <UL>
 * 调用该Activity的时候，需要传如下几个参数：
 * <li>shareType: 分享类型(1：图片; 2：链接), 默认是1：图片</li>
 * <li>picPath: 图片路径, 只有在分享类型是1时需要</li>
 * <li>webUrl: 链接url, 只有在分享类型是2时需要</li>
 * <li>describe:链接内容</li>
 * <li>title:链接标题</li> 
 * </UL>
 */
public class PlatformShareActivity extends BaseActivity {

	private String TAG = "lqn-PlatformShareActivity"; 
	public int shareType; 

	public String picPath;
	public String webUrl;
	public String describe;
	public String title;
	/**
	 * Grid key of the last tapped entry, set in clickGridViewItem; stays null until the first tap,
	 * so earlier results reaching onActivityResult are only logged.
	 */
	private String sharedPKG;	
	
	private LinearLayout shareLayout ;
	private GridView shareGridView;
	private ShareGridViewAdapter shareAdapter;
	private ShareSinaWeibo shareSinaWeibo;
	private ShareTxWeibo shareTxWeibo;
	private ShareWeiXin shareWeiXin;
	private ShareQQ shareQQ;
	/**
	 * Set once the slide-down starts; it blocks a second animation from further taps, and it stops
	 * an outside touch from closing the activity before the chosen share runs.
	 */
	private boolean isHideLayout = false;
	/**
	 * Passed to every helper share call; helpers only receive it on a tap, which comes after
	 * onCreate has created it.
	 */
	private Properties prop;
	
	private boolean showSinaWeibo;
	private boolean showTencentWeibo;
	private boolean showQQFriends;
	private boolean showQQZone;
	private boolean showWeiXinFriends;
	private boolean showWeiXinCircle;
	private boolean showShortMessage;
	private boolean showEmail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "----------------onCreate");
		shareType = getIntent().getIntExtra("shareType", 1);
		picPath = getIntent().getStringExtra("picPath");
		webUrl = getIntent().getStringExtra("webUrl");
		title = getIntent().getStringExtra("title");
		describe = getIntent().getStringExtra("describe");
		Log.i(TAG, "----------------webUrl = " + webUrl);
		
		// && binds tighter than ||, so this reads as (image without picPath) or (link without
		// webUrl).
		if (shareType == 1 && picPath == null ||
			shareType == 2 && webUrl == null) {
			finish();
		}
		setContentView(R.layout.platformshare_main);
		// Gravity.FILL stretches the window over the screen both ways.
		this.getWindow().setGravity(Gravity.FILL);	
		//设置要显示那些平台，可以自己修改
		setShowPlatforms(false, false, true, false, true, false, false, false);
		
		// Must come after setShowPlatforms, since init reads the flags to build the grid list and
		// to choose which helpers to create.
		init();
		
		//取消分享
		findViewById(R.id.cancel_id).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exitActivity();
			}
		});
		prop = new Properties();
		prop.setProperty("sharePic", "sharePic");
	}
	
	/**
	 * 设置要显示的项目；所有项都为true => 全显示
	 */
	public void setShowPlatforms(boolean showSinaWeibo, boolean showTencentWeibo,
			boolean showQQFriends, boolean showQQZone, 
			boolean showWeiXinFriends, boolean showWeiXinCircle,
			boolean showShortMessage, boolean showEmail){
		// Only stores the flags; the grid and helpers are built from them in init, so a call after
		// init does not change what is shown.
		this.showSinaWeibo = showSinaWeibo;
		this.showTencentWeibo = showTencentWeibo;
		this.showQQFriends = showQQFriends;
		this.showQQZone = showQQZone;
		this.showWeiXinFriends = showWeiXinFriends;
		this.showWeiXinCircle = showWeiXinCircle;
		this.showShortMessage = showShortMessage;
		this.showEmail = showEmail;
	}
	
	private void init(){
		//gridview
		initGridView();
		
		// The Sina and WeChat helpers are created only when their entries are enabled, while the
		// Tencent Weibo and QQ helpers are always created; with the flags set in onCreate,
		// shareSinaWeibo stays null.
		if(showSinaWeibo){
			shareSinaWeibo = new ShareSinaWeibo(this);
		}
		
		if(showWeiXinFriends || showWeiXinCircle){
			shareWeiXin = new ShareWeiXin(this);
		}
		
		shareTxWeibo = new ShareTxWeibo(this);		
		shareQQ = new ShareQQ(this);
	}
	
	/**
	 * @param position 被点击的分享项的index
	 */
	public void hideShareMenu(int position){
		if (!isHideLayout) {
			isHideLayout = true;
			// Moving from 0 to the panel's own height on Y slides it fully off the bottom, for
			// example 300 px in 100 ms for a 300 px panel.
			int height = shareLayout.getHeight();
			Animation slideDown = new TranslateAnimation(0, 0, 0, height);
			slideDown.setDuration(100);
			shareLayout.startAnimation(slideDown);
			slideDown.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// The share is dispatched only after the slide has finished.
					clickGridViewItem(position);
				}
			});
			// A view with a running animation is still drawn while invisible, so the slide plays
			// out and the panel then stays hidden.
			shareLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	private void clickGridViewItem(int position) {
		String s = shareAdapter.getList().get(position);
		sharedPKG = s;
		// Each branch null-checks its helper and shows share_failed when init did not create it.
		if (s.equals("com.sina.weibo")) {
			if (shareSinaWeibo != null) {
				shareSinaWeibo.share(prop);
			} else {
				Toast.makeText(PlatformShareActivity.this,getString(R.string.share_failed), Toast.LENGTH_LONG).show();
			}
		} else if (s.equals("com.tencent.WBlog")) {
			if (shareTxWeibo != null) {
				shareTxWeibo.share(shareType, picPath, webUrl, describe, prop);	
			} else {
				Toast.makeText(PlatformShareActivity.this,getString(R.string.share_failed), Toast.LENGTH_LONG).show();
			}
			
		} else if(s.equals("com.tencent.mm")){
			if(shareWeiXin != null){
				// The plain key passes false and the key with "1" appended passes true; the
				// suffixed keys are the extra entries added by getShareApList.
				shareWeiXin.share(false, prop);
			}else{
				Toast.makeText(PlatformShareActivity.this,getString(R.string.share_failed), Toast.LENGTH_LONG).show();
			}
			
		} else if(s.equals("com.tencent.mm1")){
			if(shareWeiXin != null){
				shareWeiXin.share(true, prop);
			}else{
				Toast.makeText(PlatformShareActivity.this,getString(R.string.share_failed), Toast.LENGTH_LONG).show();
			}
			
		} else if((emailPackageName != null) && (s.contains(emailPackageName))){
			share2Email();
			
		} else if(mmsPackageName != null && s.equals(mmsPackageName)){
			share2Message();
			
		} else if(s.equals("com.tencent.mobileqq")){
			if(shareQQ != null){
				shareQQ.share(false, prop);
			}else{
				Toast.makeText(PlatformShareActivity.this,getString(R.string.share_failed), Toast.LENGTH_LONG).show();
			}
			
		} else if(s.equals("com.tencent.mobileqq1")){
			if(shareQQ != null){
				shareQQ.share(true, prop);
			}else{
				Toast.makeText(PlatformShareActivity.this,getString(R.string.share_failed), Toast.LENGTH_LONG).show();
			}
			
		} else if (s.equals("more")) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			if(StringUtils.isEmpty(picPath)){
				intent.setType("text/plain");
			}else{
				Uri imageUri = Uri.fromFile(new File(picPath)); 	
				intent.putExtra(Intent.EXTRA_STREAM, imageUri);
				intent.setType("image/*");
			}
			if(shareType == 1){

			}else if(shareType == 2){
				intent.putExtra(Intent.EXTRA_SUBJECT, title);
				intent.putExtra(Intent.EXTRA_TEXT, describe + webUrl);
			}
			
			Intent.createChooser(intent,"select app");
			// A failing start, such as no app handling the intent, is caught and shown as
			// share_failed; the activity closes either way.
			try {
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtils.show(PlatformShareActivity.this, R.string.share_failed, Toast.LENGTH_LONG);
			}
			exitActivity();
		} 
	}
	
	private void initGridView() {
		shareLayout = (LinearLayout)findViewById(R.id.share_layout_id);
		// Consuming every touch on the panel keeps it from reaching onTouchEvent, which would
		// close the activity on ACTION_DOWN.
		shareLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		shareGridView = (GridView)findViewById(R.id.share_gridview_id);
		shareAdapter = new ShareGridViewAdapter(this);
		// getShareApList assigns emailPackageName and mmsPackageName, so it must run before
		// setEmail and setMms hand them to the adapter.
		shareAdapter.setlist(getShareApList());
		shareAdapter.setEmail(emailPackageName);
		shareAdapter.setMms(mmsPackageName);	
		shareGridView.setAdapter(shareAdapter);
	}
	
	private String emailPackageName;
	private String emailActivity;
	private String mmsPackageName;
	private String mmsActivity;
	/**
	 * Order of entries is the grid order: Sina, Tencent Weibo, QQ, Qzone, then WeChat entries,
	 * then email and SMS, then "more".
	 */
	private ArrayList<String> getShareApList(){
		ArrayList<String> apList = new ArrayList<String>();
		
		if(showSinaWeibo){
			apList.add("com.sina.weibo");
		}
		
		if(showTencentWeibo){
			apList.add("com.tencent.WBlog");
		}
		
		if(showQQFriends){
			apList.add("com.tencent.mobileqq");
		}
		if(showQQZone){
			apList.add("com.tencent.mobileqq1");
		}
		
		// Of the activities that accept an image ACTION_SEND, only "com.tencent.mm" matches are
		// used: the first gives the plain key if friends is enabled, the second gives the key plus
		// "1" if circle is enabled, and later ones are ignored. count advances even when a flag is
		// off, so with friends off and circle on the second match still adds "com.tencent.mm1".
		Intent it = new Intent(Intent.ACTION_SEND);
		it.setType("image/*");
		PackageManager packageManager = getPackageManager();
		List<ResolveInfo> resInfo = packageManager.queryIntentActivities(it, 0);
		// Reset on each call, so an earlier build leaves no stale names.
		emailPackageName = null;
		mmsPackageName = null;
		// The email and SMS entries are appended only inside this block; with no handlers, the
		// list holds just the fixed entries and "more".
		if (!resInfo.isEmpty()) {
			int count = 0;
			for (ResolveInfo info : resInfo) {
				ActivityInfo activityInfo = info.activityInfo;
				String packageName = activityInfo.packageName;
				if(packageName.equals("com.tencent.mm")){
					if(count == 0){//微信好友
						if(showWeiXinFriends){
							apList.add(activityInfo.packageName.toString());
						}
						count ++ ;
					}else if(count == 1){//微信朋友圈
						if(showWeiXinCircle){
							apList.add(activityInfo.packageName.toString() + "1");
						}
						count ++;
					}
					
				}
			}
			if(emailPackageName != null){
				apList.add(emailPackageName);
			}
			if(mmsPackageName != null){
				apList.add(mmsPackageName);
			}
			
		}
		// "more" is always last, so the list is never empty.
		apList.add("more");
		for (String s : apList) {}
		return apList;
	}
	
	/**
	 * 发送邮件
	 */
	private void share2Email(){
		// Requires a non-null picPath, because new File(null) throws NullPointerException.
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		Uri imageUri = Uri.fromFile(new File(picPath)); 
		emailIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
		emailIntent.setType("image/*");
		
		emailIntent.setType("message/rfc822");
		if(shareType == 1){
		}else if(shareType == 2){
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
			emailIntent.putExtra(Intent.EXTRA_TEXT, describe + webUrl);
		}
		
		// Targets the stored package and activity directly, with no chooser.
		emailIntent.setClassName(emailPackageName, emailActivity);
		try {
			startActivity(emailIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		exitActivity();
	}
	
	/**
	 * 发送短信
	 */
	private void share2Message(){
		Intent sendMSGIntent = new Intent(Intent.ACTION_SEND);
        // Needs a non-null picPath like share2Email; the image/png type and the explicit class are
        // set after the extras.
        sendMSGIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendMSGIntent.putExtra("compose_mode", false);
        sendMSGIntent.putExtra("exit_on_sent", true);
        sendMSGIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(picPath)));	
        if(shareType == 1){
        }else if(shareType == 2){
        	sendMSGIntent.putExtra(Intent.EXTRA_TEXT, describe + webUrl);
        }
        sendMSGIntent.setType("image/png");
        sendMSGIntent.setClassName(mmsPackageName, mmsActivity);
        try{
        	startActivity(sendMSGIntent);
        }catch(Exception e){
        	e.printStackTrace();
        }
        
        exitActivity();
	}
	
	
	public void change2ShareScene(String token, int platform){
		// Forwards the token and platform plus all five share parameters to ShareSceneActivity,
		// then closes this activity.
		Intent i = new Intent(this, ShareSceneActivity.class);
		i.putExtra("token", token);
		i.putExtra("platform", platform);
		i.putExtra("shareType", shareType);
		i.putExtra("picPath", picPath);
		i.putExtra("webUrl", webUrl);
		i.putExtra("title", title);
		i.putExtra("describe", describe);
		startActivity(i);
		exitActivity();
	}
	
	public   String getTodayDate() {  
          // Produces a 14-digit local timestamp: four-digit year, then two digits each for month,
          // day, 24-hour hour, minute and second.
          String timeType ="yyyyMMddHHmmss";    
          SimpleDateFormat sdf   = new   SimpleDateFormat(timeType, Locale.CHINESE);                  
          Date   curDate   =   new   Date(System.currentTimeMillis());                                                           
        return sdf.format(curDate);  
  }  
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	
	@Override
    public void onActivityResult(int requestCode , int resultCode , Intent data){
		Log.d(TAG, "onActivityResult requesetCode=" +requestCode + ",resultCode="+resultCode
				+ ", intent="+data);		
		if(sharedPKG != null){
			// Only the Sina key and the plain QQ key forward the result; "com.tencent.mobileqq1",
			// "com.tencent.mm" and any other key drop it.
			switch (sharedPKG) {
			case "com.sina.weibo":
				if(shareSinaWeibo != null){
					shareSinaWeibo.authCallBack(requestCode, resultCode, data);
				}
				break;
			
			case "com.tencent.mobileqq":
				if(shareQQ != null){
					Tencent.onActivityResultData(requestCode, resultCode, data, shareQQ.getiUiListener());
				}
				break;
				
			case "com.tencent.mm":
				
				break;
				
			default:
				break;
			}
		}
    }
	
	
	public String getShareTxt(){
		// Falls back to the pic_share_txt string resource when StringUtils.isEmpty reports
		// describe as empty.
		if(StringUtils.isEmpty(describe)){
			return getString(R.string.pic_share_txt);
		}else{
			return describe;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Gets only touches that no view consumed, that is, touches outside the panel; ACTION_DOWN
		// closes the activity unless the slide-down has already begun. Every event is reported as
		// handled.
		switch (event.getAction())
    	{
	    	case MotionEvent.ACTION_DOWN:
	    		if(!isHideLayout){
	    			exitActivity();
	    		}
				break;
			default:
				break;
    	}
		return true;
	}	
	
	@Override
	public void onBackPressed() {
		exitActivity();
	}
	
	public void exitActivity(){
		finish();
		// Must follow finish so that the closing uses no enter animation and push_down_out as its
		// exit.
		overridePendingTransition(0, R.anim.push_down_out);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Closes the activity on return when the Tencent Weibo helper's isClickTXWeibo flag is
		// set.
		if(shareTxWeibo != null && shareTxWeibo.isClickTXWeibo){
			exitActivity();
		}
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "----------------onDestroy");
	}
}
