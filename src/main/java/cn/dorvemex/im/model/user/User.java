package cn.dorvemex.im.model.user;

import android.support.annotation.Nullable;

import cn.dorvemex.android.network.bean.UserBean;

import com.tencent.TIMUserProfile;

/**
 * A user as the app knows it: the server's record (bean) and the IM profile, either of which may
 * be missing. Users are equal when their chat ids (useId) are.
 */
public class User {
    protected final String useId;
    @Nullable
    protected UserBean bean;
    @Nullable
    protected TIMUserProfile profile;

    /** A user known by chat id only, e.g. to look one up in a list. */
    public User(String chatId) {
        this.useId = chatId;
    }

    public User(@Nullable UserBean bean, @Nullable TIMUserProfile profile) {
        this.useId = bean != null ? bean.getChatId() : profile != null ? profile.getIdentifier() : null;
        this.bean = bean;
        this.profile = profile;
    }

    public String getUseId() {
        return useId;
    }

    @Nullable
    public UserBean getBean() {
        return bean;
    }

    @Nullable
    public TIMUserProfile getProfile() {
        return profile;
    }

    public void onUpdateProfile(TIMUserProfile profile) {
        this.profile = profile;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof User)) {
            return false;
        }
        String other = ((User) obj).useId;
        return useId == null ? other == null : useId.equals(other);
    }

    @Override
    public int hashCode() {
        return useId == null ? 0 : useId.hashCode();
    }
}
