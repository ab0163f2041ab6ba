/*
 * RecyclerView adapter with one row per ChatUserInfo showing avatar, account and nickname, in one
 * of two modes fixed at construction. In add mode each row shows a checkbox, and checked rows are
 * recorded as string positions in selectedPos, which callers read through getSelectedPos.
 * Otherwise checkboxes are hidden and a remove button appears once removable is set. Row events go
 * from each GrantViewHolder to one shared GrantViewHolderListenerImpl, which either updates
 * selectedPos or forwards removal to the optional GrantAdapterInteractionListener.
 */
package cn.dorvemex.android.babyplan.ui.order;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.bean.ChatUserInfo;
import cn.dorvemex.android.net.BabyApi;
import cn.toolbox.NetworkRoundImageView;

import java.util.ArrayList;
import java.util.List;

class GrantAdapter extends RecyclerView.Adapter<GrantAdapter.GrantViewHolder> {
    private Context context;
    private List<ChatUserInfo> grants;
    private GrantViewHolderListenerImpl listener;
    private boolean addGrants;
    /**
     * Read only in onBindViewHolder, and setRemovable does not notify, so visible rows change only
     * when they are rebound.
     */
    boolean removable;

    private GrantAdapterInteractionListener interactionListener;

    interface GrantAdapterInteractionListener {
        public void onRemoveGrants(int pos);
    }


    /**
     * Holds adapter positions as decimal strings, for example "0" and "3", in the order they were
     * checked; unchecking a box removes its entry.
     */
    private List<String> selectedPos = new ArrayList<>();


    GrantAdapter(Context context, List<ChatUserInfo> grants, boolean addGrants) {
        this.context = context;
        this.grants = grants;
        this.addGrants = addGrants;
        // A single listener instance serves every view holder and reaches adapter state through
        // the inner class's reference to this adapter.
        this.listener = new GrantViewHolderListenerImpl();
        removable = false;
    }

    @Override
    public GrantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.item_add_order_sender, parent, false);

        return new GrantViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(GrantViewHolder holder, int position) {
        ChatUserInfo sender = grants.get(position);

        holder.avatarImageView.setImageUrl(BabyApi.getLoadHeadUriFormName(sender.getAvatar()), BabyApi.getInstance(context).getImageLoader());

        String accountStr = context.getString(R.string.placeholder_account) + sender.getPhone();
        String nicknameStr = context.getString(R.string.placeholder_nickname) + sender.getNickname();
        holder.titleTextView.setText(accountStr);
        holder.subTitleTextView.setText(nicknameStr);

        // The remove button shows only outside add mode and while removable. Outside add mode the
        // checkbox is INVISIBLE rather than GONE, so it keeps its space in the row.
        holder.removeBtn.setVisibility(removable && !addGrants ? View.VISIBLE : View.GONE);
        holder.checkBox.setVisibility(!addGrants ? View.INVISIBLE : View.VISIBLE);
        // A recycled holder keeps its old check mark, so it is set from selectedPos on each bind.
        holder.checkBox.setChecked(selectedPos.contains(String.valueOf(position)));
    }

    @Override
    public int getItemCount() {
        return grants.size();
    }

    void setRemovable(boolean removable) {
        this.removable = removable;
    }

    public void setInteractionListener(GrantAdapterInteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    static class GrantViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        NetworkRoundImageView avatarImageView;
        TextView titleTextView;
        TextView subTitleTextView;
        ImageButton removeBtn;
        CheckBox checkBox;

        private GrantViewHolderListener mListener;

        interface GrantViewHolderListener {
            void onClickRemoveBtn(int pos);

            void onCheckBoxChange(int pos, boolean isChecked);
        }

        GrantViewHolder(View itemView, GrantViewHolderListener listener) {
            super(itemView);
            this.mListener = listener;
            avatarImageView = (NetworkRoundImageView) itemView.findViewById(R.id.item_add_order_sender_avatar);
            titleTextView = (TextView) itemView.findViewById(R.id.item_add_order_sender_title);
            subTitleTextView = (TextView) itemView.findViewById(R.id.item_add_order_sender_subtitle);
            removeBtn = (ImageButton) itemView.findViewById(R.id.item_add_order_sender_delete_btn);
            removeBtn.setOnClickListener(this);

            checkBox = (CheckBox) itemView.findViewById(R.id.item_add_order_sender_checkbox);
            checkBox.setOnCheckedChangeListener(this);
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition gives the row's position as currently laid out, and both the
            // remove callback and selectedPos use that value.
            mListener.onClickRemoveBtn(getLayoutPosition());
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            mListener.onCheckBoxChange(getLayoutPosition(), isChecked);
        }
    }

    public List<String> getSelectedPos() {
        return this.selectedPos;
    }

    private class GrantViewHolderListenerImpl implements GrantViewHolder.GrantViewHolderListener {
        @Override
        public void onClickRemoveBtn(int pos) {
            // With no interaction listener registered, tapping remove does nothing.
            if (interactionListener != null)
                interactionListener.onRemoveGrants(pos);
        }

        @Override
        public void onCheckBoxChange(int pos, boolean isChecked) {
            // Storing strings means contains and remove compare by value; with an Integer,
            // List.remove(int) would instead remove by index.
            String posString = String.valueOf(pos);
            if (isChecked && !selectedPos.contains(posString)) {
                selectedPos.add(posString);
            } else if (!isChecked) {
                selectedPos.remove(posString);
            }
        }
    }
}
