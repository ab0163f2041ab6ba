/*
 * Creates the single Platform instance and fills its injected event, listener and manager fields.
 */
package cn.dorvemex.im.platform;

import android.content.Context;

import cn.dorvemex.im.event.FriendshipProxyEvent_;
import cn.dorvemex.im.event.GroupAssistantEvent_;
import cn.dorvemex.im.event.LogEvent_;
import cn.dorvemex.im.event.MessageEvent_;
import cn.dorvemex.im.event.RefreshEvent_;
import cn.dorvemex.im.event.UserStatusEvent_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Platform_
    extends Platform
{

    /**
     * Created on the first getInstance_ call and shared after that.
     */
    private static Platform_ instance_;
    private Context context_;

    private Platform_(Context context) {
        context_ = context;
    }

    /**
     * Holds the application context, not the caller's context. The current OnViewChangedNotifier
     * is swapped out while the instance is built and restored afterwards.
     */
    public static Platform_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new Platform_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * The conversation, friends and groups managers come from their own getInstance_ factories;
     * the friends and groups factories return new instances, so those two belong to this Platform
     * alone.
     */
    private void init_() {
        conversationManager = ConversationManager_.getInstance_(context_);
        friendsManager = FriendsManager_.getInstance_(context_);
        groupsManager = GroupsManager_.getInstance_(context_);
        messageEvent = MessageEvent_.getInstance_(context_);
        refreshEvent = RefreshEvent_.getInstance_(context_);
        userStatusEvent = UserStatusEvent_.getInstance_(context_);
        friendshipProxyEvent = FriendshipProxyEvent_.getInstance_(context_);
        groupAssistantEvent = GroupAssistantEvent_.getInstance_(context_);
        logEvent = LogEvent_.getInstance_(context_);
    }

}
