/*
 * Shows the detail page of one activity, identified by the "aId" intent extra: it requests the
 * detail through BabyApi, then fills in the name, description, time range and award text and loads
 * the poster and activity images. Control runs from onCreate to getActionDetail, and on success to
 * initDetail, which reads the nested image, audio and poster URLs and then lets showPosterPic and
 * showActionPic fetch bitmaps asynchronously. Flags set by those callbacks gate later actions:
 * sharing needs the poster to have loaded, and the menu dialog is told whether it did. The horn
 * plays through the single MediaPlayer in mPlayer, with hornAnim as its static animation; onPause
 * stops both.
 */
package cn.dorvemex.android.babyplan.ui.show;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorvemex.android.babyplan.MyApplication;
import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.Util.PathUtils;
import cn.dorvemex.android.babyplan.Util.StringUtils;
import cn.dorvemex.android.babyplan.Util.ToastUtils;
import cn.dorvemex.android.babyplan.bean.ActionDetail;
import cn.dorvemex.android.babyplan.common.AlertDialog;
import cn.dorvemex.android.babyplan.common.Constant;
import cn.dorvemex.android.babyplan.common.AlertDialog.AlertDialogListener;
import cn.dorvemex.android.babyplan.common.MessageMutiDialog;
import cn.dorvemex.android.babyplan.common.MessageMutiDialog.DialogCallback;
import cn.dorvemex.android.babyplan.common.SavePicThread;
import cn.dorvemex.android.babyplan.common.SavePicThread.SavePicCallback;
import cn.dorvemex.android.babyplan.common.UIHelper;
import cn.dorvemex.android.babyplan.listener.OnGlobalMsgListener;
import cn.dorvemex.android.babyplan.platformshare.PlatformConstants;
import cn.dorvemex.android.babyplan.ui.common.view.BActivity;
import cn.dorvemex.android.babyplan.widget.SlidReturnLayout;
import cn.dorvemex.android.babyplan.widget.SlidReturnLayout.SlidReturnCallback;
import cn.dorvemex.android.net.BabyApi;
import cn.dorvemex.android.net.SimpleAPIListener;
import cn.duowan.mobile.netroid.NetroidError;
import cn.duowan.mobile.netroid.toolbox.ImageLoader;
import cn.duowan.mobile.netroid.toolbox.ImageLoader.ImageContainer;
import cn.duowan.mobile.netroid.toolbox.ImageLoader.ImageListener;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class ActionStartScene extends BActivity implements OnClickListener {

	/**
	 * Tag used for every log line of this screen.
	 */
	private static final String TAG = "lqn-ActionStartScene";
	/**
	 * Static, so it is shared by every instance; it is set when playback starts and set back to
	 * null on completion or in stopVoice.
	 */
	public static AnimationDrawable hornAnim = null;

	// 活动id
	private int aId;
	/**
	 * Taken from the parsed detail and later used to build the share description.
	 */
	private String actionName;
	/**
	 * Null until initDetail finds an "image" object; an empty value hides the activity image block
	 * and blocks the big-picture view.
	 */
	private String actionPicUrl;
	private String actionSndUrl;
	private String summary;
	private String posterUrl;

	private ScrollView scrollView;

	private RelativeLayout loadLayout;
	/**
	 * Set only after a non-404 load error, so that a tap on loadLayout can retry the request.
	 */
	private boolean isLoadFail = false;

	private ImageView sndImageView;

	private RelativeLayout posterLayout;
	private RelativeLayout posterThumbLayout;
	private RelativeLayout posterProgressLayout;
	private ImageView posterImageView;

	private RelativeLayout actionLayout;
	private RelativeLayout actionThumbLayout;
	private RelativeLayout actionProgressLayout;
	private ImageView actionImageView;

	/**
	 * Empty until savePicForShare builds the cache path of the poster copy.
	 */
	private String actionPicPath = "";
	private String actionSndPath = "";
	private String posterPath = "";
	/**
	 * These flags become true only in the matching success callbacks and are never set back to
	 * false after onCreate.
	 */
	private boolean isActionPicDownSuc;
	private boolean isSoundDownSuc;
	private boolean isPosterDownSuc;

	// 列表位置
	private int position;
	// 列表的ID
	private int listId;
	// 用于删除
	private long time;

	private MyApplication myApplication;
	private MediaPlayer mPlayer;
	private boolean isPlaying = false;

	/**
	 * Set by the SavePicThread callback, so the poster copy is written at most once per screen.
	 */
	private boolean saveTempPicSuc = false;

	private RelativeLayout tipLayout;
	private TextView tipTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.w(TAG, "--------------------------onCreate");

		myApplication = (MyApplication) getApplication();
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			bar.setTitle(R.string.action_detail);
			bar.setDisplayHomeAsUpEnabled(true);
		}

		setContentView(R.layout.actionstart_scene);

		loadLayout = (RelativeLayout) findViewById(R.id.load_layout);
		loadLayout.setOnClickListener(this);

		sndImageView = (ImageView) findViewById(R.id.horn);
		sndImageView.setOnClickListener(this);

		posterLayout = (RelativeLayout) findViewById(R.id.posterlayout_id);
		posterThumbLayout = (RelativeLayout) findViewById(R.id.posterthumb_layout);
		posterProgressLayout = (RelativeLayout) findViewById(R.id.poster_progressbar_layout);
		posterImageView = (ImageView) findViewById(R.id.poster_pic);
		posterLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!StringUtils.isEmpty(posterUrl)) {
					showBigPic(0);
				}
			}
		});

		actionLayout = (RelativeLayout) findViewById(R.id.actionlayout_id);
		actionThumbLayout = (RelativeLayout) findViewById(R.id.actionthumb_layout);
		actionProgressLayout = (RelativeLayout) findViewById(R.id.action_progressbar_layout);
		actionImageView = (ImageView) findViewById(R.id.action_pic);
		actionLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!StringUtils.isEmpty(actionPicUrl)) {
					showBigPic(1);
				}
			}
		});

		// The returned array is used as width (index 0) and height (index 1) for the poster view;
		// the activity image uses a 480 by 300 base below.
		int[] wh = MyApplication.getWHFromScreen(Constant.SHOWLIST_POSTER_W, Constant.SHOWLIST_POSTER_H, 1.0F);
		LayoutParams params = new LayoutParams(wh[0], wh[1]);
		posterImageView.setLayoutParams(params);

		wh = MyApplication.getWHFromScreen(480, 300, 1.0F);
		LayoutParams params2 = new LayoutParams(wh[0], wh[1]);
		actionImageView.setLayoutParams(params2);

		// A swipe on this layout closes the screen the same way the back button does.
		SlidReturnLayout slidReturnLayout = (SlidReturnLayout) findViewById(R.id.slidreturn_layout);
		slidReturnLayout.setSlidReturn(new SlidReturnCallback() {
			@Override
			public void slidReturn() {
				backToLastScene();
			}
		});

		tipLayout = (RelativeLayout) findViewById(R.id.error_tip_layout);
		tipTextView = (TextView) findViewById(R.id.tip_content);

		Intent intent = getIntent();
		// Both extras default to -1 when absent; that -1 is still sent to the API as the activity
		// id.
		listId = intent.getIntExtra("listId", -1);
		aId = intent.getIntExtra("aId", -1);

		// The horn stays disabled until downSoundSuc enables it.
		sndImageView.setEnabled(false);
		isPosterDownSuc = false;
		isActionPicDownSuc = false;

		// The request is sent last, so every view the callbacks touch is already bound.
		getActionDetail();
	}

	/**
	 * 加载菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_more, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * 菜单点击事件
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home (up) behaves like back, with the same exit animation.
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
		BabyApi api = BabyApi.getInstance(this);
		// On success the result goes to initDetail; on error a tip is shown; an invalid token
		// sends the user back to the login screen.
		api.getActionDetail(aId, new SimpleAPIListener() {

			@Override
			public void onResult(Object result) {
				initDetail(result);
			}

			@Override
			public void onError(Object obj, int errno) {
				Log.e(TAG, "GET_ACTIONDETAIL_FAIL-----------error = " + errno);
				findViewById(R.id.load_progressbar0).setVisibility(View.GONE);
				findViewById(R.id.load_progressbar1).setVisibility(View.GONE);
				tipLayout.setVisibility(View.VISIBLE);
				// A 404 means the activity was removed, so isLoadFail stays false and a tap on
				// loadLayout will not retry; any other code allows a retry.
				if (errno == 404) {
					tipTextView.setText(R.string.tip_activity_removed);
				} else {
					isLoadFail = true;
					tipTextView.setText(R.string.tip_activity_load_fail);
				}
			}

			@Override
			public void onTokenInValide(Object obj) {
				Log.e(TAG, "GET_ACTIONDETAIL_FAIL-----------error = token 失效");
				MyApplication.backToLoginScene(ActionStartScene.this);
			}
		});
	}

	private void initDetail(Object result) {
		// The result is read twice: Gson maps the scalar fields from its text, and the cast below
		// reads the nested URL objects, which assumes result is a JSONObject.
		ActionDetail detail = new Gson().fromJson(result.toString(), ActionDetail.class);

		actionName = detail.getName();
		String contentText = detail.getDescription();
		long sTime = detail.getStartTime();
		long eTime = detail.getEndTime();
		String beginTime = StringUtils.getActionTime(sTime);
		String endTime = StringUtils.getActionTime(eTime);
		JSONObject jsonResult = (JSONObject) result;

		// optJSONObject gives null when the key is missing or is not an object, and then the URL
		// field keeps its earlier value.
		JSONObject object = jsonResult.optJSONObject("image");
		if (object != null) {
			actionPicUrl = object.optString("url");
		}

		object = jsonResult.optJSONObject("audio");
		if (object != null) {
			actionSndUrl = object.optString("url");
			// The horn is enabled once the sound is in the cache.
			actionSndPath = PathUtils.getCacheCommonPath() + StringUtils.getMusicNameFromUrl(actionSndUrl);
			BabyApi.getInstance(this).downLoadShowFile(actionSndUrl, actionSndPath, new SimpleAPIListener() {
				@Override
				public void onResult(Object result) {
					downSoundSuc();
				}
			});
		}

		object = jsonResult.optJSONObject("poster");
		if (object != null) {
			posterUrl = object.optString("url");
		}

		String awardName = detail.getAwardText();

		((TextView) findViewById(R.id.action_name)).setText(actionName);
		((TextView) findViewById(R.id.action_content)).setText(contentText);
		((TextView) findViewById(R.id.action_time)).setText(getString(R.string.action_time) + beginTime + getString(R.string.DATE_TO)
				+ endTime);
		((TextView) findViewById(R.id.action_award)).setText(getString(R.string.action_award) + awardName);

		// Images are requested only after the text fields are filled; the scroll view is shown and
		// the loading layer hidden only on this success path.
		showPosterPic();
		showActionPic();

		findViewById(R.id.scroll_id).setVisibility(View.VISIBLE);

		loadLayout.setVisibility(View.GONE);

	}

	private void showPosterPic() {
		// With no poster URL the whole poster block is hidden, so it takes no space.
		if (StringUtils.isEmpty(posterUrl)) {
			posterLayout.setVisibility(View.GONE);
		} else {
			BabyApi.getInstance(this).downLoadImage(posterImageView, 0, 0, posterUrl, R.drawable.pic_default_b,
					R.drawable.pic_error_b, new ImageListener() {
						@Override
						public void onSuccess(ImageContainer response, boolean isImmediate) {
							// A null bitmap keeps the placeholder and leaves isPosterDownSuc
							// false, so sharing stays refused.
							if (response.getBitmap() != null) {
								// The view is resized to the bitmap's own width and height before
								// the bitmap is shown.
								MyApplication.setImageViewWH(posterImageView, response.getBitmap().getWidth(), response
										.getBitmap().getHeight());
								posterImageView.setImageBitmap(response.getBitmap());
								posterImageView.setVisibility(View.VISIBLE);
								posterThumbLayout.setVisibility(View.GONE);
								isPosterDownSuc = true;
							} else {
								posterImageView.setImageResource(R.drawable.pic_default_b);
							}
						}

						@Override
						public void onError(NetroidError error) {
							// On error only the thumbnail layer is hidden; the flag stays false.
							posterThumbLayout.setVisibility(View.GONE);
						}
					});
		}
	}

	private void showActionPic() {
		// Mirrors showPosterPic for the activity image and sets isActionPicDownSuc.
		if (StringUtils.isEmpty(actionPicUrl)) {
			actionLayout.setVisibility(View.GONE);
		} else {
			BabyApi.getInstance(this).downLoadImage(actionImageView, 0, 0, actionPicUrl, R.drawable.pic_default_b,
					R.drawable.pic_error_b, new ImageListener() {
						@Override
						public void onSuccess(ImageContainer response, boolean isImmediate) {
							// As with the poster, a null bitmap keeps the default image and leaves
							// the flag false.
							if (response.getBitmap() != null) {
								MyApplication.setImageViewWH(actionImageView, response.getBitmap().getWidth(), response.getBitmap()
										.getHeight());
								actionImageView.setImageBitmap(response.getBitmap());
								actionImageView.setVisibility(View.VISIBLE);
								actionThumbLayout.setVisibility(View.GONE);
								isActionPicDownSuc = true;
							} else {
								actionImageView.setImageResource(R.drawable.pic_default_b);
							}
						}

						@Override
						public void onError(NetroidError error) {
							actionThumbLayout.setVisibility(View.GONE);
						}
					});
		}
	}

	/**
	 * Position 0 means the poster and 1 the activity image; a tapped image whose URL is empty
	 * opens nothing.
	 */
	private void showBigPic(int position) {
		if (position == 0 && StringUtils.isEmpty(posterUrl)) {
			return;
		}
		if (position == 1 && StringUtils.isEmpty(actionPicUrl)) {
			return;
		}
		ArrayList<String> urlList = new ArrayList<String>();
		ArrayList<String> thumbUrlList = new ArrayList<String>();
		// The poster always comes first. For example, with both URLs present, a tap on the
		// activity image builds [poster, action] and passes index 1, which points at the tapped
		// image; without a poster it builds [action] and passes index 0.
		switch (position) {
		case 0:
			urlList.add(posterUrl);
			thumbUrlList.add(posterUrl);
			// 如果有活动图片，则加进来
			if (!StringUtils.isEmpty(actionPicUrl)) {
				urlList.add(actionPicUrl);
				thumbUrlList.add(actionPicUrl);
			}
			break;
		case 1:
			if (!StringUtils.isEmpty(posterUrl)) {
				urlList.add(posterUrl);
				thumbUrlList.add(posterUrl);
			}
			urlList.add(actionPicUrl);
			thumbUrlList.add(actionPicUrl);
			position = urlList.size() - 1;
			break;
		default:
			return;
		}
		// The same URLs fill both the full-size list and the thumbnail list.
		UIHelper.showImagePagerScene(this, 1, urlList, position, thumbUrlList);
	}

	/**
	 * Enables the horn and sets isSoundDownSuc, the only place that flag becomes true.
	 */
	private void downSoundSuc() {
		sndImageView.setEnabled(true);
		isSoundDownSuc = true;
	}

	/**
	 * Plays the file at actionSndPath and starts the horn's frame animation.
	 */
	private void playVoice() {
		File file = new File(actionSndPath);

		if (mPlayer != null) {
			mPlayer.release();
		} else {
			mPlayer = new MediaPlayer();
		}
		try {
			mPlayer.setDataSource(file.getAbsolutePath());
			mPlayer.prepare();
			mPlayer.start();
			// On completion the player is released and set to null, so the next tap builds a fresh
			// one, and the horn returns to its still image.
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					mPlayer.release();
					mPlayer = null;
					if (hornAnim != null) {
						hornAnim.stop();
						hornAnim = null;
					}
					sndImageView.setBackgroundResource(MyApplication.getPicId(ActionStartScene.this,"item_horn_p4"));
				}
			});

			// The cast assumes the horn's current background is an AnimationDrawable.
			hornAnim = (AnimationDrawable) sndImageView.getBackground();
			hornAnim.start();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs even when nothing is playing: each release checks for null first, and the horn
	 * background is reset either way.
	 */
	private void stopVoice() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
		if (hornAnim != null) {
			hornAnim.stop();
			hornAnim = null;
		}
		// MyApplication.getPicId looks up the drawable id by its resource name.
		sndImageView.setBackgroundResource(MyApplication.getPicId(ActionStartScene.this,"item_horn_p4"));
	}

	// 保存到临时缓存中
	private void savePicForShare() {
		// Copies the poster only after it has loaded and only if no copy has been saved yet.
		if (isPosterDownSuc) {
			if (!saveTempPicSuc) {
				posterPath = PathUtils.getCacheCommonPath() + StringUtils.getCacheNameFromUrl(posterUrl);
				// The thread finds the cached bitmap by the ImageLoader key for the poster URI at
				// size 0 by 0, the same size used for the download, and writes it under the cache
				// path with a name derived from the URL.
				SavePicThread mSavePicThread = new SavePicThread(ActionStartScene.this, new SavePicCallback() {
					@Override
					public void savePicSuc(int resultCode) {
						saveTempPicSuc = true;
					}

				}, ImageLoader.getCacheKey(BabyApi.getLoaddownUriFormName(posterUrl), 0, 0),
						PathUtils.getCacheCommonPath(), StringUtils.getCacheNameFromUrl(posterUrl), false);
				mSavePicThread.start();
			}
		}
	}

	private void sharePic() {
		// Without a loaded poster, sharing is refused with a long toast.
		if (!isPosterDownSuc) {
			ToastUtils.show(this, getString(R.string.share_pic_fail_down_fail), Toast.LENGTH_LONG);
		} else {
			showShareMenu();
		}
	}

	private void showShareMenu() {
		// The save runs on its own thread, and posterPath is set before that thread starts, so the
		// path passed below is already filled.
		savePicForShare();
		UIHelper.showPlatformShareScene(this, 2, posterPath, PlatformConstants.getShareUrl(aId),
				PlatformConstants.getActionStartDescribe(actionName), "星星宝贝秀活动现场");
	}

	private void deleteMessage() {
		// Button id 1 is the confirm button; any other button only closes the dialog.
		AlertDialog aDialog = new AlertDialog(this, "确定要删除这条信息吗？", "确定", "取消", new AlertDialogListener() {
			@Override
			public void onClickButton(AlertDialog dialog, int buttonId) {
				if (buttonId == 1) {
					// The global listener receives listId, aId, position and time so it can remove
					// the entry, and then this screen closes.
					OnGlobalMsgListener.mOnMsgListener.onMsg(listId, aId, position, null, time);
					backToLastScene();
				}
			}
		});
		aDialog.show();
	}

	private void clickMenu() {
		// 菜单操作：删除、分享
		MessageMutiDialog dialog = new MessageMutiDialog(this, R.layout.dialog_message_muti, R.style.mdialog, Constant.ACTION_START_DIALOG, position,
				isPosterDownSuc, new DialogCallback() {

					@Override
					public void item1() {
						deleteMessage();
					}

					@Override
					public void item2() {

					}

					@Override
					public void item3() {
						// 分享
						sharePic();
					}

					@Override
					public void item4() {

					}
				});
		dialog.show();
	}

	private void backToLastScene() {
		// finish is followed by overridePendingTransition so the exit slides out to the right.
		this.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.load_layout:
			// Retries only after a non-404 failure: the progress bars are shown again and the
			// error picture hidden before the request is sent again.
			if (isLoadFail) {
				isLoadFail = true;
				findViewById(R.id.load_progressbar0).setVisibility(View.VISIBLE);
				findViewById(R.id.load_progressbar1).setVisibility(View.VISIBLE);
				findViewById(R.id.load_error_pic).setVisibility(View.INVISIBLE);
				getActionDetail();
			}
			break;
		case R.id.horn:
			// 点解播放声音
			if (isSoundDownSuc) {
				// A tap toggles playback: stop while playing, otherwise start again from the
				// beginning.
				if (mPlayer != null && mPlayer.isPlaying()) {
					stopVoice();
				} else {
					playVoice();
				}
			}
			break;
		case R.id.returnBtn:
			// 返回按钮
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
		// The hardware menu key opens the same menu dialog and consumes the event.
		case KeyEvent.KEYCODE_MENU:
			clickMenu();
			return true;
		default:
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public void onBackPressed() {
		// Back uses backToLastScene, so it gets the same slide-out animation.
		backToLastScene();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.w(TAG, "-----------------------onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the foreground stops the sound and resets the horn animation.
		stopVoice();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.w(TAG, "-----------------------onDestroy");
		// Releases the player if one is still held.
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}
}
