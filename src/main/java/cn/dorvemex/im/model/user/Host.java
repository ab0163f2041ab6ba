/*
 * Keeps its own copies of the nickname and avatar, seeded from the bean. asyncProfile replaces the
 * bean and both copies when the server answers. setNickname updates the local copy first and then
 * pushes a non-null value to the IM profile, while setAvatar changes only the local copy.
 */
package cn.dorvemex.im.model.user;

import android.support.annotation.Nullable;
import android.util.Log;

import cn.dorvemex.android.network.Callback;
import cn.dorvemex.android.network.Network_;
import cn.dorvemex.android.network.bean.ErrorBean;
import cn.dorvemex.android.network.bean.UserBean;

import com.tencent.TIMCallBack;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMUserProfile;

/**
 * The logged-in user. Nickname and avatar are kept here; the nickname is also set as the IM
 * nickname, and asyncProfile reloads both from the server.
 */
public class Host extends User {
    private static final String TAG = "Host";
    private String nickname;
    private String avatar;

    public Host(@Nullable UserBean bean, @Nullable TIMUserProfile profile) {
        super(bean, profile);
        if (bean != null) {
            nickname = bean.getNickname();
            avatar = bean.getAvatar();
        }
    }

    public void asyncProfile() {
        // The lookup goes by chat id (useId), through Network.getUser. The answer arrives later on
        // the main thread, so the getters return the old values until then.
        Network_.getInstance_(null).getUser(useId, new Callback<UserBean>() {
            @Override
            public void onSuccess(@Nullable UserBean userBean) {
                // A null body leaves the bean, nickname and avatar as they were.
                if (userBean != null) {
                    bean = userBean;
                    nickname = userBean.getNickname();
                    avatar = userBean.getAvatar();
                }
            }

            @Override
            public void onFailure(ErrorBean error) {
                Log.e(TAG, "get profile error, msg=" + error);
            }

            // A rejected token is ignored here; the cached values simply stay in place.
            @Override
            public void onTokenExpired() {
            }
        });
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
        // A null nickname clears the local copy but is never sent to the IM server.
        if (nickname == null) {
            return;
        }
        TIMFriendshipManager.getInstance().setNickName(nickname, new TIMCallBack() {
            @Override
            public void onError(int code, String msg) {
                Log.e(TAG, "set nickname error, code=" + code + " and msg=" + msg);
            }

            @Override
            public void onSuccess() {
            }
        });
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
