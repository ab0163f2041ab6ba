/*
 * Turns the update server's reply to a check into one listener callback: an error code, a notice
 * that the package is already downloaded, or a request to update. doCheck is the step added on top
 * of BaseCheck, which supplies the listener, the cancel flag, the download folder and the file
 * name. The raw reply text is read either as a status code or as a JSON description of the
 * package.
 */
package com.dralatro.lee.AppUpdate;

import android.util.Log;

import com.google.gson.Gson;

import java.io.File;

public class ReCheckUpdate extends BaseCheck {
    private static final String TAG = "RCheckUpdate";
    /**
     * The version literal in the static block holds no "SNAPSHOT", so the second address is the
     * one assigned.
     */
    public static String BASE_URL="";
    static{
        // snapshot builds talk to the test server
        if("3.0.6".contains("SNAPSHOT")){
            BASE_URL = "http://update-snapshot.vendor.example/update";
        }else{
            BASE_URL = "http://update.vendor.example/update";
        }
    }
    private String updateUrl = "";

    public ReCheckUpdate(String apUrl, String filePath) {
        this(apUrl, filePath, null);
    }

    public ReCheckUpdate(String apUrl, String filePath, String fileName){
        super(apUrl, filePath, fileName);
    }

    @Override
    public void doCheck(String json) {
        if (null != json) {
            // Only these two exact strings count as status codes; Integer.valueOf turns "304" into
            // 304 for onError.
            if (json.equals("304") || json.equals("404")) {
                int errorCode = Integer.valueOf(json);
                Log.e(TAG, "error=" + errorCode);
                if (!Utils.isNull(getListener())) {
                    getListener().onError(errorCode);
                }
                return;
            }

            ApUpdateInfoBean bean = null;
            try {
                Gson gson = new Gson();
                bean = gson.fromJson(json, ApUpdateInfoBean.class);
            } catch (Exception e) {
                if (!isCancel() && !Utils.isNull(getListener())){
                    getListener().onError(ERROR_NET);
                }
                return;
            }
            // A null bean, or one with no file URL, ends the check with no callback at all.
            if (!Utils.isNull(bean)) {
                String url = bean.getFile();
                if (url != null && !url.equals("")) {
                    // The local name is built from the URL and the configured file name, so a file
                    // left by an earlier download is found at the same path.
                    File file = new File(getFilePath(), Utils.getFileNameFromUrl(url, getFileName()));
                    if (!Utils.isNull(file)) {
                        if (file.exists() && file.isFile()) {
                            String md5 = Utils.MD5Hex(file);
                            // A matching MD5 means the file on disk is complete, so fileExist lets
                            // the caller skip the download; a missing file or a different hash
                            // falls through to needUpdate.
                            if (bean.getMd5().equals(md5)) {
                                if (!isCancel() && !Utils.isNull(getListener()))
                                    getListener().fileExist(bean);
                                return;
                            }
                        }
                    }
                    if (!isCancel() && !Utils.isNull(getListener()))
                        getListener().needUpdate(bean);
                }
            }
        } else {
            Log.e(TAG, "ERROR_NET=");
            if (!Utils.isNull(getListener())){
                getListener().onError(ERROR_NET);
            }
        }

    }

    public String getUpdateUrl() {
        return updateUrl;
    }
}
