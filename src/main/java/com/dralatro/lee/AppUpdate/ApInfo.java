/*
 * Holds the settings of one update check: the app's package and version, where the downloaded apk
 * goes, the download URL and its MD5, and flags for background download, prompting,
 * click-triggered checks and app-store redirection. Most setters return this so calls chain. The
 * package name drives the default save path. The check URL is built lazily from package, version
 * and device model unless one was set. The object travels between components as a Parcelable.
 */
package com.dralatro.lee.AppUpdate;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ApInfo implements Parcelable {

	private String packageName;
	private int versionCode;
	private String filePath;
	private String fileName;
	private String downloadUrl;
	private String md5;
	/**
	 * deleteLast and doBackground are int flags read as booleans: only the value 1 counts as true.
	 */
	private int deleteLast = 1;
	private int doBackground = 0;
	private boolean enforceCheck = true;
	private String url;
	private String keyString;
	private boolean isClickCheck = false;
	private boolean isToAppStore = false;

	private String device;

	private String TAG = "ApInfo";

	public ApInfo() {

	}

	public String getPackageName() {
		return packageName;
	}


	/**
	 * Setting the package also resets filePath to the default for that package, so a custom path
	 * must be set after this call, not before.
	 */
	public ApInfo setPackageName(String packageName) {
		this.packageName = packageName;
		this.setDefaultPath();
		return this;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public ApInfo setVersionCode(int versionCode) {
		this.versionCode = versionCode;
		return this;
	}
	public ApInfo setDevice(String device) {
		this.device = device;
		return this;
	}

	/**
	 * CheckHelper calls this when no package name was given, filling package and version from the
	 * running application.
	 */
	public void setDefaultValue(Context context) {
		this.setPackageName(context.getApplicationInfo().packageName);
		this.setVersionCode(Utils.getAPKVersion(context));
	}

	/**
	 * Example: for package com.example.app the path is <external
	 * storage>/Android/data/com.example.app/ApUpdate/, ending in a slash.
	 */
	private void setDefaultPath() {
		this.setFilePath(Environment.getExternalStorageDirectory() + "/Android/data/"
				+ this.getPackageName() + "/ApUpdate/");
	}

	public String getFilePath() {
		return filePath;
	}

	public ApInfo setFilePath(String filePath) {
		this.filePath = filePath;
		return this;
	}

	@Override
	public String toString() {
		return ",packagename=" + this.getPackageName() + ",versionCode="
				+ versionCode;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must match the Parcel constructor exactly. enforceCheck, keyString,
	 * isClickCheck and isToAppStore are not written, so a copy rebuilt from a parcel has their
	 * field defaults.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(packageName);
		parcel.writeInt(versionCode);
		parcel.writeString(filePath);
		parcel.writeString(fileName);
		parcel.writeString(downloadUrl);
		parcel.writeString(md5);
		parcel.writeInt(deleteLast);
		parcel.writeInt(doBackground);
		parcel.writeString(url);
		parcel.writeString(device);
	}

	public ApInfo(Parcel in) {
		packageName = in.readString();
		versionCode = in.readInt();
		filePath = in.readString();
		fileName = in.readString();
		downloadUrl = in.readString();
		md5 = in.readString();
		deleteLast = in.readInt();
		doBackground = in.readInt();
		url = in.readString();
		device = in.readString();
	}

	public static final Parcelable.Creator<ApInfo> CREATOR = new Parcelable.Creator<ApInfo>() {
		@Override
		public ApInfo[] newArray(int size) {
			return new ApInfo[size];
		}

		@Override
		public ApInfo createFromParcel(Parcel in) {
			return new ApInfo(in);
		}
	};


	public boolean isDeleteLast(){
		return deleteLast==1;
	}
	public void setDeleteLast(int deleteLast){
		this.deleteLast = deleteLast;
	}

	public boolean getDoBackground() {
		return doBackground == 1;
	}

	public ApInfo setDoBackground(int doBackground) {
		this.doBackground = doBackground;
		return this;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String url) {
		this.downloadUrl = url;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}
	public String getFileName() {
		return fileName;
	}
	public ApInfo setFileName(String fileName) {
		this.fileName = fileName;
		return this;
	}

	public boolean enforceCheck() {
		return enforceCheck;
	}
	public ApInfo setEnforceCheck(boolean enforceCheck) {
		this.enforceCheck = enforceCheck;
		return this;
	}
	/**
	 * Builds the URL on the first call when Utils.isNullValue says none is set, and caches it.
	 * Later changes to package, version or device do not alter it until setUrl is called.
	 */
	public String getUrl() {
		if(Utils.isNullValue(url)){
			this.url = buildApUpdateUrl();
		}
		return url;
	}
	public ApInfo setUrl(String url) {
		this.url = url;
		return this;
	}

	public String getKeyString() {
		return keyString;
	}

	public ApInfo setKeyString(String keyString) {
		this.keyString = keyString;
		return this;
	}

	/**
	 * An empty device falls back to the URL-encoded device model. Example: package com.example.app
	 * and version 12 give BASE_URL?pkg=com.example.app&version=12&device=<encoded model>; the
	 * package is appended unencoded.
	 */
	private String buildApUpdateUrl() {
		if(TextUtils.isEmpty(device)){
			try {
				device = URLEncoder.encode(Build.MODEL, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		StringBuilder sb = new StringBuilder();
		sb.append(ReCheckUpdate.BASE_URL).append("?");

		sb.append("pkg=").append(packageName);
		sb.append("&version=").append(versionCode);
		sb.append("&device=").append(device);
		return sb.toString();
	}

	public boolean getIsClickCheck() {
		return isClickCheck;
	}

	public ApInfo setIsClickCheck(boolean isClickCheck) {
		this.isClickCheck = isClickCheck;
		return this;
	}

	public boolean getIsToAppStore() {
		return isToAppStore;
	}

	public ApInfo setIsToAppStore(boolean isToAppStore) {
		this.isToAppStore = isToAppStore;
		return this;
	}
}
