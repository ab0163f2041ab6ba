/*
 * getInstance_ creates the single instance on the first call and returns that same instance
 * afterwards. The Context passed to later calls is ignored.
 */
package cn.dorvemex.im.platform;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated-shape singleton: one ConversationManager per process, bound to the application
 * Context.
 */
public final class ConversationManager_
    extends ConversationManager
{

    private static ConversationManager_ instance_;
    private Context context_;

    private ConversationManager_(Context context) {
        context_ = context;
    }

    public static ConversationManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view notifier is cleared during construction and then restored, so building the
            // bean does not register with a view being laid out.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The first caller must pass a non-null Context; only its application context is kept.
            instance_ = new ConversationManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // Fills the @RootContext field that loadCustomConversation reads.
        context = context_;
    }

}
