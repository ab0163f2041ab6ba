/*
 * Keeps one Group per baby that has a group id, built from TIM group details, and forwards SDK
 * group and member notifications to the matching Group. getGroups fetches details for the babies'
 * group ids and pairs each detail with its baby. configGroupsPushOptions then sets each group's
 * notification mode from the logged-in baby. The notification handlers find their target by group
 * id in the shared groupList, so they affect nothing until getGroups has filled it.
 */
package cn.dorvemex.im.platform;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import cn.dorvemex.android.babyplan.ui.common.callback.CommonCallback;
import cn.dorvemex.android.network.Network;
import cn.dorvemex.im.IMBase;
import cn.dorvemex.im.model.group.Group;
import cn.dorvemex.im.model.user.User;

import com.tencent.TIMCallBack;
import com.tencent.TIMFriendshipProxy;
import com.tencent.TIMGroupAssistant;
import com.tencent.TIMGroupCacheInfo;
import com.tencent.TIMGroupDetailInfo;
import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupMemberInfo;
import com.tencent.TIMGroupReceiveMessageOpt;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean
public class GroupsManager extends IMBase {

    /**
     * Set by GroupsManager_ after construction.
     */
    @Bean
    protected Network network;

    /**
     * Each entry pairs a group's detail with the baby whose bean carries that group id.
     */
    private List<Group> groupList;

    private Context context;

    private TIMGroupManager groupManager = TIMGroupManager.getInstance();

    /**
     * Reads locally cached group info for getGroupInfo.
     */
    private TIMGroupAssistant groupAssistant = TIMGroupAssistant.getInstance();

    private TIMFriendshipProxy friendshipProxy = TIMFriendshipProxy.getInstance();

    public GroupsManager(Context context) {
        this.context = context;
        groupList = new ArrayList<>();
    }

    /**
     * Babies without a group id are skipped, so an id list left empty by that filter is still sent
     * to the SDK. An SDK error goes to CommonCallback.onFailure with the SDK's message.
     */
    public void getGroups(final List<User> babiesList, @Nullable final CommonCallback callback) {

        // An empty or null baby list clears the groups: no baby, no group, which is a success.
        if (babiesList == null || babiesList.size() == 0) {
            groupList.clear();
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }

        List<String> groupIds = new ArrayList<String>();
        for (User baby : babiesList) {
            if (baby.getBean().getGroupId() != null) {
                groupIds.add(baby.getBean().getGroupId());
            }
        }

        groupManager.getGroupDetailInfo(groupIds, new TIMValueCallBack<List<TIMGroupDetailInfo>>() {
            @Override
            public void onError(int code, String msg) {

                Log.e(TAG, "get group info error, code=" + code + " and msg=" + msg);

                if (callback != null) {
                    callback.onFailure(msg);
                }
            }

            @Override
            public void onSuccess(List<TIMGroupDetailInfo> timGroupDetailInfos) {

                Log.d(TAG, "get group info success.");

                // A null or empty answer keeps the previous groupList but is still reported as
                // success.
                if (timGroupDetailInfos != null && timGroupDetailInfos.size() > 0) {
                    onGetGroupsCompleted(babiesList, timGroupDetailInfos);
                }

                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * Linear search by group id; null when no group matches.
     */
    @Nullable
    public Group getGroup(String groupId) {

        for (Group group : groupList) {
            if (group.getGroupId().equals(groupId)) {
                return group;
            }
        }

        return null;
    }

    /**
     * The group whose baby equals currentLoginBaby gets ReceiveAndNotify and every other group
     * gets ReceiveNotNotify, so messages still arrive from all groups but only that baby's group
     * notifies. A null baby makes every group silent. Each group is a separate SDK call whose
     * result is only logged; nothing is reported back to the caller.
     */
    public void configGroupsPushOptions(User currentLoginBaby) {

        for (Group group : groupList) {

            TIMGroupReceiveMessageOpt opt;
            if (group.getBaby().equals(currentLoginBaby)) {
                opt = TIMGroupReceiveMessageOpt.ReceiveAndNotify;
            }
            else {
                opt = TIMGroupReceiveMessageOpt.ReceiveNotNotify;
            }

            groupManager.modifyReceiveMessageOpt(group.getGroupId(), opt, new TIMCallBack() {
                @Override
                public void onError(int code, String msg) {

                    Log.e(TAG, "modify receive message error, code" + code + " and msg=" + msg);
                }

                @Override
                public void onSuccess() {

                    Log.d(TAG, "modify receive message success");
                }
            });
        }
    }

    /**
     * The list is iterated without a null check, so it must be non-null whenever groups exist. A
     * matching baby is updated first, then the group gets the whole list to update its own
     * members.
     */
    public void OnFriendProfileUpdate(List<TIMUserProfile> list) {

        for (Group group : groupList) {
            for (TIMUserProfile profile : list) {
                if (profile.getIdentifier().equals(group.getBaby().getUseId())) {
                    group.getBaby().onUpdateProfile(profile);
                }
            }
            group.onFriendProfileUpdate(list);
        }
    }

    /**
     * Only the first group with this id gets the join; an unknown id is ignored. onMemberQuit and
     * onMemberUpdate below follow the same rule.
     */
    public void onMemberJoin(String groupId, List<TIMGroupMemberInfo> list) {

        for (Group group : groupList) {
            if (group.getGroupId().equals(groupId)) {
                group.onMemberJoin(list);
                break;
            }
        }
    }

    public void onMemberQuit(String groupId, List<String> list) {

        for (Group group : groupList) {
            if (group.getGroupId().equals(groupId)) {
                group.onMemberQuit(list);
                break;
            }
        }
    }

    public void onMemberUpdate(String groupId, List<TIMGroupMemberInfo> list) {

        for (Group group : groupList) {
            if (group.getGroupId().equals(groupId)) {
                group.onMemberUpdate(list);
                break;
            }
        }
    }

    public void onGroupAdd(TIMGroupCacheInfo timGroupCacheInfo) {

    }

    /**
     * The break right after remove stops the for-each before its iterator advances, which avoids
     * ConcurrentModificationException.
     */
    public void onGroupDelete(String groupId) {

        for (Group group: groupList) {
            if (group.getGroupId().equals(groupId)) {
                groupList.remove(group);
                break;
            }
        }
    }

    /**
     * Only the first group whose id matches the cached info is updated.
     */
    public void onGroupUpdate(TIMGroupCacheInfo timGroupCacheInfo) {

        for (Group group : groupList) {
            String groupId = timGroupCacheInfo.getGroupInfo().getGroupId();
            if (group.getGroupId().equals(groupId)) {
                group.onUpdateGroupInfo(timGroupCacheInfo.getGroupInfo());
                break;
            }
        }
    }

    /**
     * Groups follow the order of babiesList, and details with no matching baby are dropped.
     * Example: babies A (group g1) and B (no group) with details g1 and g2 yield one group, g1
     * paired with A.
     */
    private void onGetGroupsCompleted(List<User> babiesList, List<TIMGroupDetailInfo> timGroupDetailInfos) {

        groupList.clear();

        for (User baby : babiesList) {
            for (TIMGroupDetailInfo info : timGroupDetailInfos) {
                if (baby.getBean().getGroupId() != null && baby.getBean().getGroupId().equals(info.getGroupId())) {
                    Group group = new Group(info, baby);
                    groupList.add(group);
                }
            }
        }
    }

    /**
     * Looks in the local group cache and returns the entry whose id matches, or null when the
     * cache returns nothing or no entry matches.
     */
    @Nullable
    private TIMGroupDetailInfo getGroupInfo(String groupId) {

        List<String> groupIds = new ArrayList<>();
        groupIds.add(groupId);

        List<TIMGroupCacheInfo> groupCacheInfoList = groupAssistant.getGroups(groupIds);
        if (groupCacheInfoList != null && groupCacheInfoList.size() > 0) {
            for (TIMGroupCacheInfo groupCacheInfo : groupCacheInfoList) {
                if (groupCacheInfo.getGroupInfo().getGroupId().equals(groupId)) {
                    return groupCacheInfo.getGroupInfo();
                }
            }
            return null;
        }
        else {
            return null;
        }
    }

    /**
     * Same lookup as in FriendsManager: the first locally stored profile for the id, or null.
     */
    @Nullable
    private TIMUserProfile getUserProfile(String id) {

        List<String> ids = new ArrayList<>();
        ids.add(id);

        List<TIMUserProfile> userProfileList = friendshipProxy.getFriendsById(ids);
        if (userProfileList != null && userProfileList.size() > 0) {
            return userProfileList.get(0);
        }
        else {
            return null;
        }
    }
}
