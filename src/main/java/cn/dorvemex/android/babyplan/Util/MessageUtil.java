/*
 * Reacts to pushed admin and order messages by resyncing local user state with the server and
 * telling the UI through local broadcasts. handleAdminMessage maps a numeric action to contact,
 * regard-list or user-info refreshes. A regard-list refresh may switch the current baby through
 * babyLogin, which in turn reloads user info with getUserInfo. Results are stored in UserInfo,
 * persisted with BpPrefsKeeper and announced as action_regard_changed. A 401 or an invalid token
 * sends the user back to the login scene.
 */
package cn.dorvemex.android.babyplan.Util;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import cn.dorvemex.android.babyplan.MyApplication;
import cn.dorvemex.android.babyplan.bean.BabyInfo;
import cn.dorvemex.android.babyplan.bean.BpPrefsKeeper;
import cn.dorvemex.android.babyplan.bean.CurrentUserInfo;
import cn.dorvemex.android.babyplan.bean.UserInfo;
import cn.dorvemex.android.babyplan.command.CommandManagerV2;
import cn.dorvemex.android.babyplan.ui.dear.MessageBean;
import cn.dorvemex.android.net.BabyApi;
import cn.dorvemex.android.net.SimpleAPIListener;
import cn.dorvemex.timchat.Fook;
import cn.dorvemex.timchat.TIMHelper;
import cn.dorvemex.timchat.callback.TValueCallBack;

import com.google.gson.Gson;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//处理管理员消息及订单状态消息
public class MessageUtil {
    private static final String TAG = "MessageUtil";

    /**
     * content must be a decimal integer; Integer.valueOf throws NumberFormatException otherwise.
     * Codes 100001, 100002 and any unknown code do nothing.
     */
    public static void handleAdminMessage(String content)
    {
        Log.d(TAG, "baby_admin refresh action=" + content);
        int action = Integer.valueOf(content);
        switch (action) {
            case 100001:
                break;
            case 100002:
                break;
            // Action 100003 refreshes follow messages only when the user already regards a baby,
            // always syncs contacts, and then runs the 100004 regard sync as well.
            case 100003:
                // handle follow message, update unReadFollowMessageCount
                if (UserInfo.getUserInfo(MyApplication.getContext()).getRegardList().size() > 0) {
                    Fook.asyncFetchFollowMessage(1, new TValueCallBack<List<MessageBean>>() {
                        @Override
                        public void onSuccess(List<MessageBean> messageBeanList) {
                            // The unread count rises by exactly one per successful fetch, whatever
                            // the list size; a failed fetch leaves it unchanged.
                            TIMHelper.getInstance().setUnReadFollowMessageCount(TIMHelper.getInstance().getUnReadFollowMessageCount()+1);
                        }

                        @Override
                        public void onError(int code, String desc) {
                        }
                    });
                }//正在关注别的宝宝
                // handle contact sync
                Fook.asyncFetchContactsFromServer(null);
                // fall through: the regard list is refreshed as well
            case 100004:
                // handle regard sync
                BabyApi.getInstance(MyApplication.getContext()).getBabyList(new SimpleAPIListener() {
                    @Override
                    public void onResult(Object response) {
                        Log.v(TAG, response.toString());
                        // The response is assumed to be a JSONArray; this cast sits outside the
                        // try, so another type throws.
                        JSONArray jsonArray = (JSONArray) response;
                        UserInfo userInfo = UserInfo.getUserInfo(MyApplication.getContext());
                        // The current baby is saved before the list is cleared, so the code below
                        // can tell whether the user had one.
                        BabyInfo curRegardBaby = userInfo.getRegardBaby();
                        // The list is emptied here and read back after each response entry has
                        // gone through setRegardBaby with false.
                        userInfo.getRegardList().clear();
                        try {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Gson gson = new Gson();
                                BabyInfo babyInfo = gson.fromJson(jsonArray.get(i).toString(), BabyInfo.class);
                                userInfo.setRegardBaby(MyApplication.getContext(), babyInfo,false);
                            }
                            //关注列表排序一下
                            Collections.sort(userInfo.getRegardList());
                            // Four outcomes follow: empty list clears the current baby, persists
                            // and broadcasts; no previous baby logs in the first sorted baby and
                            // refreshes follows; current baby still listed persists and
                            // broadcasts; current baby gone logs in the first sorted baby without
                            // refreshing follows.
                            if (userInfo.getRegardList().size() == 0) {//已经没有关注宝宝
                                userInfo.setRegardBaby(null);//当前指导的baby没的
                                BpPrefsKeeper.write(MyApplication.getContext(), userInfo);
                                LocalBroadcastManager.getInstance(MyApplication.getContext()).sendBroadcast(new Intent("action_regard_changed"));
                            } else {//还有关注宝宝
                                if (curRegardBaby == null) {//未指导宝宝,则默认切换列表顶部的baby
                                    babyLogin(userInfo.getRegardList().get(0), true);//for unread count
                                } else {
                                    //判断是否有变化
                                    if (userInfo.containRegardId(userInfo.getRegardBaby().getId())) {
                                        BpPrefsKeeper.write(MyApplication.getContext(), userInfo);
                                        LocalBroadcastManager.getInstance(MyApplication.getContext()).sendBroadcast(new Intent("action_regard_changed"));
                                    } else {
                                        // babyLogin ends in getUserInfo, which persists and
                                        // broadcasts, so this branch does not write or broadcast
                                        // here.
                                        babyLogin(userInfo.getRegardList().get(0), false);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A parse failure midway leaves the list partly rebuilt and skips
                            // persisting and broadcasting.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onTokenInValide(Object reason) {
                        //重新去登录
                        MyApplication.backToLoginScene(MyApplication.getContext());
                    }

                    @Override
                    public void onError(Object error, int code) {
                        // Only a toast is shown; the regard list and stored user info are left
                        // untouched.
                        ToastUtils.show(MyApplication.getContext(), "获取宝宝列表失败", Toast.LENGTH_LONG);
                    }
                });
                break;
            case 100005:
                // handle userinfo sync, like nickName, avatar
                getUserInfo();
                break;
            default:
                break;
        }
    }


    public static void handleMummyMessage(int state,String orderId)
    {
        // Receivers of action_order_accepted get the order id under the extra key peer, not
        // orderId.
        Intent intent = new Intent("action_order_accepted");
        intent.putExtra("state", state);
        intent.putExtra("peer", orderId);
        LocalBroadcastManager.getInstance(MyApplication.getContext()).sendBroadcast(intent);
    }






    /**
     * Switches the server-side current baby; a null baby is ignored. On success it may refresh the
     * follow unread count, then reloads user info and points CommandManagerV2 at the baby's
     * hxusername rather than its id.
     */
    public static void babyLogin(final BabyInfo babyInfo, final boolean isRefreshFollow) {
        if (babyInfo == null) {
            return;
        }
        BabyApi.getInstance(MyApplication.getContext()).babyLogin(babyInfo.getId(), new SimpleAPIListener() {
            @Override
            public void onResult(Object response) {
                if (isRefreshFollow) {
                    Log.v(TAG, "babyLogin:" + TIMHelper.getInstance().getUnReadFollowMessageCount());
                    Fook.asyncFetchFollowMessage(1, new TValueCallBack<List<MessageBean>>() {
                        @Override
                        public void onSuccess(List<MessageBean> messageBeanList) {
                            TIMHelper.getInstance().setUnReadFollowMessageCount(TIMHelper.getInstance().getUnReadFollowMessageCount() + 1);
                        }

                        @Override
                        public void onError(int code, String desc) {
                        }
                    });
                }
                getUserInfo();
                CommandManagerV2.getInstance(MyApplication.getInstance().getApplicationContext()).setBabyId(babyInfo.getHxusername());
            }

            @Override
            public void onError(Object error, int code) {
                if (code == 401) {//一般会在token过期或者更换token
                    MyApplication.backToLoginScene(MyApplication.getContext());
                } else {
                    // Errors other than 401 only show the error text as a toast; local state is
                    // unchanged.
                    ToastUtils.show(MyApplication.getContext(), error.toString(), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Loads the current user from the server and parses it with Gson. When a baby is present, it
     * stores that baby and the parent and send-command flags, persists them and fetches group
     * members.
     */
    private static void getUserInfo() {
        BabyApi.getInstance(MyApplication.getContext()).getCurrentUserInfo(new SimpleAPIListener() {
            @Override
            public void onResult(Object response) {
                Log.v(TAG, response.toString());
                // The response is assumed to be a JSONObject; any other type throws
                // ClassCastException here.
                JSONObject jsonObject = (JSONObject) response;
                Gson gson = new Gson();
                CurrentUserInfo currentUserInfo = gson.fromJson(jsonObject.toString(), CurrentUserInfo.class);
                Log.v(TAG, currentUserInfo.toString());
                if (currentUserInfo.getBaby() != null) {
                    UserInfo userInfo = UserInfo.getUserInfo(MyApplication.getContext());
                    Log.v(TAG, currentUserInfo.getBaby().toString());
                    userInfo.setRegardBaby(currentUserInfo.getBaby());
                    userInfo.setIsParent(currentUserInfo.isParent());
                    userInfo.setIsSendCommand(currentUserInfo.isSendCommand());
                    BpPrefsKeeper.write(MyApplication.getContext(), userInfo);
                    Fook.asyncFetchGroupMembers();
                }
                // Sent even when the server returns no baby, so listeners reload from whatever
                // UserInfo already holds.
                LocalBroadcastManager.getInstance(MyApplication.getContext()).sendBroadcast(new Intent("action_regard_changed"));
            }

            @Override
            public void onError(Object error, int code) {
                if (code == 401) {//一般会在token过期或者更换token
                    MyApplication.backToLoginScene(MyApplication.getContext());
                } else {
                    ToastUtils.show(MyApplication.getContext(), error.toString(), Toast.LENGTH_SHORT);
                }
            }
        });
    }

}
