/*
 * Keeps one chat group's member list and do-not-disturb flag in step with the servers and with IM
 * events. getMemberList(callback) fetches the family list from the app network, then the group's
 * members from the IM group manager, and onGetMembersCompleted rebuilds memberList from the users
 * found in both; success is reported only after that rebuild. The onFriendProfileUpdate,
 * onMemberJoin, onMemberQuit and onMemberUpdate handlers then patch that same list in place, and
 * getMember looks entries up in it by user id. Member profiles come from the friendship proxy.
 */
package cn.dorvemex.im.model.group;

import android.support.annotation.Nullable;
import android.util.Log;

import cn.dorvemex.android.network.Callback;
import cn.dorvemex.android.network.Network_;
import cn.dorvemex.android.network.bean.ErrorBean;
import cn.dorvemex.android.network.bean.UserBean;
import cn.dorvemex.im.IMBase;
import cn.dorvemex.im.callback.IMCallback;
import cn.dorvemex.im.model.user.GroupMember;
import cn.dorvemex.im.model.user.User;

import com.tencent.TIMCallBack;
import com.tencent.TIMFriendshipProxy;
import com.tencent.TIMGroupDetailInfo;
import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupMemberInfo;
import com.tencent.TIMGroupReceiveMessageOpt;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 组的信息
 */

public class Group extends IMBase {

    private String groupId;
    private User baby;

    /**
     * Starts empty, so lookups before the first successful fetch find nothing; getMemberList()
     * hands out this list itself, so callers see every later rebuild and event change.
     */
    private List<GroupMember> memberList;

    /**
     * Replaced wholesale by onUpdateGroupInfo; getMemberList(callback) reads the group id from
     * whichever copy is current.
     */
    private TIMGroupDetailInfo groupDetailInfo;

    private Network_ mNetwork = Network_.getInstance_(null);
    private TIMGroupManager groupManager = TIMGroupManager.getInstance();
    private TIMFriendshipProxy friendshipProxy = TIMFriendshipProxy.getInstance();

    public Group(TIMGroupDetailInfo groupDetailInfo, User baby) {
        this.groupId = groupDetailInfo.getGroupId();
        this.groupDetailInfo = groupDetailInfo;
        this.memberList = new ArrayList<>();
        this.noDisturb = false;
        this.baby = baby;
    }

    public String getGroupId() {
        return groupId;
    }

    public List<GroupMember> getMemberList() {
        return memberList;
    }

    public User getBaby() {
        return baby;
    }

    /**
     * 是否勿扰 true-勿扰, false-非勿扰
     */
    private boolean noDisturb;

    //------勿扰start----
    public boolean isNoDisturb() {
        return noDisturb;
    }

    /**
     * The local flag changes before the server call and goes back to its old value on error; the
     * callback tells whether the change took effect.
     */
    public void setNoDisturb(boolean noDisturb, @Nullable final IMCallback callback) {
        // Snapshot taken before the overwrite so onError can put it back; the flag flips at once,
        // so isNoDisturb reports the requested value while the request is still pending.
        final boolean oldNoDisturb = this.noDisturb;
        this.noDisturb = noDisturb;
        final TIMGroupReceiveMessageOpt opt;
        if (noDisturb) {
            opt = TIMGroupReceiveMessageOpt.ReceiveNotNotify;
        } else {
            opt = TIMGroupReceiveMessageOpt.ReceiveAndNotify;
        }
        groupManager.modifyReceiveMessageOpt(groupId, opt, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                Log.e(TAG, "modify group=" + groupId + " receive message opt=" + opt + " error, code=" + i + " and msg=" + s);
                Group.this.noDisturb = oldNoDisturb;
                if (callback != null) {
                    callback.onError(s);
                }
            }

            @Override
            public void onSuccess() {
                Log.d(TAG, "modify group=" + groupId + " receive message opt=" + opt + " success");
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }
    //------勿扰end------

    //------群成员start-----
    public void getMemberList(@Nullable final IMCallback callback) {
        // Step one of two: after the family list arrives, getGroupMembers asks the IM group
        // manager for the group's members, and only users present in both lists end up in
        // memberList.
        mNetwork.getFamily(groupDetailInfo.getGroupId(), new Callback<List<UserBean>>() {
            @Override
            public void onSuccess(@Nullable List<UserBean> bean) {
                Log.d(TAG, "get family success.");
                // No list body means no family members, the same as an empty list.
                getGroupMembers(bean != null ? bean : new ArrayList<UserBean>(), callback);
            }

            @Override
            public void onFailure(ErrorBean error) {
                Log.e(TAG, "get family error, msg=" + error);
                if (callback != null) {
                    callback.onError(error.getMessage());
                }
            }

            @Override
            public void onTokenExpired() {

            }
        });
    }

    /**
     * Linear scan by user id that returns the first match, or null when the id is absent.
     */
    @Nullable
    public GroupMember getMember(String id) {
        for (GroupMember member : memberList) {
            if (member.getUseId().equals(id)) {
                return member;
            }
        }
        return null;
    }
    //------群成员end------

    //------接收消息回调start------

    public void onFriendProfileUpdate(List<TIMUserProfile> profiles) {
        for (TIMUserProfile profile : profiles) {
            for (GroupMember member : memberList) {
                if (member.getUseId().equals(profile.getIdentifier())) {
                    member.onUpdateProfile(profile);
                }
            }
        }
    }

    public void onMemberJoin(List<TIMGroupMemberInfo> list) {
        for (final TIMGroupMemberInfo memberInfo : list) {
            // Users already in the list are skipped, so a join event for a known member starts no
            // request.
            if (getMember(memberInfo.getUser()) != null) {
                continue;
            }
            // Each new member needs its own user request and is added only when that request
            // answers, so members can appear later, and in a different order, than the event
            // listed them.
            mNetwork.getUser(memberInfo.getUser(), new Callback<UserBean>() {
                @Override
                public void onSuccess(@Nullable UserBean bean) {
                    Log.d(TAG, "get user success.");
                    // With no user body the joiner is not added; a failed request only logs, so
                    // that member stays absent until the next full fetch.
                    if (bean == null) return;
                    TIMUserProfile profile = getUserProfile(bean.getChatId());
                    GroupMember groupMember = new GroupMember(bean, profile, memberInfo);
                    memberList.add(groupMember);
                }

                @Override
                public void onFailure(ErrorBean error) {
                    Log.e(TAG, "get user error, msg=" + error);
                }

                @Override
                public void onTokenExpired() {

                }
            });
        }
    }

    public void onMemberQuit(List<String> list) {
        // Matches are gathered first and removed after the loops, since removing from memberList
        // while a for-each walks it would throw ConcurrentModificationException; ids not in the
        // group are ignored.
        List<GroupMember> deleteMemberList = new ArrayList<>();
        for (String id : list) {
            for (GroupMember member : memberList) {
                if (member.getUseId().equals(id)) {
                    deleteMemberList.add(member);
                }
            }
        }
        memberList.removeAll(deleteMemberList);
    }

    public void onMemberUpdate(List<TIMGroupMemberInfo> list) {
        // Thanks to the break, each member gets only the first matching info; infos for users not
        // in the list add no members.
        for (GroupMember member : memberList) {
            for (TIMGroupMemberInfo info : list) {
                if (info.getUser().equals(member.getUseId())) {
                    member.onUpdateMemberInfo(info);
                    break;
                }
            }
        }
    }

    public void onUpdateGroupInfo(TIMGroupDetailInfo info) {
        this.groupDetailInfo = info;
    }
    //------接收消息回调end------

    @Override
    public boolean equals(Object obj) {
        // Whatever IMBase.equals accepts, or else another Group with an equal group id; details,
        // flag and members are not compared.
        boolean result = super.equals(obj);
        if (!result) {
            if (obj instanceof Group) {
                Group group = (Group) obj;
                result = group.getGroupId().equals(groupId);
            }
        }
        return result;
    }

    /**
     * 拉取群成员信息
     *
     * @param beanList 群家庭成员列表
     */
    private void getGroupMembers(final List<UserBean> beanList, @Nullable final IMCallback callback) {
        // On error memberList is left unchanged and the callback gets the SDK message; on success
        // the list is rebuilt before the callback runs.
        groupManager.getGroupMembers(groupId, new TIMValueCallBack<List<TIMGroupMemberInfo>>() {
            @Override
            public void onError(int i, String s) {
                Log.e(TAG, "get group members error, code=" + i + " and msg=" + s);
                if (callback != null) {
                    callback.onError(s);
                }
            }

            @Override
            public void onSuccess(List<TIMGroupMemberInfo> timGroupMemberInfos) {
                Log.d(TAG, "get group members success.");
                onGetMembersCompleted(beanList, timGroupMemberInfos);
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    private void onGetMembersCompleted(List<UserBean> beanList, List<TIMGroupMemberInfo> timGroupMemberInfos) {
        // Clearing first means members missing from either source disappear. The result follows
        // beanList order: family A, B, C against group members B, C, D gives B then C, with A
        // dropped for not being in the group and D for having no family record.
        memberList.clear();
        for (UserBean bean : beanList) {
            for (TIMGroupMemberInfo groupMemberInfo : timGroupMemberInfos) {
                if (bean.getChatId().equals(groupMemberInfo.getUser())) {
                    TIMUserProfile profile = getUserProfile(groupMemberInfo.getUser());
                    GroupMember groupMember = new GroupMember(bean, profile, groupMemberInfo);
                    memberList.add(groupMember);
                }
            }
        }
    }

    @Nullable
    private TIMUserProfile getUserProfile(String id) {
        // Wraps the single id in a list for the proxy's batch call and takes the first result;
        // null when the proxy returns null or an empty list.
        List<String> ids = new ArrayList<>();
        ids.add(id);
        List<TIMUserProfile> userProfileList = friendshipProxy.getFriendsById(ids);
        if (userProfileList != null && userProfileList.size() > 0) {
            return userProfileList.get(0);
        } else {
            return null;
        }
    }
}
