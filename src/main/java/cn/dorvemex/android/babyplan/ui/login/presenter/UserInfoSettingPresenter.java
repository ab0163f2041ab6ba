/*
 * Saves a new nickname and avatar for the logged-in user. After local checks it uploads both
 * through BabyApi.modifyUserInfo. On success it sets the TIM nickname without waiting for the
 * result, then fetches the current user again so the cached UserInfo takes the server's avatar URL
 * and nickname before the callback reports success. A failure of either the upload or that fetch
 * reaches the callback as the error's text.
 */
package cn.dorvemex.android.babyplan.ui.login.presenter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.Util.NetworkConnUtils;
import cn.dorvemex.android.babyplan.Util.StringUtils;
import cn.dorvemex.android.babyplan.bean.CurrentUserInfo;
import cn.dorvemex.android.babyplan.bean.UserInfo;
import cn.dorvemex.android.babyplan.common.Constant;
import cn.dorvemex.android.babyplan.ui.common.callback.CommonCallback;
import cn.dorvemex.android.babyplan.ui.common.presenter.BasePresenter;
import cn.dorvemex.android.babyplan.ui.login.view.IUserInfoSettingView;
import cn.dorvemex.android.net.BabyApi;
import cn.dorvemex.android.net.SimpleAPIListener;
import cn.dorvemex.android.network.Network;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tencent.TIMCallBack;
import com.tencent.TIMFriendshipManager;

import java.io.File;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.json.JSONObject;

@EBean
public class UserInfoSettingPresenter extends BasePresenter<IUserInfoSettingView> implements IUserInfoSettingPresenter {

    @Bean
    Network network;

    @Override
    public void setupUserInfo(final String nickName, final String avatar, final @Nullable CommonCallback callback) {
        // Without a view there is no context for messages or requests, so the call returns without
        // telling the callback.
        if (getView() == null) {
            return;
        }
        final Context context = getView().getActivityContext();
        String error = null;

        // The first failing check wins; e.g. a valid nickname with an empty avatar path, or a path
        // whose file was deleted, gives the choose-avatar message.
        if (!NetworkConnUtils.isNetworkConnected(context)) {
            error = context.getString(R.string.network_not_connected);
        } else if (StringUtils.isEmpty(nickName)) {
            error = context.getString(R.string.enter_nick);
        } else if (nickName.length() < Constant.NICK_MIN_LENGTH || nickName.length() > Constant.NICK_MAX_LENGTH) {
            error = context.getString(R.string.nick_not_length);
        } else if (StringUtils.containsSpecialCharacters(nickName)) {
            error = context.getString(R.string.nickname_format_invalid);
        } else if(StringUtils.isEmpty(avatar) || !new File(avatar).exists()) {
            error = context.getString(R.string.choose_avatar);
        }

        if (error != null) {
            if (callback != null) {
                callback.onFailure(error);
            }
        } else {
            BabyApi.getInstance(context).modifyUserInfo(nickName, avatar, new SimpleAPIListener() {
                @Override
                public void onResult(Object res) {
                    super.onResult(res);

                    // Started before the refetch and not awaited; its outcome is only logged and
                    // never affects the callback.
                    setTIMNickName(nickName);
                    BabyApi.getInstance(context).getCurrentUserInfo(new SimpleAPIListener() {
                        @Override
                        public void onResult(Object res) {
                            super.onResult(res);
                            JSONObject jsonObject = (JSONObject) res;
                            CurrentUserInfo currentUserInfo = null;
                            // A malformed body leaves currentUserInfo null, which leaves the cache
                            // unchanged while success is still reported.
                            try {
                                currentUserInfo = new Gson().fromJson(jsonObject.toString(), CurrentUserInfo.class);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                            if (currentUserInfo != null) {
                                // The server's values replace the local ones on the object
                                // returned by UserInfo.getUserInfo(context); nothing is written to
                                // preferences here.
                                UserInfo.getUserInfo(context).setmAvatarUrl(currentUserInfo.getAvatar());
                                UserInfo.getUserInfo(context).setmNickName(currentUserInfo.getNickname());
                            }
                            if(callback != null) {
                                callback.onSuccess();
                            }
                        }

                        @Override
                        public void onError(Object e, int errorCode) {
                            super.onError(e, errorCode);
                            if(callback != null) {
                                callback.onFailure(e.toString());
                            }
                        }
                    });
                }

                @Override
                public void onError(Object e, int errorCode) {
                    super.onError(e, errorCode);
                    if(callback != null) {
                        callback.onFailure(e.toString());
                    }
                }
            });
        }
    }

    /**
     * Both outcomes are only logged, at error level even on success, and nothing is passed back to
     * the caller.
     */
    private void setTIMNickName(final String nickName) {
        TIMFriendshipManager.getInstance().setNickName(nickName, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                Log.e(TAG, "set nickname of tim fail with code=" + code + " and desc=" + desc);
            }

            @Override
            public void onSuccess() {
                Log.e(TAG, "set nickname of tim success.");
            }
        });
    }

}
