/*
 * Drives an app-update check for an Activity. startCheck fills in missing package and version
 * data, then starts a ReCheckUpdate thread whose listener posts results back through a Handler.
 * When an update is needed, an UpdateTipDialog is shown, or the update starts at once when
 * prompting is off. Accepting installs an already downloaded apk whose MD5 matches, opens the app
 * store, or starts a background or foreground download. The cancelCheck flag stops stale results;
 * releaseUpdate drops the activity and listener, so a new startCheck is needed after it.
 */
package com.dralatro.lee.AppUpdate;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dralatro.lee.dialogs.UpdateTipDialog;
import com.dralatro.lee.download.DownloadService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class CheckHelper implements CheckImpl {

	private ApInfo info;


	private Activity context;
	private UpdateHelper mUpdateImpl;
	private UpdateTipDialog mDialog;
	private Toast toast;

	private ApUpdateInfoBean mUpdateInfo;

	private static final String TAG = "CheckHelper";

	private OnCheckListener onCheckListener;
	private ReCheckUpdate runnable;
	/**
	 * Bound to the looper of the constructing thread; check-thread results are posted here, so
	 * dialog and toast work happens on that thread.
	 */
	Handler mHandler = new Handler();

	/**
	 * Copied into info at each startCheck; 1 means downloads run through DownloadService.
	 */
	private int doBackground = 0;
	/**
	 * Set by release, by a dialog cancel or by the negative button; posted results and the
	 * positive button are ignored while it is true.
	 */
	private boolean cancelCheck = false;

	public CheckHelper() {

	}

	public CheckHelper( ApInfo info) {
		this.info = info;
	}

	@Override
	public void initApUpdateInfo(ApInfo updateInfo) {
		if (updateInfo == null) {
			Log.e(TAG, "info is null or packageName is null");
			throw new NullPointerException();
		}
		this.info = updateInfo;
	}


	/**
	 * Order matters: the package name is resolved before the version lookup, which uses it.
	 * Without a network the check ends at once with ERROR_NET.
	 */
	@Override
	public void startCheck(Activity context) {
		this.context = context;
		if (info == null) {
			info = new ApInfo();
		}
		info.setDoBackground(getDoBackground());
		if (info.getPackageName() == null) {
			info.setDefaultValue(context);
		}
		if (info.getVersionCode() == 0) {
			info.setVersionCode(Utils.getAPKVersion(context, info.getPackageName()));
		}
		if(Utils.getNetWorkStatus(context))
			isNeedUpdate();
		else{
			checkError(BaseCheck.ERROR_NET);
			Log.e(TAG, "net is unconnected");
		}
	}

	@Override
	public void releaseUpdate() {
		releaseUpdate(false);
	}

	/**
	 * Also cancels the running check thread and closes any dialog; onDestroy runs only when info
	 * exists.
	 */
	@Override
	public void releaseUpdate(boolean deleteFile){
		cancelCheck = true;
		if(null!=runnable){
			runnable.setCancel(true);
		}
		if(!Utils.isNull(mDialog) && mDialog.isShowing()){
			mDialog.dismiss();
		}
		if(null!=info){
			onDestroy(deleteFile);
		}
	}

	@Override
	public void setOnCheckListener(com.dralatro.lee.AppUpdate.CheckImpl.OnCheckListener listener) {
		this.onCheckListener = listener;

	}

	/**
	 * haveApk tells whether a downloaded apk is expected on disk. isForce 1 turns the negative
	 * button into exit and blocks back-dismissal. The listener hears CHECK_NEED_UPDATE before the
	 * finishing check, even when no dialog follows.
	 */
	private void showUpdateDialog(final boolean haveApk, final int isForce){

		if(onCheckListener!=null)
			onCheckListener.onCheckFinish(CHECK_NEED_UPDATE);
		if(isFinish()){
			return;
		}
		if(!info.enforceCheck()){
			startUpdate(haveApk);
			return;
		}
		// The dialog is built once per check (isNeedUpdate drops the last one), so it belongs to
		// this check's activity and its buttons keep this check's haveApk and isForce.
		if(null==mDialog){
			String updateMsg = "rb_app_update_update info";
			String updateTitle = "";
			String updateContent = "";
			if(mUpdateInfo!=null){
				updateContent=mUpdateInfo.getContent();
			}
			if(mUpdateInfo!=null){
				updateTitle=mUpdateInfo.getTitle();
			}

			if(mUpdateInfo!=null){
				updateTitle=mUpdateInfo.getVersionName();
			}
			if(null!=updateContent){
				updateMsg = updateContent;
			}

			mDialog = new UpdateTipDialog(context,R.style.rb_app_update_MyDialog);
			mDialog.setAppName(mUpdateInfo.getAppName());
			mDialog.setAppVersionName(mUpdateInfo.getVersionName());
			mDialog.setIconId(context.getApplicationInfo().icon);
			mDialog.setUpdataConent(updateMsg);
			mDialog.setNegativeButton(isForce == 1 ? context.getString(R.string.rb_app_update_exit) : context.getString(R.string.rb_app_update_next),
							new View.OnClickListener() {

								@Override
								public void onClick(View view) {
									cancelCheck = true;
									// For a forced update, declining closes the activity instead
									// of just the dialog.
									if(isForce == 1 && !isFinish()){
										context.finish();
									}else{
										mDialog.dismiss();
										if(onCheckListener!=null)
											onCheckListener.onCheckFinish(CANCEL_UPDATE);
									}
								}
							});
			String str = info.getIsToAppStore() ? context.getString(R.string.rb_app_update_to_app_store) : context.getString(R.string.rb_app_update_sure) ;
			mDialog.setPositiveButton(str, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if(!cancelCheck) {
								startUpdate(haveApk);

								// A forced background download that does not go through the app
								// store closes the activity after a toast and leaves the download
								// to the service.
								if (isForce == 1 && !isFinish()
										&& info.getDoBackground() && !info.getIsToAppStore()) {
									Toast.makeText(context, context.getResources().getString(R.string.rb_app_update_updating), Toast.LENGTH_SHORT).show();
									context.finish();
									return;
								}
							}
							mDialog.dismiss();
						}
					});
			// A forced update (isForce == 1) cannot be dismissed with back; otherwise back declines
			// the update like the negative button.
			mDialog.setCancelable(isForce == 0 ? true : false);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancelCheck = true;
					if(onCheckListener!=null)
						onCheckListener.onCheckFinish(CANCEL_UPDATE);
				}
			});
		}
		mDialog.show();
	}

	/**
	 * A toast appears only for click-triggered checks, and one Toast is reused so repeated errors
	 * replace rather than stack. Every error ends with releaseUpdate, which nulls the context, so
	 * a later error returns early here.
	 */
	protected void checkError(int error) {
		Log.e(TAG, "check Error" + error);
		if(context==null){
			return;
		}
		if(info.getIsClickCheck()){
			String msg = BaseCheck.getMsg(context, error);
			if(null==toast){
				toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
			}else{
				toast.setText(msg);
			}
			toast.show();
		}
		if(onCheckListener != null)
			onCheckListener.onCheckFinish(CHECK_ERROR);
		releaseUpdate();
	}

	/**
	 * Cancels any earlier check and drops its dialog so only the newest thread's results are acted
	 * on.
	 */
	protected void isNeedUpdate(){
		if(null!=runnable){
			runnable.setCancel(true);
			runnable = null;
		}
		mDialog = null;
		resetCheck();
		runnable = new ReCheckUpdate(info.getUrl(), info.getFilePath());
		runnable.setOnCheckListener(listener);
		new Thread(runnable).start();
	}

	private void resetCheck(){
		cancelCheck = false;
	}


	/**
	 * The choice goes in this order: the app store first, even when the activity is finishing.
	 * Next, a matching apk on disk is installed. Otherwise the download runs through
	 * DownloadService when background is set, through a new UpdateHelper on first use, or by
	 * restarting the existing one.
	 */
	protected void startUpdate(boolean apkExist){
		if(info.getIsToAppStore()) {
			context.startActivity(Utils.getIntent(context.getPackageName()));
			if(onCheckListener != null)
				onCheckListener.onCheckFinish(CheckImpl.TO_APP_STORE);
			return;
		}
		if(isFinish()){
			return;
		}
		if(apkExist){
			File apk = new File(info.getFilePath(), info.getFileName());
			if(apk!=null && apk.exists() && apk.isFile() && matchesMd5(apk, info.getMd5())){
				// A forced update closes the activity before the installer is launched.
				if(mUpdateInfo.getIsForce() == 1 && !Utils.isNull(context)){
					context.finish();
				}
				Utils.install(apk, context);
				return;
			}
		}
		if (info.getDoBackground()) {
			DownloadService.startActionReCheck(context, info, info.getPackageName());
		} else if (null == mUpdateImpl){
			mUpdateImpl = new UpdateHelper(context, info, mUpdateInfo.getTitle(), mUpdateInfo.getVersionName(), mUpdateInfo.getIsForce() == 1 ? true:false);
		}else{
			Log.e(TAG, "update info is null");
			mUpdateImpl.restartDownload(context);
		}
	}

	/**
	 * Hashes the file in 8 KB chunks and compares the lowercase hex with the trimmed expected
	 * value, ignoring case. A null or blank expected hash, or any read error, gives false, so the
	 * apk is downloaded again.
	 */
	private boolean matchesMd5(File file, String expected) {
		if (expected == null || expected.trim().length() == 0) {
			return false;
		}
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				digest.update(buffer, 0, n);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest()) {
				// Masking with 0xff keeps bytes positive: byte -1 becomes 255 and prints as ff,
				// always two digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString().equalsIgnoreCase(expected.trim());
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private boolean isFinish() {
		if(context==null||context.isFinishing()){
			return true;
		}
		return false;
	}

	/**
	 * A background download is left running in the service; only a foreground UpdateHelper is
	 * released, with the delete flag passed on.
	 */
	private void onDestroy(boolean delete) {
		if(!info.getDoBackground() && mUpdateImpl != null){
			mUpdateImpl.release(delete);
			mUpdateImpl = null;
		}
		context = null;
		onCheckListener = null;
	}

	/**
	 * The callbacks run on the check thread; each posts to mHandler and drops the result if
	 * cancelCheck became true meanwhile.
	 */
	BaseCheck.CheckListener listener = new BaseCheck.CheckListener() {

		@Override
		public void needUpdate(final Object object) {
			if(!Utils.isNull(mHandler)){
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if(!cancelCheck){
							mUpdateInfo = (ApUpdateInfoBean)object;
							// A missing bean or file URL is treated as no update needed.
							if(!Utils.isNull(info) && !Utils.isNull(mUpdateInfo) && !Utils.isNull(mUpdateInfo.getFile())){
								info.setDownloadUrl(mUpdateInfo.getFile());
								info.setMd5(mUpdateInfo.getMd5());
								showUpdateDialog(false, mUpdateInfo.getIsForce());
							}else{
								checkError(BaseCheck.ERROR_UNNEED);
							}
						}
					}
				});
			}


		}


		// Unlike needUpdate, this takes the file name from the download URL so startUpdate can
		// find the apk on disk, and it shows the dialog even when the URL is null.
		@Override
		public void fileExist(final Object bean) {
			if(!Utils.isNull(mHandler)){
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if(!cancelCheck){
							mUpdateInfo = (ApUpdateInfoBean)bean;
							if(!Utils.isNull(info) &&mUpdateInfo.getFile() != null){
								info.setDownloadUrl(mUpdateInfo.getFile());
								info.setMd5(mUpdateInfo.getMd5());
							}
							String url = mUpdateInfo.getFile();
							if(!Utils.isNull(url)){
								info.setFileName(Utils.getFileNameFromUrl(url, null));
							}
							showUpdateDialog(true, mUpdateInfo.getIsForce());
						}
					}
				});
			}
		}
		

		@Override
		public void onError(final int error) {
			if(!Utils.isNull(mHandler)){
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if(!cancelCheck){
							checkError(error);
						}
					}
				});
			}
		}

	};

	public CheckImpl setDoBackground(int doBackground){
		this.doBackground = doBackground;
		return this;
	}
	public int getDoBackground(){
		return doBackground;
	}
}
