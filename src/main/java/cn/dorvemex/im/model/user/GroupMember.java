package cn.dorvemex.im.model.user;

import android.support.annotation.Nullable;

import cn.dorvemex.android.network.bean.UserBean;

import com.tencent.TIMGroupMemberInfo;
import com.tencent.TIMUserProfile;

/**
 * A member of a baby's family group: the user plus the group's member record.
 */
public class GroupMember extends User {
    private TIMGroupMemberInfo memberInfo;

    public GroupMember(UserBean bean, @Nullable TIMUserProfile profile, TIMGroupMemberInfo memberInfo) {
        super(bean, profile);
        this.memberInfo = memberInfo;
    }

    public TIMGroupMemberInfo getMemberInfo() {
        return memberInfo;
    }

    public void onUpdateMemberInfo(TIMGroupMemberInfo memberInfo) {
        this.memberInfo = memberInfo;
    }
}
