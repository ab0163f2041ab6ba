package cn.dorvemex.timchat.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorvemex.android.babyplan.MyApplication;
import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.timchat.entry.Conversation;
import cn.dorvemex.timchat.utils.TimeUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Rows of the conversation list: avatar, unread count, name, last message and its time.
 */
public class ConversationAdapter extends ArrayAdapter<Conversation> {
    private final int resource;

    public ConversationAdapter(Context context, int resource, List<Conversation> objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        Conversation conversation = getItem(position);
        ImageView avatar = (ImageView) view.findViewById(R.id.im_row_avatar);
        String avatarUrl = conversation.getAvatar();
        if (avatarUrl == null || avatarUrl.isEmpty()) {
            ImageLoader.getInstance().cancelDisplayTask(avatar);
            avatar.setImageResource(R.drawable.ic_launcher);
        } else {
            ImageLoader.getInstance().displayImage(avatarUrl, avatar, MyApplication.getInstance().avatarOptions);
        }
        long unread = conversation.getUnreadNum();
        TextView unreadView = (TextView) view.findViewById(R.id.im_row_unread);
        unreadView.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        unreadView.setText(unread > 99 ? "99+" : String.valueOf(unread));
        ((TextView) view.findViewById(R.id.im_row_name)).setText(conversation.getName(getContext()));
        ((TextView) view.findViewById(R.id.im_row_message)).setText(conversation.getLastMessageSummary(getContext()));
        long time = conversation.getLastMessageTime();
        ((TextView) view.findViewById(R.id.im_row_time)).setText(time > 0 ? TimeUtil.getChatTimeStr(time) : "");
        return view;
    }
}
