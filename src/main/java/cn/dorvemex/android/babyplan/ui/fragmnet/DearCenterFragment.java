/*
 * Shows the user's chat list. The list holds one-to-one and group conversations loaded by a
 * conversation presenter, plus one friend-request entry and one follow entry, each supplied by its
 * own presenter. All three presenters call back into this fragment through the view interfaces it
 * implements. Each callback edits the shared conversationList, re-sorts it where needed and
 * usually ends in refresh(), which broadcasts the unread total, switches between the list and the
 * "no relation" view, and redraws the adapter. A local broadcast receiver, registered in
 * onCreateView and removed in onDestroyView, turns app events into reloads or list edits. The
 * hosting activity must implement OnFragmentInteractionListener.
 */
package cn.dorvemex.android.babyplan.ui.fragmnet;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.dorvemex.android.babyplan.MyApplication;
import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.bean.BabyInfo;
import cn.dorvemex.android.babyplan.bean.ChatUserInfo;
import cn.dorvemex.android.babyplan.bean.UserInfo;
import cn.dorvemex.android.babyplan.common.UIHelper;
import cn.dorvemex.android.babyplan.ui.dear.MessageBean;
import cn.dorvemex.android.babyplan.widget.MyButton;
import cn.dorvemex.timchat.adapters.ConversationAdapter;
import cn.dorvemex.timchat.entry.Conversation;
import cn.dorvemex.timchat.entry.FollowConversation;
import cn.dorvemex.timchat.entry.FriendshipConversation;
import cn.dorvemex.im.model.message.FriendMessage;
import cn.dorvemex.im.model.message.MessageFactory;
import cn.dorvemex.timchat.entry.NomalConversation;
import cn.dorvemex.timchat.presenter.ConversationPresenter;
import cn.dorvemex.timchat.presenter.FollowPresenter;
import cn.dorvemex.timchat.presenter.FriendshipManagerPresenter;
import cn.dorvemex.timchat.utils.PushNotifyUtil;
import cn.dorvemex.timchat.viewfeatures.ConversationView;
import cn.dorvemex.timchat.viewfeatures.FriendFollowMessageView;
import cn.dorvemex.timchat.viewfeatures.FriendshipMessageView;

import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMGroupCacheInfo;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 宝贝关联中心 -会话和好友
 */

public class DearCenterFragment extends BaseFragment implements ConversationView, FriendshipMessageView, FriendFollowMessageView {

    private static final String TAG = "DearSceneFragment";

    /**
     * Backing list handed to the adapter itself, so any change appears only after
     * adapter.notifyDataSetChanged(). It mixes NomalConversation entries with the cached
     * friendship and follow entries below.
     */
    private List<Conversation> conversationList = new ArrayList<>();
    private ConversationAdapter adapter;
    private ListView conversationsList;//list view for conversation
    private ConversationPresenter presenter;//get presenter
    private FriendshipManagerPresenter friendshipManagerPresenter;
    private FollowPresenter followPresenter;

    private RelativeLayout noRelateView;//没有关联
    private SwipeRefreshLayout refreshLayout;//refresh layout
    private BroadcastReceiver broadcastReceiver;
    /**
     * Cached friendship entry, so later updates reuse one object instead of adding another entry;
     * it is set back to null when the presenter reports no message.
     */
    private FriendshipConversation friendshipConversation;
    /**
     * Cached follow entry, kept for the same reason as friendshipConversation and cleared the same
     * way.
     */
    private FollowConversation followConversation;
    private Map<String, ChatUserInfo> userMap;
    private Context context;
    private View view;
    private OnFragmentInteractionListener interactionListener;

    public DearCenterFragment() {

    }

    /**
     * The host serves both as the Context for broadcasts and UI helpers and as the menu listener.
     * A host without the interface fails here at attach time instead of at the first menu click.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        if (context instanceof OnFragmentInteractionListener) {
            interactionListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "DearCenterFragment onCreateView");
        // view must be assigned before init(), which looks up every child widget through it.
        view = inflater.inflate(R.layout.dearlist_scene, container, false);
        registerBroadcastReceiver();
        init();
        return view;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the foreground re-broadcasts the unread total and redraws from the
        // in-memory list before resetting the push notification helper.
        refresh();
        PushNotifyUtil.getInstance().reset();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with registerBroadcastReceiver() in onCreateView, since the receiver's handlers
        // touch the adapter and views owned by this view.
        unregisterBroadcastReceiver();
        TIMManager.getInstance().removeMessageListener(presenter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference taken in onAttach.
        interactionListener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_contact, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_contact:
                // Contact menu handling is delegated entirely to the host activity.
                interactionListener.onClickContactMenu();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * init conversations list
     */
    private void init() {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        // Pull-to-refresh only calls refresh(): it redraws and re-broadcasts from the current list
        // and stops the spinner, but it does not reload anything from a presenter.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        conversationsList = (ListView) view.findViewById(R.id.conversations_list);
        conversationsList.setDividerHeight(0);
        noRelateView = (RelativeLayout)view.findViewById(R.id.norelate_id);
        MyButton relateBtn = (MyButton) view.findViewById(R.id.relate_id);
        relateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.showSearchBabyScene(context, false);
            }
        });
        // The adapter shares conversationList rather than copying it, which is why every list edit
        // in this class is followed by a notify call.
        adapter = new ConversationAdapter(getActivity(), R.layout.row_chat_history,conversationList);
        conversationsList.setAdapter(adapter);
        conversationsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks at positions outside the list are ignored.
                if (position < conversationList.size()) {
                    Conversation conversation = conversationList.get(position);
                    conversation.navToDetail(getActivity());
                }
            }
        });
        // The presenters are built with this fragment as their view. getConversation() runs last
        // because its result reaches initView(), which calls followPresenter, so that presenter
        // must already exist.
        friendshipManagerPresenter = new FriendshipManagerPresenter(this);
        followPresenter = new FollowPresenter(this);
        presenter = new ConversationPresenter(this);
        presenter.getConversation();
        // Long-presses on a row open the menu built in onCreateContextMenu.
        registerForContextMenu(conversationsList);

    }

    /**
     * 加载会话的时候进行UI改变
     */
    private void changeUIForRegarList(){
        /*
         * 判断有无关联宝贝，有执行相对应的操作,否则显示无关联视图
         */
        if (UserInfo.getUserInfo(context).getRegardList().size() > 0) {
            // The regard list is read again from UserInfo on every call. A non-empty list shows
            // the conversations, and an empty one shows the view with the relate button. INVISIBLE
            // keeps each hidden view's layout space.
            noRelateView.setVisibility(View.INVISIBLE);
            refreshLayout.setVisibility(View.VISIBLE);
        } else {
            noRelateView.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.INVISIBLE);
        }
    }

    //get conversation list view
    @Override
    public void initView(List<TIMConversation> conversationList) {
        Log.w(TAG,"initView---conversation.size=" + conversationList.size());
        // Rebuilds the list from the SDK conversations and keeps only the C2C and Group types.
        // clear() also removed the cached friendship entry, so it is re-added directly. The follow
        // entry is re-requested instead and comes back through onGetFollowLastMessage. The list is
        // not sorted here.
        this.conversationList.clear();
        for (TIMConversation item : conversationList) {
            switch (item.getType()) {
                case C2C:
                case Group:
                    this.conversationList.add(new NomalConversation(item));
                    break;
                default:
                    break;
            }
        }
        if (friendshipConversation != null) {
            this.conversationList.add(friendshipConversation);
        }
        //获取关注宝贝的最后信息
        followPresenter.getFriendFollowLastMessage();
        adapter.notifyDataSetChanged();
    }

    //message read change
    @Override
    public void updateMessage(TIMMessage message) {
        // A null message only means read state changed, so the rows are redrawn without editing
        // the list.
        if (message == null) {
            adapter.notifyDataSetChanged();
            return;
        }
        // Messages in system conversations only trigger a redraw.
        if (message.getConversation().getType() == TIMConversationType.System){
            adapter.notifyDataSetChanged();
            return;
        }
        BabyInfo babyInfo = UserInfo.getUserInfo(MyApplication.getContext()).getRegardBaby();
        // A group message is dropped unless its peer equals the regarded baby's group id. With no
        // regarded baby, every group message is dropped.
        if (message.getConversation().getType() == TIMConversationType.Group &&
                (babyInfo == null || !message.getConversation().getPeer().equals(babyInfo.getGroupId()))) {
            return;
        }
        // A C2C message with any Text or Custom element returns here, so only C2C messages made
        // solely of other element types reach the list update below.
        if (message.getConversation().getType()== TIMConversationType.C2C) {
            for (int i = 0; i < message.getElementCount(); i++) {
                TIMElem elem = message.getElement(i);
                TIMElemType elemtype = elem.getType();
                if (elemtype == TIMElemType.Text || elemtype == TIMElemType.Custom)  return;
            }
        }
        // Stops when the SDK holds no stored message for this conversation.
        if (message.getConversation().getLastMsgs(1L).size()==0) return;//Sync
        Log.d(TAG, "update message");

        // The new wrapper is only a probe for equals(). If an existing entry matches, that object
        // is reused so its own state is kept, and it is removed so it is added back exactly once.
        NomalConversation conversation = new NomalConversation(message.getConversation());
        for (Iterator<Conversation> it = conversationList.iterator(); it.hasNext(); ) {
            Conversation c = it.next();
            if (conversation.equals(c)){
                conversation = (NomalConversation) c;
                it.remove();
                break;
            }
        }
        // The entry is re-appended with its new last message and sorted into place by
        // Conversation's natural ordering.
        conversation.setLastMessage(MessageFactory.createMessage(message));
        conversationList.add(conversation);
        Collections.sort(conversationList);
        refresh();
    }

    //有新的好友消息
    @Override
    public void updateFriendshipMessage() {
        // The answer arrives asynchronously through onGetFriendshipLastMessage.
        friendshipManagerPresenter.getFriendshipLastMessage();
    }

    @Override
    public void removeConversation(String identify) {
        // Removes only the first entry whose identify matches, skipping entries with a null
        // identify. The break avoids touching the iterator after removal. No unread broadcast is
        // sent here, because refresh() is not called.
        for (Iterator<Conversation> it = conversationList.iterator(); it.hasNext(); ) {
            Conversation conversation = it.next();
            if (conversation.getIdentify() == null) continue;
            if (conversation.getIdentify().equals(identify)) {
                it.remove();
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void updateGroupInfo(TIMGroupCacheInfo info) {

        for (Conversation conversation : conversationList) {
            if (conversation.getIdentify() == null) continue;
            // Renames the first entry whose identify equals the group id. An empty group name
            // falls back to the id itself, so a group with id G and name "" shows as "G".
            if (conversation.getIdentify().equals(info.getGroupInfo().getGroupId())) {
                String name = info.getGroupInfo().getGroupName();
                if (name.equals("")) {
                    name = info.getGroupInfo().getGroupId();
                }
                conversation.setName(name);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * refresh conversation
     */
    @Override
    public void refresh() {
        //发送未读消息的数量去更改UI
        Intent intent = new Intent("message_count");
        // The total counts every entry, including the friendship and follow entries. Other parts
        // of the app receive it as the "count" extra of the local "message_count" broadcast.
        intent.putExtra("count", getTotalUnreadNum());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        changeUIForRegarList();
        adapter.notifyDataSetChanged();
        refreshLayout.setRefreshing(false);
    }

    /**
     * 获取最后一条的好友消息
     */
    @Override
    public void onGetFriendshipLastMessage(FriendMessage message, long unreadCount) {
        // A null message means no friend request is pending. Every FriendshipConversation is
        // collected first and removed after the loop, because removing inside a for-each over the
        // same list throws ConcurrentModificationException.
        if (message == null) {
            ArrayList<Conversation> removedConverstaion = new ArrayList<>();
            for (Conversation conversation : this.conversationList) {
                if (conversation instanceof FriendshipConversation) {
                    removedConverstaion.add(conversation);
                    friendshipConversation = null;
                }
            }
            this.conversationList.removeAll(removedConverstaion);
        } else {
            // The entry is created and added only once. Later calls update the cached object in
            // place, so the list never gains a second friendship entry.
            if (friendshipConversation == null) {
                friendshipConversation = new FriendshipConversation(message);
                this.conversationList.add(friendshipConversation);
            } else {
                friendshipConversation.setLastMessage(message);

            }
            friendshipConversation.setUnreadCount(unreadCount);
            Collections.sort(this.conversationList);
        }
        refresh();
    }

    @Override
    public void onGetFriendshipMessage(List<FriendMessage> message) {
        friendshipManagerPresenter.getFriendshipLastMessage();//notify FriendshipMessageView
    }

    @Override
    public void onGetFollowLastMessage(MessageBean message, long unreadCount) {
        // Follows the same pattern as the friendship callback, with one difference. The contains()
        // check re-adds a cached entry that initView's clear() removed, since the cached object
        // alone no longer guarantees a place in the list.
        if (message == null) {
            ArrayList<Conversation> removedConverstaion = new ArrayList<>();
            for (Conversation conversation : conversationList) {
                if (conversation instanceof FollowConversation) {
                    removedConverstaion.add(conversation);
                    followConversation = null;
                }
            }
            this.conversationList.removeAll(removedConverstaion);
        } else {
            if (followConversation == null) {
                // Unread count is passed to the constructor and is also set again below for the
                // update path.
                followConversation = new FollowConversation(message, unreadCount);
            } else {
                followConversation.setLastMessage(message);
            }
            if (!this.conversationList.contains(followConversation)) {
                this.conversationList.add(followConversation);
            }
            followConversation.setUnreadCount(unreadCount);
            Collections.sort(this.conversationList);
        }
        refresh();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Only ordinary conversations get the delete item, whose id 1 is matched in
        // onContextItemSelected. Friendship and follow entries show an empty menu.
        if (adapterContextMenuInfo.position < conversationList.size()) {
            Conversation conversation = conversationList.get(adapterContextMenuInfo.position);
            if (conversation instanceof NomalConversation) {
                menu.add(0, 1, 0, getString(R.string.conversation_del));
            }

        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // A position past the end of the list consumes the event without acting.
        if (adapterContextMenuInfo.position >= conversationList.size()) {
            return true;
        }
        NomalConversation conversation = (NomalConversation) conversationList.get(adapterContextMenuInfo.position);
        switch (item.getItemId()) {
            // 删除此会话
            case 1:
                if (conversation != null) {
                    // Changes happen only if the presenter reports the deletion succeeded.
                    // Messages are then marked read before the entry leaves the list, so the
                    // broadcast total no longer includes them. refresh() is not called, so the
                    // empty-view check is not re-run here.
                    boolean succ =  presenter.delConversation(conversation.getType(), conversation.getIdentify());
                    if (succ){
                        conversation.readAllMessage();
                        conversationList.remove(conversation);
                        adapter.notifyDataSetChanged();
                        Intent intent = new Intent("message_count");
                        intent.putExtra("count", getTotalUnreadNum());
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                }
                break;
            default:
                break;
        }
        return super.onContextItemSelected(item);
    }


    /**
     * 获取总的未读条数
     */
    private int getTotalUnreadNum() {
        // Sums the unread counts of all entries; for example, entries with 2, 0 and 5 unread give
        // 7. An empty list gives 0.
        int total = 0;
        for (Conversation conversation : conversationList) {
            total += conversation.getUnreadNum();
        }
        return total;
    }

    private void registerBroadcastReceiver() {
        // action_contact_changed, action_connection_connected and nick_rename have no case below,
        // so they only cause the refresh() at the end of onReceive.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_contact_changed");
        intentFilter.addAction("action_conversation_changed");
        intentFilter.addAction("action_regard_changed");
        intentFilter.addAction("action_connection_connected");
        intentFilter.addAction("action_refresh_follow_msg");
        intentFilter.addAction("action_be_delete");
        intentFilter.addAction("action_contact_invited");
        intentFilter.addAction("action_contact_invited_read");
        intentFilter.addAction("action_delete_conversation");
        intentFilter.addAction("nick_rename");
        intentFilter.addAction("login_finish");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "receiver broadcast:" + intent.getAction());
                switch (intent.getAction()) {
                    case "action_delete_conversation":
                    case "action_be_delete":
                        // The "hxusername" extra is compared with each entry's identify. Only the
                        // first matching NomalConversation is handled, and the break right after
                        // list.remove() keeps the loop from advancing the iterator after the
                        // change.
                        String hxusername = intent.getStringExtra("hxusername");
                        for (Iterator<Conversation> it = conversationList.iterator(); it.hasNext(); ) {
                            Conversation c = it.next();
                            if (c instanceof NomalConversation && c.getIdentify() != null && c.getIdentify().equals(hxusername)){
                                c.readAllMessage();
                                conversationList.remove(c);
                                NomalConversation nomalConversation = (NomalConversation) c;
                                // A deleted group entry is put back with its last message cleared,
                                // so the group stays listed but empty. A C2C entry is removed for
                                // good.
                                if (nomalConversation.getType() == TIMConversationType.Group)  {
                                    nomalConversation.setLastMessage(null);
                                    conversationList.add(nomalConversation);
                                    Collections.sort(conversationList);
                                }
                                break;
                            }
                        }
                        break;
                    case "login_finish":
                        // Reloads the whole list and later reaches initView().
                        presenter.getConversation();
                        break;
                    case "action_conversation_changed":
                        //conv_UI change
                        presenter.getConversation();
                        break;
                    case "action_regard_changed":
                        // Nothing changes without a regarded baby. Otherwise the first group entry
                        // whose identify differs from the baby's group id is swapped for a fresh
                        // wrapper of that group, and the loop breaks because the list was
                        // modified. Group entries with a null identify are skipped.
                        BabyInfo babyInfo = UserInfo.getUserInfo(MyApplication.getContext()).getRegardBaby();
                        if (babyInfo == null) break;
                        for (Iterator<Conversation> it = conversationList.iterator(); it.hasNext(); ) {
                            Conversation c = it.next();
                            if (!(c instanceof NomalConversation) || ((NomalConversation) c).getType() != TIMConversationType.Group) continue;
                            if (c.getIdentify() == null || c.getIdentify().equals(babyInfo.getGroupId())) continue;
                            // 替换为当前关联宝贝的群会话
                            conversationList.remove(c);
                            TIMConversation timConversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, babyInfo.getGroupId());
                            NomalConversation conv = new NomalConversation(timConversation);
                            conversationList.add(conv);
                            Collections.sort(conversationList);
                            break;
                        }
                        break;
                    case "action_contact_invited":
                    case "action_contact_invited_read":
                        friendshipManagerPresenter.getFriendshipLastMessage();
                        break;
                    case "action_refresh_follow_msg":
                        followPresenter.getFriendFollowLastMessage();
                        break;
                    default:break;
                }
                // Every action ends here, including those that only start an asynchronous reload.
                // The current list is redrawn at once, and again when the presenter calls back.
                refresh();
            }
        };
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app process
        // reach it.
        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver,intentFilter);
    }

    private void unregisterBroadcastReceiver() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
    }

    /**
     * Implemented by the host activity, which is checked in onAttach, to handle the contact option
     * menu item.
     */
    public interface OnFragmentInteractionListener {
        void onClickContactMenu();
    }
}
