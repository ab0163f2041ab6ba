/*
 * Shows one recorded sound message with its text, the avatar of the user's regarded baby and a
 * date title, and lets the user play, pause and seek it. onCreate reads the message fields from
 * the launching Intent. init then loads the avatar, and prepareSound either prepares a cached file
 * under the common cache path or downloads the file there and prepares it afterwards. Two fields
 * track progress: soundState decides what a tap on the play checkbox does, while downSoundState
 * gates seeking and sharing and becomes 1010 only after a successful prepare. A Timer polls the
 * player every 100 ms to move the seek bar and elapsed-time text, and it is stopped on pause,
 * completion and user drags.
 */
package cn.dorvemex.android.babyplan.ui.show;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorvemex.android.babyplan.MyApplication;
import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.Util.FileUtils;
import cn.dorvemex.android.babyplan.Util.PathUtils;
import cn.dorvemex.android.babyplan.Util.StringUtils;
import cn.dorvemex.android.babyplan.Util.ToastUtils;
import cn.dorvemex.android.babyplan.bean.UserInfo;
import cn.dorvemex.android.babyplan.common.AlertDialog;
import cn.dorvemex.android.babyplan.common.Constant;
import cn.dorvemex.android.babyplan.common.MessageMutiDialog;
import cn.dorvemex.android.babyplan.common.Ringtone;
import cn.dorvemex.android.babyplan.common.UIHelper;
import cn.dorvemex.android.babyplan.listener.OnGlobalMsgListener;
import cn.dorvemex.android.babyplan.platformshare.PlatformConstants;
import cn.dorvemex.android.babyplan.ui.common.view.BActivity;
import cn.dorvemex.android.babyplan.widget.MySeekBar;
import cn.dorvemex.android.babyplan.widget.SlidReturnLayout;
import cn.dorvemex.android.net.BabyApi;
import cn.dorvemex.android.net.SimpleAPIListener;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.stat.StatService;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

public class SoundDetail extends BActivity implements
		View.OnClickListener{

	private String TAG = "lqn-" + SoundDetail.class.getSimpleName();

	/**
	 * Values for soundState; the SoundState annotation below lets lint check that only these
	 * values are assigned to the field marked with it.
	 */
	private final static int SOUND_STATE_INIT = 0;
	private final static int SOUND_STATE_DOWNLOADING = 1;
	private final static int SOUND_STATE_DOWNLOADED = 2;
	private final static int SOUND_STATE_FAIL = 3;
	private final static int SOUND_STATE_PLAYING = 4;
	private final static int SOUND_STATE_PAUSE = 5;
	
	
	@IntDef({SOUND_STATE_INIT, SOUND_STATE_DOWNLOADING, SOUND_STATE_DOWNLOADED, SOUND_STATE_FAIL, 
		SOUND_STATE_PLAYING, SOUND_STATE_PAUSE})
	@Retention(RetentionPolicy.SOURCE)
	@interface SoundState{}
	
	
	private Context context;
	private MyApplication myApplication;
	
	private TextView contentView;
	private ImageView avatarView;

	private CheckBox playCheckBox;
	private TextView timeCountView;
	private TextView timeSumView;
	
	private String soundUrl;
	private String avatarUrl;
	private long time;
	private String txt;
	private MySeekBar playSeekBar;

	/**
	 * Kept apart from soundState: 1009 at start, 1010 once prepareToPlay succeeds, 1011 after a
	 * download or prepare failure; the seek bar handlers and sharing act only at 1010.
	 */
	private int downSoundState;
	/**
	 * Position in ms picked by dragging the seek bar; it is applied to the player only when the
	 * drag ends.
	 */
	private int playTime;
	private int aId;
	private int listId;
	private int position;
	private int uId;
	private int joinNumber;
	private boolean isPlaying;

	private MediaPlayer mPlayer;
	/**
	 * True while the user's finger is on the seek bar, so the timer's updates don't move the thumb
	 * under the finger.
	 */
	private boolean isChanging;
	private Timer mTimer;

	private
	@SoundState int soundState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.w(TAG, "--------------------------onCreate");
		Properties prop = new Properties();
		prop.setProperty("SoundDetail", "SoundDetail");
		StatService.trackCustomKVEvent(this, "showSoundDetail", prop);
		
		context = this;
		myApplication = (MyApplication) getApplication();
		
		setContentView(R.layout.sound_message_detail);
		
		contentView = (TextView) findViewById(R.id.txt);
		avatarView = (ImageView) findViewById(R.id.pic);
		playCheckBox = (CheckBox) findViewById(R.id.horn_play);
		playSeekBar = (MySeekBar) findViewById(R.id.sound_seekbar);
		timeSumView = (TextView) findViewById(R.id.time_sum);
		timeCountView = (TextView) findViewById(R.id.time_count);

		playCheckBox.setOnClickListener(this);
		playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Seeking is applied only once a prepared source exists; playback then starts from
				// the drop point and the progress timer restarts.
				if (mPlayer != null && downSoundState == Constant.SOUND_DOWN_SUC) {
					mPlayer.seekTo(playTime);
					mPlayer.start();
					soundState = SOUND_STATE_PLAYING;
					mPlayer.setOnCompletionListener(new MyOnCompletionListener());
					playCheckBox.setChecked(true);
					startTimer();
				}
				isChanging = false;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				isChanging = true;
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags count, because the timer's own setProgress calls arrive with
				// fromUser false. The timer is closed so its 100 ms updates don't pull the thumb
				// back, and the elapsed text follows the thumb.
				if (fromUser && mPlayer != null && downSoundState == Constant.SOUND_DOWN_SUC) {
					closeTimer();
					playTime = progress;
					setCountTime(playTime);
				}
			}
		});
		SlidReturnLayout slidLayout = (SlidReturnLayout) findViewById(R.id.slidreturn_layout);
		slidLayout.setSlidReturn(new SlidReturnLayout.SlidReturnCallback() {
			@Override
			public void slidReturn() {
				backToLastScene();
			}
		});
		
		// Missing int extras default to -1 and a missing time defaults to 0.
		Intent intent = getIntent();
		joinNumber = intent.getIntExtra("joinNumber", -1);
		aId = intent.getIntExtra("aId", -1);
		uId = intent.getIntExtra("uId", -1);
		listId = intent.getIntExtra("listId", -1);
		position = intent.getIntExtra("position", -1);
		time = intent.getLongExtra("time", 0);
		txt = intent.getStringExtra("txt");
		contentView.setText(txt);
		// Entries 1 and 2 of the returned array become the month and day of the title, e.g. an
		// array [y, 3, 8] gives 3月8日.
		int[] dateFields = StringUtils.getDateFromTime(time);
		String date = dateFields[1] + "月" + dateFields[2] + "日";

		//更新声音Url
		soundUrl = intent.getStringExtra("soundUrl");
		avatarUrl = UserInfo.getUserInfo(this).getRegardBaby().getAvatar();
		ActionBar toolbar = getSupportActionBar();
		if (toolbar != null) {
			toolbar.setTitle(date);
			toolbar.setDisplayHomeAsUpEnabled(true);
		}

		isPlaying = false;
		// Starts at the not-yet-prepared value and locks the seek bar with setNoPull until
		// prepareToPlay unlocks it.
		downSoundState = Constant.SOUND_DOWN_ING;
		playSeekBar.setNoPull(true);
		// Created up front so prepareToPlay can reuse it; prepareToPlay also recreates it if it is
		// ever null.
		mPlayer = new MediaPlayer();
		mPlayer.setOnCompletionListener(new MyOnCompletionListener());
		soundState = SOUND_STATE_INIT;

		init(soundUrl);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen pauses playback and stops the timer; nothing resumes it on return, so
		// the user presses play again.
		pausePlayingSound();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	/**
	 * 右上角的点击菜单
	 * @param menu
	 * @return
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_more, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * 菜单项点击
	 * @param item
	 * @return
     */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar home arrow and the more item use the same exits as the slide gesture and the
		// menu key.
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

	private void init(String url){
		//加载头像
		ImageLoader.getInstance().displayImage(UserInfo.getUserInfo(this).getRegardBaby().getAvatar(), avatarView, myApplication.avatarOptions);
		
		//预加载音乐文件,若无则下载
		prepareSound(url);
	}

	/**
	 * 加载音乐文件
	 * @param url
	 */
	private void prepareSound(String url){
		//根据url命名文件
		String soundPath = getSoundPath(url);
		// The local name comes from the url, so the same url always maps to the same cache file,
		// and a sound downloaded earlier is reused without the network.
		if (prepareToPlay(soundPath)) {
			soundState = SOUND_STATE_DOWNLOADED;
		} else {
			//下载音乐
			downloadSound(soundPath);
		}
	}


	/**
	 * soundUrl要保证每次都一样,才能配合本地判断是否存在
	 * soundUrl null可能导致空指针
	 */
	private void downloadSound(final String soundPath) {
		// Set before the request so that a tap on play during the download shows a wait toast
		// instead of loading again.
		soundState = SOUND_STATE_DOWNLOADING;
		BabyApi.getInstance(this).downLoadShowFile(soundUrl, soundPath, new SimpleAPIListener() {
			@Override
			public void onResult(Object result) {
				// On success the file is prepared at once but not started; the user's next tap
				// hits the DOWNLOADED branch and plays it. A file that fails to prepare has been
				// deleted, so the state is FAIL and the next tap downloads it again.
				soundState = prepareToPlay(soundPath) ? SOUND_STATE_DOWNLOADED : SOUND_STATE_FAIL;
				ToastUtils.show(context, SoundDetail.this.getString(soundState == SOUND_STATE_DOWNLOADED
						? R.string.sound_download_success : R.string.down_sound_fail), Toast.LENGTH_SHORT);
			}

			@Override
			public void onError(Object error, int errno) {
				soundState = SOUND_STATE_FAIL;
				// errno 7009 leaves for the login scene with no toast; for other errors, the error
				// object's text is compared with the no-space string to pick the message.
				if(errno == Constant.TOKEN_ERROR_FLAG){
					MyApplication.backToLoginScene(SoundDetail.this);
					return;
				}
				if (error.toString().equals(getString(R.string.NoEnoughSpace))) {
					ToastUtils.show(SoundDetail.this, R.string.NoEnoughSpace, Toast.LENGTH_LONG);
				} else {
					ToastUtils.show(SoundDetail.this, R.string.down_sound_fail, Toast.LENGTH_LONG);
				}
				// soundState stays at SOUND_STATE_FAIL, so the next tap on play retries
				// prepareSound.
				downSoundState = Constant.SOUND_DOWN_FAIL;
			}
		});
	}

	/**
	 * 只准备音乐文件,设置播放状态
	 * @param soundPath
	 */
	private boolean prepareToPlay(String soundPath){
		// Returns false with no other effect when the file is missing, and true only when
		// setDataSource and the synchronous prepare both succeed.
		boolean prepared = false;
		File file = new File(soundPath);
		if(!file.exists()) {
			Log.e(TAG, "sound dose not exist at path=" + soundPath);
			return prepared;
		}
		if(mPlayer == null) {
			mPlayer = new MediaPlayer();
			mPlayer.setOnCompletionListener(new MyOnCompletionListener());
		}
		// reset puts the player back into the idle state that setDataSource needs, also when a
		// previous source was loaded.
		mPlayer.reset();
			
		try {
			mPlayer.setDataSource(file.getAbsolutePath());
			mPlayer.prepare();
			// The duration in ms sets both the total-time text and the seek bar maximum, so
			// progress values map one to one onto player positions.
			int duration = mPlayer.getDuration();
			String minute = StringUtils.timeToMinute(duration);
			timeSumView.setText(minute);
			playSeekBar.setMax(mPlayer.getDuration());
			downSoundState = Constant.SOUND_DOWN_SUC;
			playSeekBar.setNoPull(false);

			prepared = true;
		} catch (Exception e) {
			e.printStackTrace();
			FileUtils.deleteFileWithPath(this, soundPath, true);
			downSoundState = Constant.SOUND_DOWN_FAIL;
		}

		return prepared;
	}


	/**
	 * 继续播放
	 */
	private void resumePlayingSound(){
		// Also serves the first play after preparing, since start works from the prepared state as
		// well as from paused.
		if (mPlayer != null && !mPlayer.isPlaying()) {
			startTimer();
			mPlayer.start();

			soundState = SOUND_STATE_PLAYING;
		}
	}

	/**
	 * 暂停播放
	 */
	private void pausePlayingSound(){
		// Acts only while playing, so the call from onPause leaves soundState unchanged when
		// nothing is playing.
		if (mPlayer != null && mPlayer.isPlaying()) {
			closeTimer();
			mPlayer.pause();

			soundState = SOUND_STATE_PAUSE;
		}
	}


	/**
	 * 定时刷新进度条
	 */
	private void startTimer() {
		// The previous timer is cancelled first so only one polling task runs; each tick posts to
		// the UI thread because TimerTask runs on the Timer's background thread.
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				SoundDetail.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!isChanging) {
							playSeekBar.setProgress(mPlayer.getCurrentPosition());
							setCountTime(mPlayer.getCurrentPosition());
						}
					}
				});
			}
		}, 0, 100);

	}

	/**
	 * Nulling the field lets startTimer and closeTimer be called repeatedly and in any order.
	 */
	private void closeTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * 设置播放的进度
	 * @param time
     */
	private void setCountTime(int time){
		String minute = StringUtils.timeToMinute(time);
		timeCountView.setText(minute);
	}

	/**
	 * 播放声音
	 * @param view
	 */
	private void clickPlay(View view) {
		CheckBox btn = (CheckBox) view;

		switch (view.getId()) {
			case R.id.horn_play:


				// The tap has already toggled the checkbox, so branches that don't start playback
				// uncheck it again. INIT and FAIL retry loading; PAUSE and DOWNLOADED both start
				// playback.
				switch (soundState) {
					case SOUND_STATE_INIT:
					case SOUND_STATE_FAIL:
						prepareSound(soundUrl);
						//设置播放状态
						btn.setChecked(false);
						break;
					case SOUND_STATE_PLAYING:
						pausePlayingSound();
						break;
					case SOUND_STATE_PAUSE:
					case SOUND_STATE_DOWNLOADED:
						resumePlayingSound();
						break;
					case SOUND_STATE_DOWNLOADING:
						ToastUtils.show(context, getString(R.string.downing_sound_wait), Toast.LENGTH_SHORT);
						btn.setChecked(false);
						break;
					default:
						break;
				}
				
				break;
		}
	}

	private void stopVoice() {
		if (mPlayer != null) {
			mPlayer.pause();
			isPlaying = false;
		}
		closeTimer();
		playCheckBox.setChecked(false);
	}
	
	private void saveSoundToLocal(String url) {
		// The copy keeps the url-derived name in the download path; the result code picks the
		// toast, and 1007 also starts loading the sound again.
		String soundPath = getSoundPath(url);
		String name = StringUtils.getMusicNameFromUrl(url);
		//复制文件到公共空间
		int result =
				FileUtils.copyFile(this, soundPath, PathUtils.getDownLoadPath(), name, true, false);
		switch (result) {
			case Constant.FILE_SAVE_SUC:
				ToastUtils.show(context, getString(R.string.save_sound_success), Toast.LENGTH_SHORT);
				break;
			case Constant.FILE_SAVE_RE:
				ToastUtils.show(context, getString(R.string.sound_exist), Toast.LENGTH_SHORT);
				break;
			case Constant.FILE_SAVE_FAIL:
				ToastUtils.show(context, getString(R.string.save_sound_fail), Toast.LENGTH_SHORT);
				break;
			case Constant.FILE_NO_CACHE:
				ToastUtils.show(context, getString(R.string.save_fail_not_download), Toast.LENGTH_SHORT);
				prepareSound(url);
				break;
			default:
				break;
		}
	}

	private void sharePic(){

		// Sharing needs a successfully prepared sound, checked through downSoundState rather than
		// only through the file existing.
		if(downSoundState != Constant.SOUND_DOWN_SUC){
			ToastUtils.show(this, getString(R.string.share_sound_fail_down_fail), Toast.LENGTH_LONG);
		}else {
			showShareMenu();
		}
		
	}
	
	private void showShareMenu(){
		UserInfo.getUserInfo(this).getRegardBaby().getAvatar();
		Log.d(TAG, "share url=" + PlatformConstants.getShareUrl(aId, uId));
		// The shared link is built from aId and uId and the description from joinNumber; the image
		// argument is null.
		UIHelper.showPlatformShareScene(this, 2, 
				null, PlatformConstants.getShareUrl(aId, uId), PlatformConstants.getActionJoinDescribe(joinNumber), "小树苗萌宝秀活动现场");
		
	}

	private void setRingtone(String url) {
		String soundPath = getSoundPath(url);
		File file = new File(soundPath);
		// As with saving, a missing cache file shows a toast and starts loading the sound again.
		if(!file.exists()){
			ToastUtils.show(context, getString(R.string.save_fail_not_download), Toast.LENGTH_SHORT);
			prepareSound(url);
		}else{
			Ringtone ringtone = new Ringtone(this);
			boolean isSucceed = ringtone.setVoice(soundPath, Ringtone.RINGTONE);
			if(isSucceed){
				ToastUtils.show(this, getString(R.string.set_ringtone_suc), Toast.LENGTH_LONG);
			}else{
				ToastUtils.show(this, getString(R.string.set_ringtone_fail), Toast.LENGTH_LONG);
			}
		}
	}

	private void deleteMessage() {
		AlertDialog mAlertDialog =
				new AlertDialog(SoundDetail.this,
						"确定要删除这条信息吗？", "确定", "取消",
						new AlertDialog.AlertDialogListener() {
							@Override
							public void onClickButton(AlertDialog alert, int which) {
								switch (which) {
									// Only button 1 acts: the global listener gets listId and
									// position with null extras, then the screen closes.
									case 1:
										// 删除该信息并返回
										OnGlobalMsgListener.mOnMsgListener.onMsg(listId, position,
												position, null, null);
										backToLastScene();
										break;
									default:
										break;
								}
							}
						});
		mAlertDialog.show();
		
	}
	
	private String getSoundPath(String url){
		// The cache folder plus the url-derived music name, shared by preparing, downloading,
		// saving and ringtone setting.
		return PathUtils.getCacheCommonPath() + StringUtils.getMusicNameFromUrl(url);
	}

	/**
	 * 设置菜单
	 */
	private void clickMenu() {
		// The four callbacks lead to delete, save, share and set ringtone; save and ringtone both
		// work on the cached file for soundUrl.
		MessageMutiDialog dialog = new MessageMutiDialog(this, R.layout.dialog_message_muti,
				R.style.mdialog, Constant.SOUND_DETAIL_DIALOG, position, true, new MessageMutiDialog.DialogCallback() {
			@Override
			public void item1() {
				deleteMessage();
			}

			@Override
			public void item2() {
				saveSoundToLocal(soundUrl);
			}

			@Override
			public void item3() {
				sharePic();
			}

			@Override
			public void item4() {
				setRingtone(soundUrl);
			}

		});
		dialog.show();

	}

	/**
	 * 返回上一界面
	 */
	private void backToLastScene() {
		this.finish();
		// The transition is overridden right after finish so the closing screen uses the
		// push-right animations.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * listener
	 * @param view
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.returnBtn:
				backToLastScene();
				break;
			case R.id.horn_play:
				clickPlay(view);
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
		boolean handled;
		switch (keyCode) {
			// The hardware menu key opens the same dialog and consumes the event; other keys get
			// the default handling.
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

	@Override
	public void onBackPressed() {
		// Back uses the same exit as the toolbar, so the slide animation is applied.
		backToLastScene();
	}

	/**
	 * Also set again on every seek release. It stops polling, resets the bar and elapsed text to
	 * 0, and sets soundState to DOWNLOADED, so the next tap plays again.
	 */
	private class MyOnCompletionListener implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {
			closeTimer();
			playCheckBox.setChecked(false);
			playSeekBar.setProgress(0);
			setCountTime(0);
			soundState = SOUND_STATE_DOWNLOADED;
		}
	}

}
