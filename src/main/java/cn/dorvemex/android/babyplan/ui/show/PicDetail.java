/*
 * Shows one picture message in full. onCreate reads the message's ids, time, text, suggestion and
 * thumbnail size from the launching Intent, sizes the image views and calls init, which loads the
 * thumbnail and then the full picture. A successful full download sets isDownSuc, which gates
 * saving and sharing from the options dialog opened by the action-bar item, the Menu key or the
 * menuBtn click. Deleting reports the message through OnGlobalMsgListener.mOnMsgListener and
 * closes the screen. Every exit goes through backToLastScene so the slide-right animation is
 * always used.
 */
package cn.dorvemex.android.babyplan.ui.show;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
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
import cn.dorvemex.android.babyplan.common.AlertDialog;
import cn.dorvemex.android.babyplan.common.Constant;
import cn.dorvemex.android.babyplan.common.MessageMutiDialog;
import cn.dorvemex.android.babyplan.common.SavePicThread;
import cn.dorvemex.android.babyplan.common.UIHelper;
import cn.dorvemex.android.babyplan.listener.OnGlobalMsgListener;
import cn.dorvemex.android.babyplan.platformshare.PlatformConstants;
import cn.dorvemex.android.babyplan.ui.common.view.BActivity;
import cn.dorvemex.android.babyplan.widget.SlidReturnLayout;
import cn.dorvemex.android.net.BabyApi;
import cn.duowan.mobile.netroid.NetroidError;
import cn.duowan.mobile.netroid.toolbox.ImageLoader;
import cn.toolbox.NetworkImageView;

import java.util.ArrayList;

/**
 * 图片详情页
 */
public class PicDetail extends BActivity implements View.OnClickListener {
	private TextView contentView;
	private NetworkImageView thumbView;  //缩略图
	private ImageView imageView; //图片
	private RelativeLayout thumbLayout;
	private RelativeLayout progressLayout;
	private RelativeLayout layout;
	
	/**
	 * listId, position, rId and time come from the Intent and are handed back unchanged to the
	 * global message listener on delete; -1 marks a missing extra.
	 */
	private int listId;
	private int position;
	private int uId;
	private int aId;
	private int rId;
	/**
	 * joinNumber feeds the share description, while aId and uId build the share URL.
	 */
	private int joinNumber;
	private long time;
	private String txt;
	private String thumbUrl;
	private String picUrl;
	
	private static final String TAG = "lqn-PicDetail";
	private int thumbWidth;
	private int thumbHeight;
	/**
	 * Derived from thumbWidth and thumbHeight by MyApplication.getWHFromScreen; both stay 0 when
	 * either thumbnail dimension is missing or not positive.
	 */
	private int picWidth;
	private int picHeight;
	
	private MyApplication myApplication;
	
	/**
	 * True only after the full picture arrives with a non-null bitmap; saving and sharing refuse
	 * before that, and the flag is also passed to the options dialog.
	 */
	private boolean isDownSuc;
	
	//基于分享功能的考虑，最多只保存一张图片
	private String picPath = "";
	/**
	 * Set by the share-save callback whatever its result code, so later shares reuse picPath
	 * instead of saving again.
	 */
	private boolean saveTempPicSuc = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.w(TAG, "--------------------------onCreate");
		myApplication = (MyApplication)this.getApplication();
		setContentView(R.layout.pic_message_detail);
		
		contentView = (TextView)findViewById(R.id.txt);
		layout = (RelativeLayout)findViewById(R.id.relativelayout_id);
		thumbLayout = (RelativeLayout)findViewById(R.id.thumb_layout);
		progressLayout = (RelativeLayout)findViewById(R.id.spec_progressbar_layout);
		thumbView = (NetworkImageView)findViewById(R.id.thumb);
		imageView = (ImageView)findViewById(R.id.pic);
		layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the image pager on this single picture, with picUrl in both the image and
				// thumbnail lists; an empty picUrl makes the tap do nothing.
				if(!StringUtils.isEmpty(picUrl)){
					ArrayList<String> imageUrl = new ArrayList<String>();
					imageUrl.add(picUrl);
					ArrayList<String> thumbUrl = new ArrayList<String>();
					thumbUrl.add(picUrl);
					UIHelper.showImagePagerScene(PicDetail.this, 1, imageUrl, 0, thumbUrl);
				}
			}
		});
		
		
		SlidReturnLayout slidLayout = (SlidReturnLayout)findViewById(R.id.slidreturn_layout);
		slidLayout.setSlidReturn(new SlidReturnLayout.SlidReturnCallback() {
			
			@Override
			public void slidReturn() {
				backToLastScene();
			}
		});
		
		Intent intent = getIntent();
		listId = intent.getIntExtra("listId", -1);
		position = intent.getIntExtra("position", -1);
		uId = intent.getIntExtra("uId", -1);
		rId = intent.getIntExtra("rId", -1);
		joinNumber = intent.getIntExtra("joinNumber", -1);
		aId = intent.getIntExtra("aId", -1);
		time = intent.getLongExtra("time", 0);
		
		thumbWidth = intent.getIntExtra("thumbWidth", 0);
		thumbHeight = intent.getIntExtra("thumbHeight", 0);
		// One LayoutParams object sizes both views only when both extras are positive; otherwise
		// the layout's own sizes remain.
		if(thumbWidth > 0 && thumbHeight > 0){
			int[] wh = MyApplication.getWHFromScreen(thumbWidth, thumbHeight, 1.0f);
			picWidth = wh[0];
			picHeight = wh[1];
			RelativeLayout.LayoutParams wrapParams = new RelativeLayout.LayoutParams(picWidth, picHeight);
			imageView.setLayoutParams(wrapParams);
			thumbView.setLayoutParams(wrapParams);
		}
		
		picUrl = intent.getStringExtra("picUrl");
		thumbUrl = intent.getStringExtra("thumbUrl");
		txt = intent.getStringExtra("txt");
		String suggest = intent.getStringExtra("suggest");
		int type = intent.getIntExtra("type", 0);
		String interestSub = intent.getStringExtra("interestSub");
		String testHonor = intent.getStringExtra("testHonor");
		
		contentView.setText(txt);
		
		if(!StringUtils.isEmpty(suggest)){
			// Type 3 fills the SUBJECT placeholder with interestSub and type 4 fills HONOR with
			// testHonor; other types show the suggestion as sent, and an empty one keeps its view
			// hidden.
			if(type == Constant.TYPE_LEARN_REPORT){
				suggest = suggest.replace("SUBJECT", interestSub);
			}else if(type == Constant.TYPE_EXAM_REPORT){
				suggest = suggest.replace("HONOR", testHonor);
			}
			
			TextView suggestView = (TextView)findViewById(R.id.suggest);
			suggestView.setText(suggest);
			suggestView.setVisibility(View.VISIBLE);
		}
		
		
		int[] date = StringUtils.getDateFromTime(time);
		// Uses the month and day entries of the returned array, so date[1]=5 and date[2]=12 give
		// the title "5月12日".
		String dateString = date[1]+"月"+date[2]+"日";
		
		ActionBar actionBar = getSupportActionBar(); 
		if(actionBar != null){
			actionBar.setTitle(dateString);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		
		// Cleared before init, so the menu treats the picture as unavailable until onSuccess runs.
		isDownSuc = false;
		init();
	}
	
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_more, menu);
	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case android.R.id.home:
			backToLastScene();
			break;
		case R.id.menu_more:
			clickMenu();
			break;
		default:
			break;
		}
		// Handles home and menu_more itself but still returns the superclass result.
		return super.onOptionsItemSelected(item);
	}
	
	
	private void init(){
		//下载缩略图
		BabyApi.getInstance(PicDetail.this).loadNetImage(thumbView, thumbUrl,
				R.drawable.pic_default_b, R.drawable.pic_error_b);
		
		//下载图片
		BabyApi.getInstance(PicDetail.this).downLoadImage(imageView, 0, 0, picUrl,
				R.drawable.pic_default_b, R.drawable.pic_error_b, new ImageLoader.ImageListener() {

					@Override
					public void onSuccess(ImageLoader.ImageContainer response,boolean isImmediate) {
						// Only a real bitmap counts as success; the view is resized to the
						// bitmap's own dimensions, shown, and the thumbnail layout hidden.
						if(response.getBitmap() != null){
							MyApplication.setImageViewWH(imageView, response.getBitmap().getWidth(), 
									response.getBitmap().getHeight());
							imageView.setImageBitmap(response.getBitmap());
							imageView.setVisibility(View.VISIBLE);
							thumbLayout.setVisibility(View.GONE);
							isDownSuc = true;
						}
					}

					@Override
					public void onError(NetroidError error) {
						// On failure only the progress indicator is hidden; the thumbnail stays
						// visible and isDownSuc stays false.
						progressLayout.setVisibility(View.GONE);
					}
					
				});
		
	}
	
	private void savePicToLocal(){
		if(!isDownSuc){
			ToastUtils.show(this, getString(R.string.save_pic_fail_down_fail), Toast.LENGTH_LONG);
		}else{
			SavePicThread savePicThread = new SavePicThread(this, new SavePicThread.SavePicCallback() {
				
				@Override
				public void savePicSuc(int resCode) {
					// 1020 reports success, 1022 or 1007 failure, 1021 that the picture already
					// exists; any other code shows no message.
					if(resCode == Constant.PIC_SAVE_SUC){
						ToastUtils.show(PicDetail.this, getString(R.string.save_pic_suc), Toast.LENGTH_LONG);
					}else if(resCode == Constant.PIC_SAVE_FAIL || resCode == Constant.FILE_NO_CACHE){
						ToastUtils.show(PicDetail.this, getString(R.string.save_pic_fail), Toast.LENGTH_LONG);
					}else if(resCode == Constant.PIC_SAVE_RE){
						ToastUtils.show(PicDetail.this, getString(R.string.pic_exist), Toast.LENGTH_LONG);
					}
				}
			}, ImageLoader.getCacheKey(BabyApi.getLoaddownUriFormName(picUrl), 0 ,0), 
					PathUtils.getDownLoadPath(), StringUtils.getNameFromUrl(picUrl), true);
			// The source is the image-cache key built with width and height 0, the same sizes init
			// requests, and the file goes to the download path under the name taken from picUrl.
			savePicThread.start();
		}
	}
	
	
	/**
	 * 为分享而保存图片到本地，最多只保存一张图片
	 */
	private void savePicForShare(){
		// picPath is assigned before the thread starts, so showShareMenu can pass it at once; the
		// thread runs on its own while the share scene opens.
		if(isDownSuc && !saveTempPicSuc){
			picPath = PathUtils.getCacheCommonPath() + StringUtils.getCacheNameFromUrl(picUrl);
			SavePicThread savePicThread = new SavePicThread(this, new SavePicThread.SavePicCallback() {
				
				@Override
				public void savePicSuc(int resCode) {
					saveTempPicSuc = true;
				}
			}, ImageLoader.getCacheKey(BabyApi.getLoaddownUriFormName(picUrl), 0 ,0), 
					PathUtils.getCacheCommonPath(), StringUtils.getCacheNameFromUrl(picUrl), false);
			savePicThread.start();
		}
	}
	
	private void sharePic(){
		if(!isDownSuc){
			ToastUtils.show(this, getString(R.string.share_pic_fail_down_fail), Toast.LENGTH_LONG);
		}else{
			showShareMenu();
		}
	}
	
	private void showShareMenu(){
		//保存图片至本地缓存
		savePicForShare();
		
		//跳到分享下一流程
		UIHelper.showPlatformShareScene(PicDetail.this, 2,
				picPath, PlatformConstants.getShareUrl(aId, uId), 
				PlatformConstants.getActionJoinDescribe(joinNumber),
				"读书郎萌宝秀活动现场");
	}
	
	/**
	 * 删除该条信息
	 */
	private void deleteMessage(){
		// Button id 1 confirms; any other id just closes the dialog.
		AlertDialog alertDialog = new AlertDialog(this, "确定要删除这条信息吗？", 
				"确定", "取消", new AlertDialog.AlertDialogListener() {
			
			@Override
			public void onClickButton(AlertDialog alertDialog, int id) {
				if(id == 1){
					// The message is reported with a null fourth argument, and the screen closes
					// right after the report.
					OnGlobalMsgListener.mOnMsgListener.onMsg(listId, rId, position, null, time);
					backToLastScene();
				}
			}
		});
		alertDialog.show();
	}
	
	private void clickMenu(){
		// Items 1–3 map to delete, save and share; item4 does nothing.
		MessageMutiDialog dialog = new MessageMutiDialog(this, R.layout.dialog_message_muti, 
				R.style.mdialog, Constant.PIC_DETAIL_DIALOG, position, isDownSuc, new MessageMutiDialog.DialogCallback() {
			//删除
			@Override
			public void item1() {
				deleteMessage();
			}
			
			//保存至本地
			@Override
			public void item2() {
				savePicToLocal();
			}
			
			//分享
			@Override
			public void item3() {
				sharePic();
			}
			
			@Override
			public void item4() {
			}
		});
		dialog.show();
	}
	
	private void backToLastScene(){
		finish();
		// Called after finish so the push-right animation applies to this closing.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case  R.id.returnBtn:
			backToLastScene();
			break;
		case R.id.menuBtn:
			clickMenu();
			break;
		}
	}
	
	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The Menu key is consumed and opens the options dialog; every other key goes to the
        // superclass and its result is returned.
        boolean keyRes = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
            	clickMenu();
                break;
            default:
                keyRes = super.onKeyUp(keyCode, event);
                break;
        }
        return keyRes;
    }
	
	@Override
	public void onBackPressed() {
		backToLastScene();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.w(TAG, "-----------------------onResume");
	}
	
	@Override 
	protected void onDestroy() {
		super.onDestroy();
		Log.w(TAG, "-----------------------onDestroy");
	}
	
}
