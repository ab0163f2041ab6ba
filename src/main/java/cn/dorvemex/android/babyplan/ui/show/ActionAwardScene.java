/*
 * Shows the award details of one activity: it reads the activity id and baby id from the launching
 * intent, fetches the detail JSON, then fills in the award texts, the ranking list and the award
 * picture. The download result in isDownSuc gates the menu actions that save the picture to the
 * download folder or copy it to the cache for sharing. The rank found for this baby goes into the
 * share description. A failed fetch shows a tip, and only non-404 failures let a tap on the load
 * layout retry. Every exit, whether back key, swipe or home, goes through backToLastScene.
 */
package cn.dorvemex.android.babyplan.ui.show;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorvemex.android.babyplan.MyApplication;
import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.Util.PathUtils;
import cn.dorvemex.android.babyplan.Util.StringUtils;
import cn.dorvemex.android.babyplan.Util.ToastUtils;
import cn.dorvemex.android.babyplan.bean.ActionDetail;
import cn.dorvemex.android.babyplan.bean.Rank;
import cn.dorvemex.android.babyplan.bean.RankDetail;
import cn.dorvemex.android.babyplan.common.AlertDialog;
import cn.dorvemex.android.babyplan.common.Constant;
import cn.dorvemex.android.babyplan.common.MessageMutiDialog;
import cn.dorvemex.android.babyplan.common.SavePicThread;
import cn.dorvemex.android.babyplan.common.UIHelper;
import cn.dorvemex.android.babyplan.listener.OnGlobalMsgListener;
import cn.dorvemex.android.babyplan.platformshare.PlatformConstants;
import cn.dorvemex.android.babyplan.ui.common.view.BActivity;
import cn.dorvemex.android.babyplan.widget.AlwaysMarqueeTextView;
import cn.dorvemex.android.babyplan.widget.SlidReturnLayout;
import cn.dorvemex.android.net.BabyApi;
import cn.dorvemex.android.net.SimpleAPIListener;
import cn.duowan.mobile.netroid.NetroidError;
import cn.duowan.mobile.netroid.toolbox.ImageLoader;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActionAwardScene extends BActivity implements View.OnClickListener {
    private static final String TAG = "dev-ActionAwardScene";

    /**
     * Set only after a non-404 load error; the load layout's click handler retries only while this
     * is true, so a removed activity is never refetched.
     */
    private boolean isLoadFail = false;
    
    private RelativeLayout rankLayout;
    private LinearLayout rankListLayout;
    private RelativeLayout tipLayout;
    private ScrollView scrollView;

    private RelativeLayout layout;
    private RelativeLayout progressLayout;
    private RelativeLayout thumbLayout;
    private RelativeLayout loadLayout;
    private ImageView imageView;
    /**
     * Becomes true only when the award bitmap arrives non-null; saving and sharing refuse to run
     * until then, and clickMenu passes the value it has at the moment the dialog opens.
     */
    private boolean isDownSuc = false;
    private String picUrl;
    private int picWidth;
    private int picHeight;
    private int thumbWidth;
    private int thumbHeight;
    private String actionName;
    private TextView tipTextView;
    private LayoutInflater inflater;
    private long time;
    private Rank rankMessag;
    
    private int aId;
    private int listId;
    private String summary;
    private int position;
    /**
     * Rank of the entry whose id matches babyIdentifier in the users list; it stays 0 when that
     * baby is not ranked, and it is used in the share description.
     */
    private int rank;
    /**
     * Cache path of the copy made for sharing; it stays empty until savePicForShare runs.
     */
    private String picPath = "";
    /**
     * Makes sure the share copy is written at most once per screen, whatever result code the save
     * reports.
     */
    private boolean saveTempPicSuc = false;
    private String babyId;
    private MyApplication myApplication;
    
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.w(TAG, "--------------------------onCreate");

        myApplication = (MyApplication) this.getApplication();
        
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.award_detail);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setContentView(R.layout.actionaward_scene);
        inflater = LayoutInflater.from(this);
        
        //网络加载失败再次点击
        loadLayout = (RelativeLayout) findViewById(R.id.load_layout);
        loadLayout.setOnClickListener(this);
        
        layout = (RelativeLayout) findViewById(R.id.relativelayout_id);
        thumbLayout = (RelativeLayout) findViewById(R.id.thumb_layout);
        progressLayout = (RelativeLayout) findViewById(R.id.spec_progressbar_layout);
        imageView = (ImageView) findViewById(R.id.pic);
        // Tapping the picture area opens the image pager with a single entry, used as both the
        // full image and the thumbnail; before the detail has supplied picUrl the tap does
        // nothing.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtils.isEmpty(picUrl)) {
                    ArrayList<String> imageUrl = new ArrayList<String>();
                    imageUrl.add(picUrl);
                    ArrayList<String> thumbUrl = new ArrayList<String>();
                    thumbUrl.add(picUrl);
                    UIHelper.showImagePagerScene(ActionAwardScene.this, 1, imageUrl, 0,
                            thumbUrl);
                }
            }
        });
        rankLayout = (RelativeLayout) findViewById(R.id.rank_list_layout);
        rankListLayout =(LinearLayout) findViewById(R.id.rank_list);
        tipLayout = (RelativeLayout) findViewById(R.id.error_tip_layout);
        tipTextView = (TextView) findViewById(R.id.tip_content);

        SlidReturnLayout slidLayout = (SlidReturnLayout)findViewById(R.id.slidreturn_layout);
        // A swipe-back gesture leaves the same way as the back key, with the slide-out animation.
        slidLayout.setSlidReturn(new SlidReturnLayout.SlidReturnCallback(){
            @Override
            public void slidReturn() {
                backToLastScene();
            }
        });
        
        rankMessag = new Rank(this);
        Intent intent = getIntent();
        // Missing extras give -1 for both ids; aId selects which activity detail is fetched, and
        // listId is only passed on when the message is deleted.
        listId = intent.getIntExtra("listId", -1);
        aId = intent.getIntExtra("aId", -1);
        summary = intent.getStringExtra("summary");
        babyId = intent.getStringExtra("babyIdentifier");

        TextView summaryTextView = (TextView) findViewById(R.id.summary);
        summaryTextView.setText(summary);
        
        thumbWidth = intent.getIntExtra("thumbWidth", 0);
        thumbHeight = intent.getIntExtra("thumbHeight", 0);
        
        // Gives a pixel width and height pair for the picture's initial fixed size; showAwardPic
        // later hands the downloaded bitmap's own size to setImageViewWH.
        int[] whPix = MyApplication.getWHFromScreen(Constant.SHOWLIST_AWARD_W, Constant.SHOWLIST_AWARD_H, 1.0f);
        picWidth = whPix[0];
        picHeight = whPix[1];
        
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(picWidth, picHeight);
        imageView.setLayoutParams(params);
       
        isDownSuc = false;
        getActionDetail();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        
        getMenuInflater().inflate(R.menu.menu_more, menu);
        
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        switch (item.getItemId()) {
        case android.R.id.home:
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
    
    private void getActionDetail() {
        // Hides an earlier error tip before a retry, so the old message is not shown while the new
        // request runs.
        if (tipLayout.getVisibility() == View.VISIBLE) {
            tipLayout.setVisibility(View.INVISIBLE);
        }
        BabyApi.getInstance(this).getActionDetail(aId, new SimpleAPIListener() {

            @Override
            public void onResult(Object result) {
                initDetail(result);
            }

            @Override
            public void onError(Object object, int responseCode) {
                // Stops the loading spinners for every kind of error, so the tip is the only
                // feedback left on screen.
                findViewById(R.id.load_progressbar0).setVisibility(View.GONE);
                findViewById(R.id.load_progressbar1).setVisibility(View.GONE);
                findViewById(R.id.load_progressbar0).setVisibility(View.GONE);
                findViewById(R.id.load_progressbar1).setVisibility(View.GONE);
                tipLayout.setVisibility(View.VISIBLE);
                // A 404 means the activity no longer exists, so isLoadFail stays false and taps on
                // the load layout will not retry; any other code allows a retry.
                if (responseCode == 404) {
                    tipTextView.setText(R.string.tip_activity_removed);
                } else {
                    isLoadFail = true;
                    tipTextView.setText(R.string.tip_activity_load_fail);
                }
            }

            @Override
            public void onTokenInValide(Object reason) {
                // An invalid token sends the user to the login screen instead of showing an error
                // tip.
                Log.e(TAG, "GET_ACTIONDETAIL_FAIL-----------error = token 失效");
                MyApplication.backToLoginScene(ActionAwardScene.this);
            }
            
        });
    }
   
    private void initDetail(Object result) {
    	
        Log.v(TAG, "action detail" + result.toString());
        // Gson maps the typed fields, while the award image url and the users array are read from
        // the raw JSONObject, so result must be a JSONObject for the casts below.
        Gson gson = new Gson();
    	ActionDetail actionDetail = gson.fromJson(result.toString(), ActionDetail.class);
        // The try only guards the work after parsing; if anything throws before loadLayout is
        // hidden, the exception is only printed and loadLayout is left as it was.
        try {
            actionName = actionDetail.getName();
            long startTime = actionDetail.getAwardStartTime();
            long endTime = actionDetail.getAwardEndTime();
            String awardWay = actionDetail.getAwardWay();
            JSONObject object = (JSONObject) result;
            JSONObject jsonObject = object.optJSONObject("awardImage");
            if (jsonObject != null) {
                picUrl = jsonObject.optString("url");
            }
            String awardName = actionDetail.getAwardText();
            // Joins the label, the award start, the DATE_TO separator and the award end, each time
            // formatted by StringUtils.getActionTime.
            String time = getString(R.string.award_time) +StringUtils.getActionTime(startTime) + getString(R.string.DATE_TO)+ StringUtils.getActionTime(endTime);
            TextView timeText = (TextView) findViewById(R.id.get_award_time);
            timeText.setText(time);

            // A null field leaves its text view with whatever the layout already holds.
            if (awardWay != null) {
                TextView wayTextView = (TextView) findViewById(R.id.get_award_way);
                wayTextView.setText(getString(R.string.award_way)+awardWay);
            }
            if (awardName != null) {
                TextView awardNameTextView = (TextView) findViewById(R.id.award_name);
                awardNameTextView.setText(getString(R.string.action_award) + awardName);
            }

            // Swaps the loading view for the scrollable detail before the ranking and picture are
            // filled in.
            loadLayout.setVisibility(View.GONE);
            findViewById(R.id.scroll_id).setVisibility(View.VISIBLE);
            JSONArray rankJSONArray = object.optJSONArray("users");
        	rankMessag.setRankList(rankJSONArray);
            
        	showRankList();
        	showAwardPic();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void showRankList() {
    	// Appends one inflated row per ranking entry, skipping null entries, and hides the whole
    	// section when no ranking was obtained.
    	if (rankMessag.isGetRankSuc()) {
    		for (int k = 0; k < rankMessag.getRankDetailList().size(); k++) {
                View view = initRankListItem(rankMessag.getRankDetailList().get(k));
                if (view != null) {
                    rankListLayout.addView(view);
                }
            }
    		rankLayout.setVisibility(View.VISIBLE);
    	} else {
    		rankLayout.setVisibility(View.GONE);
    	}
    	
    }
    
    private View initRankListItem(RankDetail rankDetail) {
    	if (rankDetail == null) {
    		return null;
    	}
    	// While building rows, remembers this baby's rank for the share text; if the id appears
    	// more than once, the last match wins.
    	if (rankDetail.getId().equals(babyId)) {
    	    rank = rankDetail.getRank();
    	}
    	View view = inflater.inflate(R.layout.rank_list_item, rankListLayout, false);
    		// The medal image is looked up by name, so rank 3 needs a drawable named rank3.
    		String rankPicName = "rank" + rankDetail.getRank();
    	    ImageView imageView = (ImageView) view.findViewById(R.id.rank_pic);
    		Drawable drawable = MyApplication.getDrawableFromPicName(this, rankPicName);
    		imageView.setImageDrawable(drawable);
    	// Shows nickname and phone together; for example, nickname abc with phone 123 gives
    	// abc(123).
    	String name = rankDetail.getNickname() + "(" + rankDetail.getPhone() + ")";
    	AlwaysMarqueeTextView nameText = (AlwaysMarqueeTextView) view.findViewById(R.id.rank_name);
    	nameText.setText(name);
    	
    	long ups = rankDetail.getUps();
    	AlwaysMarqueeTextView countText = (AlwaysMarqueeTextView) view.findViewById(R.id.praise_count);
    	// The count is turned into a string before setText, so 25 likes shows as 25.
    	countText.setText(""+ups);
    	return view;
    }
    
    private void showAwardPic() {
        BabyApi api = BabyApi.getInstance(ActionAwardScene.this);

        // Passes 0, 0 as the size, the same values that savePicToLocal and savePicForShare later
        // use to build the cache key.
        api.downLoadImage(imageView, 0, 0, picUrl, R.drawable.pic_default_b,
                R.drawable.pic_error_b, new ImageLoader.ImageListener() {

                    @Override
                    public void onSuccess(ImageLoader.ImageContainer response, boolean isImmediate) {
                        // A null bitmap keeps the default picture and leaves isDownSuc false, so
                        // saving and sharing stay refused.
                        if (response.getBitmap() != null) {
                            MyApplication.setImageViewWH(imageView, response.getBitmap().getWidth(),
                                    response.getBitmap().getHeight());
                            imageView.setImageBitmap(response.getBitmap());
                            imageView.setVisibility(View.VISIBLE);
                            thumbLayout.setVisibility(View.GONE);
                            isDownSuc =true;
                        } else {
                            imageView.setImageResource(R.drawable.pic_default_b);
                        }
                    }

                    @Override
                    public void onError(NetroidError error) {
                        // On failure only the thumbnail placeholder is hidden; isDownSuc stays
                        // false.
                        thumbLayout.setVisibility(View.GONE);
                    }

                });
    }

    private void savePicToLocal() {
        if (!isDownSuc) {
            ToastUtils.show(ActionAwardScene.this, getString(R.string.save_pic_fail_down_fail), Toast.LENGTH_LONG);
        } else {
            // Saves into the download folder under a name taken from picUrl; the cache key is
            // built with the same 0, 0 size that was given to downLoadImage.
            SavePicThread savePicThread = new SavePicThread(ActionAwardScene.this,
                    new SavePicThread.SavePicCallback() {
                        @Override
                        public void savePicSuc(int resultCode) {
                            // Each result code picks its own toast: 1020 for saved, 1022 for
                            // failed, 1021 for a picture that already exists; any other code shows
                            // nothing.
                            if (resultCode == Constant.PIC_SAVE_SUC) {
                                ToastUtils.show(ActionAwardScene.this,
                                        getString(R.string.save_pic_suc), Toast.LENGTH_LONG);
                            } else if (resultCode == Constant.PIC_SAVE_FAIL) {
                                ToastUtils.show(ActionAwardScene.this,
                                        getString(R.string.save_pic_fail), Toast.LENGTH_LONG);
                            } else if (resultCode == Constant.PIC_SAVE_RE) {
                                ToastUtils.show(ActionAwardScene.this,
                                        getString(R.string.pic_exist), Toast.LENGTH_LONG);
                            }
                        }
                    }, ImageLoader.getCacheKey(BabyApi.getLoaddownUriFormName(picUrl), 0, 0), PathUtils.getDownLoadPath(),
                    StringUtils.getNameFromUrl(picUrl), true);
            savePicThread.start();
        }
    }
    
    private void savePicForShare() {
        if (isDownSuc && !saveTempPicSuc) {
            // picPath is set before the copy starts, so showShareMenu can pass it on at once
            // without waiting for the thread to finish.
            picPath = PathUtils.getCacheCommonPath()
                    + StringUtils.getCacheNameFromUrl(picUrl);
            SavePicThread savePicThread = new SavePicThread(ActionAwardScene.this,
                    new SavePicThread.SavePicCallback() {
                        @Override
                        public void savePicSuc(int resultCode) {
                            // Marks the copy done for any result code, so a failed copy is not
                            // retried on this screen.
                            saveTempPicSuc = true;
                        }
                    }, ImageLoader.getCacheKey(BabyApi.getLoaddownUriFormName(picUrl), 0, 0), PathUtils.getCacheCommonPath(),
                    StringUtils.getCacheNameFromUrl(picUrl), false);
            savePicThread.start();
        }
    }

    private void sharePic() {
        if (!isDownSuc) {
            ToastUtils.show(ActionAwardScene.this, getString(R.string.share_pic_fail_down_fail), Toast.LENGTH_LONG);
        } else {
            showShareMenu();
        }
        
    }
    
    private void showShareMenu() {
        // Starts the cache copy before the actionName check, so the copy may be made even when the
        // share is then refused.
        savePicForShare();
        
        // An empty actionName means the detail has not loaded yet, so sharing waits with a toast.
        if (TextUtils.isEmpty(actionName)) {
            ToastUtils.show(this, "正在获取获奖详情,请稍后...",
                    Toast.LENGTH_SHORT);
            return;
        }
        
        // Passes the rank found in the list; with no match, the description is built with rank 0.
        UIHelper.showPlatformShareScene(this, 2, picPath,
                PlatformConstants.getShareUrl(aId),
                PlatformConstants.getActionAwardDescribe(actionName, rank),
                "读书郎萌宝秀活动现场");
    }
    private void deleteMessage() {
        AlertDialog.AlertDialogListener listener = new AlertDialog.AlertDialogListener() {

            @Override
            public void onClickButton(AlertDialog dialog, int clickType) {
                if (clickType == 1) {
                    // Hands the deletion to the global message listener with listId, aId, position
                    // and time, then closes this screen.
                    OnGlobalMsgListener.mOnMsgListener.onMsg(listId, aId, position, null, time);
                    backToLastScene();
                }

            }
        };
        AlertDialog alertDialog = new AlertDialog(this, "确定要删除这条信息吗？", "确定",
                "取消", listener);
        alertDialog.show();
    }
    
    private void clickMenu() {
        MessageMutiDialog.DialogCallback callback = new MessageMutiDialog.DialogCallback(){

            @Override
            public void item1() {
                deleteMessage();
            }

            @Override
            public void item2() {
                savePicToLocal();
            }

            @Override
            public void item3() {
                sharePic();
            }

            @Override
            public void item4() {
                
            }

        };
        // isDownSuc is copied when the dialog is built, so a download that finishes while the
        // dialog is open does not change what it received.
        MessageMutiDialog dialog = new MessageMutiDialog(this, R.layout.dialog_message_muti, R.style.mdialog, Constant.ACTION_AWARD_DIALOG, this.position, isDownSuc, callback);
        dialog.show();
    }
    private void backToLastScene() {
        // overridePendingTransition must follow finish so that the slide-right animation replaces
        // the default exit.
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.load_layout:
            if (isLoadFail) {
            // Clearing the flag first makes extra taps during the new request do nothing, so only
            // one retry runs at a time.
            isLoadFail = false;
            findViewById(R.id.load_progressbar0).setVisibility(View.VISIBLE);
            findViewById(R.id.load_progressbar1).setVisibility(View.VISIBLE);
            findViewById(R.id.load_error_pic).setVisibility(View.INVISIBLE);
            getActionDetail();
            }
            break;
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
        switch (keyCode) {
        case KeyEvent.KEYCODE_MENU:
            clickMenu();
            // Returning true consumes the menu key, so it opens only the custom dialog.
            return true;

        default:
            break;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back goes through backToLastScene so it uses the same exit animation as the other exits.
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
