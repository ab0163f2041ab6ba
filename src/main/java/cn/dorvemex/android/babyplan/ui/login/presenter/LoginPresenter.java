/*
 * Drives the login screen by validating input, then running a chain of asynchronous server calls:
 * a password check that stores the tokens, a fetch of the baby list, a login as one baby when any
 * exist, and a fetch of the current user. It finishes by logging into the TIM messaging service
 * and telling the view which screen comes next. Each step starts the next one from its success
 * handler, and each error handler passes the failure text to the optional CommonCallback. The
 * chain shares two pieces of state: the cached UserInfo loaded in setView, and the password kept
 * from login, which getUserInfo hands to setUserMsg. Smaller helpers read saved accounts,
 * passwords and a rounded avatar bitmap from preferences and local files.
 */
package cn.dorvemex.android.babyplan.ui.login.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.util.Log;

import cn.dorvemex.android.babyplan.MyApplication;
import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.Util.NetworkConnUtils;
import cn.dorvemex.android.babyplan.Util.PathUtils;
import cn.dorvemex.android.babyplan.Util.StringUtils;
import cn.dorvemex.android.babyplan.bean.BabyInfo;
import cn.dorvemex.android.babyplan.bean.BpPrefsKeeper;
import cn.dorvemex.android.babyplan.bean.CurrentUserInfo;
import cn.dorvemex.android.babyplan.bean.TokenResult;
import cn.dorvemex.android.babyplan.bean.UserInfo;
import cn.dorvemex.android.babyplan.bean.UserInfoList;
import cn.dorvemex.android.babyplan.command.CommandManagerV2;
import cn.dorvemex.android.babyplan.ui.common.callback.CommonCallback;
import cn.dorvemex.android.babyplan.ui.common.presenter.BasePresenter;
import cn.dorvemex.android.babyplan.ui.common.presenter.FollowingBabiesPresenter;
import cn.dorvemex.android.babyplan.ui.login.view.ILoginView;
import cn.dorvemex.android.net.BabyApi;
import cn.dorvemex.android.net.SimpleAPIListener;
import cn.dorvemex.android.network.Network;
import cn.dorvemex.im.IMConstant;
import cn.dorvemex.timchat.Fook;

import com.google.gson.Gson;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.TIMUser;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EBean
public class LoginPresenter extends BasePresenter<ILoginView> implements ILoginPresenter {

    /**
     * Cached profile of the current user, loaded in setView and dropped in onDestroy; each async
     * step that touches it checks for null first and stops if it is gone.
     */
    @Nullable
    private UserInfo userInfo;
    /**
     * Password from the latest login call that passed validation, held across several callbacks
     * until getUserInfo passes it to setUserMsg.
     */
    private String psw;
    @Bean
    protected Network network;
    @Bean
    protected FollowingBabiesPresenter followingBabiesPresenter;

    @Override
    public void setView(ILoginView view) {
        super.setView(view);
        // Loaded again on every attach, so the presenter works on the profile object for the
        // view's current context.
        userInfo = UserInfo.getUserInfo(view.getActivityContext());
    }

    @Override
    public void onDestroy(boolean isConfigChanged) {
        super.onDestroy(isConfigChanged);

        // With the reference gone, pending callbacks that test userInfo stop instead of updating a
        // detached presenter.
        userInfo = null;
    }

    @Override
    public void login(String account, String password, @Nullable final CommonCallback callback) {
        if (getView() == null) {
            return;
        }
        Context context = getView().getActivityContext();
        String error = null;

        // Checks run in order and only the first failure is reported; e.g. being offline with an
        // empty account yields just the network message, never the empty-account one.
        if (!NetworkConnUtils.isNetworkConnected(context)) {
            error = context.getString(R.string.network_not_connected);
        } else if (StringUtils.isEmpty(account)) {
            error = context.getString(R.string.account_empty);
        } else if (StringUtils.isEmpty(password)) {
            error = context.getString(R.string.psw_empty);
        }

        if (error != null) {
            if (callback != null) {
                callback.onFailure(error);
            }
        } else {
            // Stored before the chain starts because getUserInfo, three requests later, needs it
            // and only receives the callback.
            psw = password;
            verifyPassword(account, password, callback);
        }
    }

    @Nullable
    @Override
    public String getLocalPassword(String account) {
        if (getView() == null) {
            return null;
        }
        Context context = getView().getActivityContext();
        // A fresh UserInfo keyed by the given account is filled from preferences, so the cached
        // userInfo is not touched and any account saved earlier can be looked up.
        UserInfo cacheUserInfo = new UserInfo(context, account);
        BpPrefsKeeper.read(context, cacheUserInfo);
        return cacheUserInfo.getmPasswd();
    }

    @Override
    public void setupAccount() {
        if (getView() == null || userInfo == null) {
            return;
        }
        Context context = getView().getActivityContext();
        // Refreshes the cached object from preferences so the view gets the stored name and
        // password rather than stale in-memory values.
        BpPrefsKeeper.read(context, userInfo);
        getView().setupAccount(userInfo.getmUserName(), userInfo.getmPasswd());
    }

    @Override
    public void setupAvatar(String account) {
        // Stays null when there is no account, no path, no file or no decodable bitmap, and the
        // view then receives null.
        Bitmap bitmap = null;
        if (!StringUtils.isEmpty(account)) {
            String path = StringUtils.createAvatarPath(PathUtils.getHeadPath(), account);
            if (!StringUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.exists()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The decoded bitmap is only an intermediate; it is recycled once
                    // getRoundBitmap has returned, so tempMap must not be used after that.
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    try {
                        Bitmap tempMap = BitmapFactory.decodeFile(path, options);
                        if (tempMap != null) {
                            bitmap = MyApplication.getRoundBitmap(tempMap);
                            tempMap.recycle();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (file.delete()) {
                            Log.d(TAG, "delete file success");
                        }
                    }
                }
            }
        }
        if (getView() != null) {
            getView().setupAvatarImage(bitmap);
        }
    }

    @Nullable
    @Override
    public ArrayList<String> getAccountsList() {
        if (getView() == null) {
            return null;
        }
        Context context = getView().getActivityContext();
        // Loads the shared UserInfoList singleton from preferences, the same object
        // save2Preferences records names into, and returns the list it holds.
        BpPrefsKeeper.read(context, UserInfoList.getInstance());
        return UserInfoList.getInstance().getUserList();
    }

    /**
     * First network step of login; the psw parameter shadows the field of the same name and
     * carries the same value here.
     */
    private void verifyPassword(final String account, final String psw, final @Nullable CommonCallback callback) {
        if (getView() == null) {
            return;
        }
        Context context = getView().getActivityContext();
        BabyApi.getInstance(context).checkPassword(account, psw, new SimpleAPIListener() {
            @Override
            public void onResult(Object res) {
                super.onResult(res);

                Log.i(TAG, "==========>>>>>login<<<<<==========checkPassword success");
                // The response is parsed from its string form into TokenResult, and the access
                // token, its expiry and the refresh token are set on BabyApi before the next
                // request is made.
                TokenResult tokenResult = new Gson().fromJson(res.toString(), TokenResult.class);
                BabyApi.setAccessToken(tokenResult.getAccess_token());
                BabyApi.setTokenExpire(tokenResult.getExpires_in());
                BabyApi.setRefreshToken(tokenResult.getRefresh_token());
                getBabiesList(callback);
            }

            @Override
            public void onError(Object e, int errorCode) {
                super.onError(e, errorCode);

                Log.e(TAG, "==========>>>>>login<<<<<==========checkPassword fail with code=" + errorCode + " and msg=" + e.toString());
                if(callback != null) {
                    callback.onFailure(e.toString());
                }
            }
        });
    }

    /**
     * Second step; it either picks a baby and hands off to loginBaby, or goes straight to
     * getUserInfo when no baby comes back.
     */
    private void getBabiesList(@Nullable final CommonCallback callback) {
        if (getView() == null) {
            return;
        }
        final Context context = getView().getActivityContext();
        BabyApi.getInstance(context).getBabyList(new SimpleAPIListener() {
            @Override
            public void onResult(Object res) {
                super.onResult(res);

                Log.i(TAG, "==========>>>>>login<<<<<==========getBabiesList=" + res.toString());
                // If the view or the cached user is gone, the chain stops here and the callback is
                // not called.
                if(getView() == null || userInfo == null) {
                    return;
                }
                // Cleared first so the regard list holds only this response's babies, none left
                // from a previous login.
                userInfo.getRegardList().clear();
                List<BabyInfo> babyInfos = new ArrayList<>();
                JSONArray jsonArray = (JSONArray) res;
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // An element that throws JSONException is skipped, so the remaining babies
                        // still load.
                        try {
                            BabyInfo babyInfo = new Gson().fromJson(jsonArray.get(i).toString(), BabyInfo.class);
                            babyInfos.add(babyInfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // BabyInfo's natural order decides which baby sits at index 0, the fallback
                    // choice below.
                    Collections.sort(babyInfos);
                    if(babyInfos.size() > 0) {
                        userInfo.getRegardList().addAll(babyInfos);

                        BabyInfo regardBaby = userInfo.getRegardBaby();
                        BabyInfo loginBaby;
                        // Keeps the previously regarded baby if it is still in the list, matched
                        // by equals; e.g. if the sorted list is [A, B] and B was regarded, B is
                        // logged in, otherwise A.
                        if (regardBaby != null && babyInfos.contains(regardBaby)) {
                            loginBaby = babyInfos.get(babyInfos.indexOf(regardBaby));
                        } else {
                            loginBaby = babyInfos.get(0);
                        }
                        loginBaby(loginBaby, callback);
                        // Returning here avoids a second getUserInfo, since loginBaby calls it
                        // after its own request succeeds.
                        return;
                    }
                }
                // Reached for an empty array, and also when no element could be parsed.
                getUserInfo(callback);
            }

            @Override
            public void onError(Object e, int errorCode) {
                super.onError(e, errorCode);

                Log.e(TAG, "==========>>>>>login<<<<<==========getBabiesList fail with code=" + errorCode + " and msg=" + e.toString());
                if(callback != null) {
                    callback.onFailure(e.toString());
                }
            }
        });
    }

    /**
     * Third step, only taken when the account has babies; it logs in as the chosen baby by id,
     * then continues to getUserInfo.
     */
    private void loginBaby(final BabyInfo babyInfo, final @Nullable CommonCallback callback) {
        if (getView() == null) {
            return;
        }
        final Context context = getView().getActivityContext();
        BabyApi.getInstance(context).babyLogin(babyInfo.getId(), new SimpleAPIListener() {
            @Override
            public void onResult(Object res) {
                super.onResult(res);

                Log.i(TAG, "==========>>>>>login<<<<<==========loginBaby=" + res.toString());
                // The command manager is pointed at the baby's hxusername before the user is
                // fetched; getUserInfo may later override it with the server's current baby.
                CommandManagerV2.getInstance(context).setBabyId(babyInfo.getHxusername());
                getUserInfo(callback);
            }

            @Override
            public void onError(Object e, int errorCode) {
                super.onError(e, errorCode);

                Log.e(TAG, "==========>>>>>login<<<<<==========loginBaby fail with code=" + errorCode + " and msg=" + e.toString());
                if(callback != null) {
                    callback.onFailure(e.toString());
                }
            }
        });
    }

    /**
     * Final server step: copies the current user onto the cached UserInfo, saves it, then starts
     * the TIM login that ends the chain.
     */
    private void getUserInfo(final @Nullable CommonCallback callback) {
        if (getView() == null) {
            return;
        }
        BabyApi.getInstance(getView().getActivityContext()).getCurrentUserInfo(new SimpleAPIListener() {
            @Override
            public void onResult(Object res) {
                super.onResult(res);

                Log.i(TAG, "==========>>>>>login<<<<<==========getUserInfo=" + res.toString());
                if(getView() == null || userInfo == null) {
                    return;
                }
                Context context = getView().getActivityContext();
                JSONObject jsonObject = (JSONObject) res;
                CurrentUserInfo currentUserInfo = new Gson().fromJson(jsonObject.toString(), CurrentUserInfo.class);
                // A null result from Gson, e.g. for an empty body, is reported as the generic
                // login failure.
                if (currentUserInfo != null) {
                    Log.v(TAG, currentUserInfo.toString());
                    userInfo.setRegardBaby(currentUserInfo.getBaby());
                    userInfo.setIsParent(currentUserInfo.isParent());
                    userInfo.setIsSendCommand(currentUserInfo.isSendCommand());
                    // Everything below runs only when setUserMsg returns true; otherwise neither
                    // the callback nor the view hears back.
                    if (userInfo.setUserMsg(currentUserInfo, psw)) {
                        String path = StringUtils.createAvatarPath(PathUtils.getHeadPath(), userInfo.getmPhoneNum());
                        // The download gets no listener and is not awaited; the file is named
                        // after the phone number, the same path setupAvatar builds when that
                        // number is the account.
                        BabyApi.getInstance(context).downLoadHeadPicFile(userInfo.getmAvatarUrl(), path, null);
                        save2Preferences();
                        // E.g. a user with a nickname but no avatar gives true, so after the TIM
                        // login the view is sent to profile setup instead of the main scene.
                        final boolean needSetupUserInfo = (StringUtils.isEmpty(currentUserInfo.getNickname()) || StringUtils.isEmpty(currentUserInfo.getAvatar()));
                        loginTIM(currentUserInfo.getHxusername(), currentUserInfo.getUserSig(), needSetupUserInfo, callback);
                        // Configured with the user's own hxusername, then pointed at the server's
                        // current baby if one is set, replacing the id loginBaby stored.
                        CommandManagerV2.getInstance(context).config(currentUserInfo.getHxusername());
                        if (currentUserInfo.getBaby() != null) {
                            CommandManagerV2.getInstance(context).setBabyId(currentUserInfo.getBaby().getHxusername());
                        }
                    }
                } else if (callback != null) {
                    callback.onFailure(context.getString(R.string.login_fail_text));
                }
            }

            @Override
            public void onError(Object e, int errorCode) {
                super.onError(e, errorCode);

                Log.e(TAG, "==========>>>>>login<<<<<==========getUserInfo fail with code=" + errorCode + " and msg=" + e.toString());
                if(callback != null) {
                    callback.onFailure(e.toString());
                }
            }
        });
    }

    /**
     * Logs into TIM with the user's hxusername and signature; on success it starts three
     * background fetches, reports success to the callback, then routes the view according to
     * setupUserInfo.
     */
    public void loginTIM(final String userName, final String userSig, final boolean setupUserInfo, final @Nullable CommonCallback callback) {
        TIMUser timUser = new TIMUser();
        //设置账号类型
        timUser.setAccountType(String.valueOf(IMConstant.ACCOUNT_TYPE));
        //设置 sdk 应用 id
        timUser.setAppIdAt3rd(String.valueOf(IMConstant.SDK_APP_ID));
        //设置用户 id
        timUser.setIdentifier(userName);

        TIMManager.getInstance().login(IMConstant.SDK_APP_ID, timUser, userSig, new TIMCallBack() {//回调接口
            public void onSuccess() {//登录成功
                Log.i(TAG, "==========>>>>>login<<<<<==========loginTIM success");
                Fook.asyncFetchFollowMessage(0x01, null);
                Fook.asyncFetchContactsFromServer(null);
                Fook.asyncFetchGroupMembers(); //同步群成员
                if (callback != null) {
                    callback.onSuccess();
                }
                // The callback is told of success even if the view has detached; only the
                // navigation is skipped.
                if (getView() != null) {
                    if (setupUserInfo) {
                        getView().onNeedSetupUserInfo();
                    } else {
                        getView().onPresentMainScene();
                    }

                }
            }
            public void onError(int code, String desc) {//登录失败
                Log.e(TAG, "Kicked by other device last time~");
                // Code 6208 retries the same login at once with the same arguments; any other code
                // passes desc to the callback.
                if (code == 6208) {
                    loginTIM(userName, userSig, setupUserInfo, callback);
                } else {
                    if (callback != null) {
                        callback.onFailure(desc);
                    }
                }
            }
        });
    }

    /**
     * Records the user name in the UserInfoList singleton and writes both objects, so
     * getAccountsList, getLocalPassword and setupAccount can read them back later.
     */
    private void save2Preferences() {
        if(getView() == null || userInfo == null) {
            return;
        }
        Context context = getView().getActivityContext();
        UserInfoList userInfoList = UserInfoList.getInstance();
        userInfoList.setUser(userInfo.getmUserName());
        BpPrefsKeeper.write(context, userInfo);
        BpPrefsKeeper.write(context, userInfoList);
    }

}
