/*
 * Base for a background update check: run performs one HTTP GET of the configured URL and shuts
 * the client down. Unless the check was cancelled, it hands the response text to the subclass's
 * doCheck, which reports through a CheckListener. Cancelling also drops the listener so late
 * results go nowhere, and getMsg turns the error codes into user-facing strings.
 */
package com.dralatro.lee.AppUpdate;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public abstract class BaseCheck implements Runnable {
	private DefaultHttpClient httpClient = new DefaultHttpClient();
	private String url, filePath, fileName;

	private CheckListener listener;
	/**
	 * Volatile because CheckHelper sets it from its own thread while the check thread reads it in
	 * run.
	 */
	private volatile boolean cancel = false;

	/**
	 * ERROR_UNFOUND and ERROR_IS_LASTEST reuse the HTTP status numbers 404 and 304; the others are
	 * small local codes.
	 */
	public static final int ERROR_UNFOUND = 404,
							ERROR_DEVICE_UNFOUND = 2,
							ERROR_UNNEED = 3,
							ERROR_IS_LASTEST = 304,
							ERROR_NET = 4;

	public interface CheckListener{
		void needUpdate(Object bean);
		void fileExist(Object bean);
		void onError(int error);
	}

	public BaseCheck(String url, String filePath, String fileName) {
		this.url = url;
		this.filePath = filePath;
		this.fileName = fileName;
	}

	public BaseCheck(String url, String filePath){
		this(url, filePath, "");
	}

	/**
	 * The connection manager is shut down in finally even if the request fails, so this client
	 * serves one request; doCheck may then receive null.
	 */
	@Override
	public void run() {
		HttpGet httpGet = new HttpGet(url);
		String getInfo;
		try {
			getInfo = doGet(httpClient, httpGet);
		} finally{
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		if(!isCancel()){
			doCheck(getInfo);
		}
	}

	abstract public void doCheck(String getInfo);

	/**
	 * Returns the body for 200, the literal text "404" or "304" for those statuses, and null for
	 * any other status or any exception.
	 */
	private String doGet(DefaultHttpClient httpClient, HttpGet httpGet) {
		String str = null;
		try {
			HttpResponse response = httpClient.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == 200) {
				str = EntityUtils.toString(response.getEntity(), "UTF-8");
			}else if(response.getStatusLine().getStatusCode() == 404){
				str = "404";
			}else if(response.getStatusLine().getStatusCode() == 304){
				str = "304";
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (HttpHostConnectException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
		// After a cancel, getListener returns null, so subclasses have to check it before
		// reporting.
		if(cancel){
			this.listener = null;
		}
	}

	public boolean isCancel() {
		return cancel;
	}

	public String getFilePath() {
		return filePath;
	}

	public CheckListener getListener() {
		return listener;
	}

	public void setOnCheckListener(CheckListener listener){
		this.listener = listener;
	}

	/**
	 * A code with no case yields the plain text "error".
	 */
	public static String getMsg(Context context, int error){
		String msg = "error";
		switch(error){
		case ERROR_DEVICE_UNFOUND:
			msg = context.getResources().getString(R.string.rb_app_update_check_error_device_unFound);
			break;
		case ERROR_UNNEED:
			msg = context.getResources().getString(R.string.rb_app_update_check_error_unNeed);
			break;
		case ERROR_UNFOUND:
			msg = context.getResources().getString(R.string.rb_app_update_check_error_unFound);
			break;
		case ERROR_IS_LASTEST:
			msg = context.getResources().getString(R.string.rb_app_update_check_error_isLasted);
			break;
		case ERROR_NET:
			msg = context.getResources().getString(R.string.rb_app_update_check_error_net);
			break;

		}
		return msg;
	}

	public String getFileName(){
		return fileName;
	}

}
