/*
 * Shows one report to the user: its text, an optional suggestion, a date title in the action bar,
 * and a picture. The thumbnail loads first, and the full image then replaces it once it downloads.
 * onCreate reads every value from the launching Intent and then calls init to start both loads.
 * The isDownSuc flag is set only when the full bitmap arrives, and it gates saving and sharing.
 * The same menu dialog opens from the action bar, the menu button and the hardware menu key, and
 * offers delete, save and share; a delete broadcasts the report's position and type and then
 * closes the screen.
 */
package cn.dorvemex.android.babyplan.ui.report;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorvemex.android.babyplan.MyApplication;
import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.Util.PathUtils;
import cn.dorvemex.android.babyplan.Util.StringUtils;
import cn.dorvemex.android.babyplan.Util.ToastUtils;
import cn.dorvemex.android.babyplan.bean.UserInfo;
import cn.dorvemex.android.babyplan.common.AlertDialog;
import cn.dorvemex.android.babyplan.common.MessageMutiDialog;
import cn.dorvemex.android.babyplan.common.RemindDialog;
import cn.dorvemex.android.babyplan.common.SavePicThread;
import cn.dorvemex.android.babyplan.common.UIHelper;
import cn.dorvemex.android.babyplan.platformshare.PlatformConstants;
import cn.dorvemex.android.babyplan.ui.common.view.BActivity;
import cn.dorvemex.android.net.BabyApi;
import cn.dorvemex.android.net.SimpleAPIListener;
import cn.duowan.mobile.netroid.NetroidError;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ReportScene extends BActivity implements View.OnClickListener{

	private MyApplication myApplication;
	private Context context;
	private final static String TAG = "lqn-ReportScene";
	
	private RemindDialog remindDialog;
	private final Handler handler = new Handler(Looper.getMainLooper());
	
	private RelativeLayout layout;
	private RelativeLayout thumbLayout;
	private RelativeLayout progressLayout;
	private ImageView thumbView;
	private ImageView imageView;
	
	/**
	 * Filled from Intent extras in onCreate; listId, position and rId default to -1 when the
	 * caller omits them.
	 */
	private int listId;
	private int position;
	private int rId;
	private long time;
	private String nickName;
	private int thumbWidth;
	private int thumbHeight;
	private int picWidth;
	private int picHeight;
	private String picUrl;
	private String thumbUrl;
	private String txt;
	private String reportParam;
	private TextView contentView;
	/**
	 * Becomes true only in the download listener's onSuccess with a non-null bitmap, so save and
	 * share stay refused until the full image is in hand.
	 */
	private boolean isDownSuc;
	/**
	 * Set by savePicForShare before its save thread starts, so showShareMenu can pass a path at
	 * once.
	 */
	private String picPath = "";
	/**
	 * Set by the share save callback when the file was saved or already there, so later shares
	 * reuse picPath instead of saving again; after a failed save the next share saves again.
	 */
	private boolean saveTempPicSuc = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.w(TAG, "--------------------------onCreate");
		myApplication = (MyApplication) getApplication();
		setContentView(R.layout.report_scene);
		context = this;
		contentView = (TextView) findViewById(R.id.txt);
		layout = (RelativeLayout) findViewById(R.id.relativelayout_id);
		thumbLayout = (RelativeLayout) findViewById(R.id.thumb_layout);
		progressLayout = (RelativeLayout) findViewById(R.id.spec_progressbar_layout);
		thumbView = (ImageView) findViewById(R.id.thumb);
		imageView = (ImageView) findViewById(R.id.pic);
		// Tapping the content area opens the pager at index 0 with a single image and its
		// thumbnail; with no picUrl the tap does nothing.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!StringUtils.isEmpty(picUrl)) {
					ArrayList<String> imageUrl = new ArrayList<String>();
					imageUrl.add(picUrl);
					ArrayList<String> thumbUrls = new ArrayList<String>();
					thumbUrls.add(thumbUrl);
					UIHelper.showImagePagerScene(ReportScene.this, 1, imageUrl, 0, thumbUrls);
				}
			}
		});
		// 接受传递进来的参数
		Intent intent = getIntent();
		listId = intent.getIntExtra("listId", -1);
		position = intent.getIntExtra("position", -1);
		// 标识报告
		rId = intent.getIntExtra("rId", -1);
		time = intent.getLongExtra("time", 0);
		nickName = intent.getStringExtra("nickName");
		// A missing or empty nickname falls back to the stored user's regard name.
		if (StringUtils.isEmpty(nickName)) {
			UserInfo userInfo = UserInfo.getUserInfo(this);
			nickName = userInfo.getRegardName();
		}
		// 缩略图高宽
		thumbWidth = intent.getIntExtra("thumbWidth", 0);
		thumbHeight = intent.getIntExtra("thumbHeight", 0);
		// Element 0 is the width and element 1 the height derived from the thumbnail size at
		// factor 1.0; both image views start from this same LayoutParams object, so the full image
		// takes the thumbnail's place at the same size.
		int[] wh = MyApplication.getWHFromScreen(thumbWidth,thumbHeight,1.0f);
		picWidth = wh[0];
		picHeight = wh[1];
		RelativeLayout.LayoutParams wrapParams = new RelativeLayout.LayoutParams(picWidth, picHeight);
		imageView.setLayoutParams(wrapParams);
		thumbView.setLayoutParams(wrapParams);
		// 原图url
		picUrl = intent.getStringExtra("picUrl");
		thumbUrl = intent.getStringExtra("thumbUrl");
		// 文本内容
		txt = intent.getStringExtra("txt");
		reportParam = intent.getStringExtra("reportParam");
		int type = intent.getIntExtra("type", 0);
		contentView.setText(txt);
		// 报告建议
		TextView suggestView = (TextView) findViewById(R.id.suggest);
		String suggest = reportParam;
		// The suggestion is shown only when it is non-empty and type is non-zero; otherwise the
		// view keeps its layout default.
		if (!StringUtils.isEmpty(suggest) && type != 0) {
			suggestView.setText(suggest);
			suggestView.setVisibility(View.VISIBLE);
		}
		// 日期
		int[] date = StringUtils.getDateFromTime(time);
		// Elements 1 and 2 of the date array are used as month and day, and time defaults to 0
		// when the extra is absent.
		String dateString = date[1] + "月" + date[2] + "日";
		
		isDownSuc = false;
		// Called after picUrl and thumbUrl are read, because init loads from both.
		init();
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
        	actionBar.setTitle(dateString);
        	actionBar.setDisplayHomeAsUpEnabled(true);
        }
	}
	
	/**
	 * 设置actionBar显示菜单
	 */
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) { 
		getMenuInflater().inflate(R.menu.menu_more, menu); 
		return super.onCreateOptionsMenu(menu); 
	}
	
	/** 
     * 设置actionBar菜单点击事件
     */
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) { 
		// Handle item selection
		switch (item.getItemId()) {
			// Both cases still fall through to super's result after handling.
			case android.R.id.home:  	// actionBar返回按钮
				backToLastScene();
                break;
			case R.id.menu_more:
				clickMenu();
				break;
			default:
                break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void init() {
		// The thumbnail goes through the universal image loader, while the full image below uses
		// the Netroid-based BabyApi download with fixed placeholder and error drawables.
		ImageLoader.getInstance().displayImage(thumbUrl, thumbView, myApplication.normalImageOptions);
		BabyApi.getInstance(this).downLoadImage(imageView,0,0,picUrl,R.drawable.pic_default_b, R.drawable.pic_error_b, new cn.duowan.mobile.netroid.toolbox.ImageLoader.ImageListener() {
			
			@Override
			public void onSuccess(cn.duowan.mobile.netroid.toolbox.ImageLoader.ImageContainer response, boolean isImmediate) {
				// A null bitmap leaves the thumbnail shown and isDownSuc false.
				if (response.getBitmap() != null) {
					MyApplication.setImageViewWH(imageView, response.getBitmap().getWidth(), response.getBitmap().getHeight());
					imageView.setImageBitmap(response.getBitmap());
					imageView.setVisibility(View.VISIBLE);
					thumbLayout.setVisibility(View.GONE);
					isDownSuc = true;
				}
			}
			
			@Override
			public void onError(NetroidError error) {
				// On failure only the progress area is hidden, so the thumbnail stays in view.
				progressLayout.setVisibility(View.GONE);
			}
		});
	}
	/**
	 * 保存图片到本地
	 */
	private void savePicToLocal(){
		// Saving works from the downloaded cache entry, so without a finished download it shows a
		// toast and stops.
		if (!isDownSuc) {
			ToastUtils.show(this, getString(R.string.save_pic_fail_down_fail), Toast.LENGTH_LONG);
			return;
		}
		new SavePicThread(this, new SavePicThread.SavePicCallback() {
			@Override
			public void savePicSuc(int code) {
				// Code 1020 leads to the success toast, 1022 and 1007 to the failure toast, and
				// 1021 to the already-exists toast; any other code shows nothing.
				if (code == 1020) {
					ToastUtils.show(ReportScene.this, getString(R.string.save_pic_suc), Toast.LENGTH_LONG);
				} else if(code == 1022
						|| code == 1007) {
					ToastUtils.show(ReportScene.this, getString(R.string.save_pic_fail), Toast.LENGTH_LONG);
				} else if (code == 1021) {
					ToastUtils.show(ReportScene.this, getString(R.string.pic_exist), Toast.LENGTH_LONG);
				}
			}
		}, 
		cn.duowan.mobile.netroid.toolbox.ImageLoader.getCacheKey(BabyApi.getLoaddownUriFormName(picUrl), 0,0), 
		PathUtils.getDownLoadPath(), 
		StringUtils.getNameFromUrl(picUrl),
		true).start();
	}
	
	/**
	 * 保存分享图片
	 */
	private void savePicForShare(){
		if (!isDownSuc) {
			return;
		}
		if (!saveTempPicSuc) {
			// The cache path plus a name taken from the URL; the save runs on its own thread, so
			// the file may not exist yet when the share screen opens.
			picPath = PathUtils.getCacheCommonPath() + StringUtils.getCacheNameFromUrl(picUrl);
			new SavePicThread(this, new SavePicThread.SavePicCallback() {
				
				@Override
				public void savePicSuc(int code) {
					saveTempPicSuc = code == 1020 || code == 1021;
				}
			}, 
			cn.duowan.mobile.netroid.toolbox.ImageLoader.getCacheKey(BabyApi.getLoaddownUriFormName(picUrl), 0,0), 
			PathUtils.getCacheCommonPath(), 
			StringUtils.getCacheNameFromUrl(picUrl),
			false).start();
		}
	}
	
	/**
	 * 分享
	 */
	private void sharePic(){
		// Unlike savePicForShare, a missing download is reported to the user here.
		if (!isDownSuc) {
			ToastUtils.show(this, getString(R.string.share_pic_fail_down_fail), Toast.LENGTH_LONG);
			return;
		}
		showShareMenu();
	}
	
	private void showShareMenu(){
		// Must run before the share scene starts so picPath holds the cache path rather than the
		// empty default.
		savePicForShare();
		UIHelper.showPlatformShareScene(this, 1, picPath, PlatformConstants.ACTION_SCENE_URL, "", "读书郎萌宝秀活动现场");
	}
	
	/**
	 * 删除信息弹框
	 */
	private void deleteMessage(){
		AlertDialog alertDialog = new AlertDialog(context, "确定要删除这条信息吗？" , "确定", "取消", new AlertDialog.AlertDialogListener() {
			
			@Override
			public void onClickButton(AlertDialog dialog, int btnId) {
				// Only button id 1 goes on to the delete; every other button just closes the
				// dialog.
				switch (btnId) {
				case 1:
					deleteMessageAndFinish();
					break;
				default:
					break;
				}
			}
		});
		alertDialog.show();
	}
	
	public void deleteMessageAndFinish(){
		// The dialog is created lazily and set back to null on both outcomes, so each delete gets
		// a fresh one.
		if (remindDialog == null) {
			remindDialog = new RemindDialog(context, R.layout.dialog_remind, R.style.mdialog, R.string.delete_report_message,Gravity.CENTER);
		}
		remindDialog.setCancelable(false);
		remindDialog.show();
		BabyApi.getInstance(context).deleteMessage(rId, new SimpleAPIListener() {
			
			@Override
			public void onResult(Object result) {
				// Posting to the main-looper handler keeps the dialog, toast and finish work on
				// the UI thread whatever thread the listener runs on.
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (remindDialog != null) {
							remindDialog.dismiss();
							remindDialog = null;
						}
						ToastUtils.show(context, "删除成功", Toast.LENGTH_SHORT);
						// The broadcast carries the position and the report type from the launching
						// Intent, or -1 and 0 if none was given, before the screen closes.
						Intent intent = new Intent("cn.dralatro.Q.babyplan.ACTION_DELETE_REPORT");
						intent.putExtra("position", position);
						intent.putExtra("reportType", getIntent().getIntExtra("type", 0));
						LocalBroadcastManager.getInstance(ReportScene.this).sendBroadcast(intent);
						backToLastScene();
					}
				});
			}
			
			@Override
			public void onError(final Object e, final int errno) {
				Log.e(TAG,"删除报告失败:"+e.toString()+",错误代码:"+errno);
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (remindDialog != null) {
							remindDialog.dismiss();
							remindDialog = null;
						}
						// An errno of 401 sends the user to the login scene instead of showing the
						// failure toast.
						if (errno == 401) {
							MyApplication.backToLoginScene(context);
						}else {
							ToastUtils.show(context, "删除报告失败", Toast.LENGTH_LONG);
						}
					}
				});
			}
		});
	}
	
	/**
	 * 菜单dialog，删除、保存和分享图片
	 */
	private void clickMenu(){
		// The dialog gets isDownSuc, and its callbacks map item1 to delete, item2 to save, item3
		// to share, and item4 to nothing.
		MessageMutiDialog dialog = new MessageMutiDialog(this, R.layout.dialog_message_muti, R.style.mdialog,2, position, isDownSuc, new MessageMutiDialog.DialogCallback() {

			@Override
			public void item4() {
			}

			@Override
			public void item3() {
				sharePic();
			}

			@Override
			public void item2() {
				savePicToLocal();
			}

			@Override
			public void item1() {
				deleteMessage();
			}
		});
		dialog.show();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnBtn:
			backToLastScene();
			break;
		case R.id.menuBtn:
			clickMenu();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		// The menu key opens the same dialog and consumes the event; every other key goes to the
		// superclass.
		case KeyEvent.KEYCODE_MENU:
			clickMenu();
			handled = true;
			break;
		default:
			handled = super.onKeyUp(keyCode, event);
			break;
		}
		return handled;
	}
	
	/** 
     * 单击系统“Back键”时调用
     */
	@Override
	public void onBackPressed() { 
		// The system back key uses the same exit animation as the up button and the return button.
		backToLastScene();
	}
	
	private void backToLastScene() {
		finish();
		// Called right after finish so the closing screen slides out to the right.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.w(TAG,"-----------------------onResume");
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.w(TAG,"-----------------------onDestroy");
	}
}
