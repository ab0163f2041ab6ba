/*
 * ListView adapter that shows the current grant holders with avatar, phone and nickname, and lets
 * the user revoke one. setEdit toggles a delete icon on every row. Tapping it opens a confirmation
 * dialog, and on confirmation deleteGrant sends that row's user id to BabyApi.deleteGrants behind
 * a non-cancelable dialog. On success the matching users are removed from the shared grants list,
 * and the empty view and edit button handed in by the caller are updated, so the adapter also
 * drives views outside the list. A 401 error goes to the login scene and other errors show a
 * toast.
 */
package cn.dorvemex.android.babyplan.ui.order;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorvemex.android.babyplan.MyApplication;
import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.Util.ToastUtils;
import cn.dorvemex.android.babyplan.bean.ChatUserInfo;
import cn.dorvemex.android.babyplan.common.AlertDialog;
import cn.dorvemex.android.babyplan.common.RemindDialog;
import cn.dorvemex.android.babyplan.common.TipsDialog;
import cn.dorvemex.android.net.BabyApi;
import cn.dorvemex.android.net.SimpleAPIListener;
import cn.toolbox.NetworkRoundImageView;

import java.util.ArrayList;
import java.util.List;

public class GrantsAdapter extends BaseAdapter {
    private List<ChatUserInfo> grants;
    private Context context;
    private boolean isEdit;//是否是编辑
    private RemindDialog remindDialog;
    private TipsDialog tipsDialog;
    /**
     * Owned by the hosting screen; shown after the last grant is deleted and hidden after any
     * delete that leaves entries.
     */
    private RelativeLayout empty;
    private TextView editBtn;

    public GrantsAdapter(Context context, List<ChatUserInfo> grants, RelativeLayout empty, TextView editBtn) {
        this.context = context;
        this.grants = grants;
        isEdit = false;
        this.empty = empty;
        this.editBtn = editBtn;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // A new row is inflated and its child views cached in a ViewHolder tag, while a recycled
        // row reuses the cached views. Every field below is therefore set on each call, so no
        // stale content carries over from another row.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.grants_list_item, null);
            holder.imageView = (NetworkRoundImageView) convertView.findViewById(R.id.avatar_rivid);
            holder.account = (TextView) convertView.findViewById(R.id.account);
            holder.nick = (TextView) convertView.findViewById(R.id.nick);
            holder.deleteIcon = (ImageView) convertView.findViewById(R.id.delete_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ChatUserInfo user = grants.get(position);

        holder.imageView.setDefaultImageResId(R.drawable.default_icon);
        // A null entry shows fixed placeholder text and an empty image URL instead of user data.
        if (user != null) {
            convertView.setVisibility(View.VISIBLE);
            holder.account.setText(user.getPhone());
            holder.nick.setText(user.getNickname());
            holder.imageView.setRoundAngle(90);
            holder.imageView.setImageUrl(BabyApi.getLoadHeadUriFormName(user.getAvatar()), BabyApi.getInstance(context).getImageLoader());
            holder.deleteIcon.setSelected(true);
        } else {
            holder.account.setText("0");
            holder.nick.setText("小小读书郎");
            holder.imageView.setRoundAngle(90);
            holder.imageView.setImageUrl("", BabyApi.getInstance(context).getImageLoader());
        }

        // INVISIBLE rather than GONE keeps the row layout the same when edit mode toggles.
        if (isEdit) {
            holder.deleteIcon.setVisibility(View.VISIBLE);
        } else {
            holder.deleteIcon.setVisibility(View.INVISIBLE);
        }

        // The user id rides on the icon's tag, so the click handler reads it from the clicked view
        // and acts on the row's current user even after the view is recycled.
        holder.deleteIcon.setTag(user != null ? user.getId() : null);
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final AlertDialog alertDialog = new AlertDialog(context, "确定要删除这个人的妈咪指令权限吗？", "确定", "取消", new AlertDialog.AlertDialogListener() {
                    @Override
                    public void onClickButton(AlertDialog alertDialog, int btnId) {
                        // Only button id 1 from the dialog starts the deletion, and only for a row
                        // with a user; any other button does nothing here.
                        if (btnId == 1 && v.getTag() != null) {
                            deleteGrant(v.getTag().toString());
                        }
                    }
                });
                alertDialog.show();
            }
        });

        return convertView;
    }

    @Override
    public int getCount() {
        return grants.size();
    }

    @Override
    public Object getItem(int position) {
        return grants.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * notifyDataSetChanged redraws every row, so all delete icons appear or disappear at once.
     */
    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
        notifyDataSetChanged();
    }

    public boolean getEdit() {
        return this.isEdit;
    }

    private void deleteGrant(final String id) {
        // Reused if still held; both callbacks dismiss and null it, so a later delete builds a new
        // dialog.
        if (remindDialog == null) {
            remindDialog = new RemindDialog(context,
                    R.layout.dialog_remind,
                    R.style.mdialog,
                    R.string.delete_grants,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }
        remindDialog.setCancelable(false);
        remindDialog.show();

        final List<String> deleteList = new ArrayList<>();
        deleteList.add(id);
        BabyApi.getInstance(context).deleteGrants(deleteList, new SimpleAPIListener() {
            @Override
            public void onResult(Object result) {
                // The loop iterates a copy because removing from grants while iterating it
                // directly would throw ConcurrentModificationException. Ids are compared as
                // strings: "" + getId() turns id 42 into "42", matching the tag string that was
                // sent.
                List<ChatUserInfo> temp = new ArrayList<>();
                temp.addAll(grants);
                for (ChatUserInfo deleteGrant : temp) {
                    if (deleteList.contains("" + deleteGrant.getId())) {
                        grants.remove(deleteGrant);
                    }
                }
                // Once the list is empty, edit mode is switched off and the edit button is reset
                // and hidden, since nothing is left to edit.
                if (grants.size() == 0) {
                    empty.setVisibility(View.VISIBLE);
                    setEdit(false);
                    editBtn.setText("编辑");
                    editBtn.setVisibility(View.GONE);
                } else {
                    empty.setVisibility(View.GONE);
                }
                if (remindDialog != null) {
                    remindDialog.dismiss();
                    remindDialog = null;
                }
                ((Activity) (context)).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The refresh is posted to the UI thread through a cast of context to
                        // Activity, so this adapter needs an Activity context.
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onError(Object e, int errno) {
                if (remindDialog != null) {
                    remindDialog.dismiss();
                    remindDialog = null;
                }
                if (errno == 401) {
                    MyApplication.backToLoginScene(context);
                } else {
                    ToastUtils.show(context, e.toString(), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Caches a row's child views in the row's tag, so getView avoids repeated findViewById calls.
     */
    private static class ViewHolder {
        NetworkRoundImageView imageView;
        TextView account;
        TextView nick;
        ImageView deleteIcon;
    }

}
