/*
 * Lists friend requests and lets each pending one be accepted or refused. onCreate asks
 * FriendshipManagerPresenter for the requests, and the answer arrives in onGetFriendshipMessage.
 * That method replaces the shared requests list, refreshes the adapter and the empty view, marks
 * everything read and sends action_contact_invited_read locally. Accept or refuse sends the answer
 * through the presenter; only on success does the request's status change, and then its row swaps
 * the buttons for a status label.
 */
package cn.dorvemex.android.babyplan.ui.dear;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.Util.ToastUtils;
import cn.dorvemex.android.babyplan.ui.common.view.BActivity;
import cn.dorvemex.im.callback.IMCallback;
import cn.dorvemex.im.model.message.FriendMessage;
import cn.dorvemex.im.model.message.FriendMessageStatus;
import cn.dorvemex.timchat.presenter.FriendshipManagerPresenter;
import cn.dorvemex.timchat.viewfeatures.FriendshipMessageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Friend requests (the friend-request row of the family-circle tab): who asks and with which
 * words, newest first, each to accept or refuse. Opening the screen reads them all.
 */
public class FriendRequestActivity extends BActivity implements FriendshipMessageView {
    private FriendshipManagerPresenter presenter;
    /**
     * The same list backs RequestAdapter, since the adapter is built on it; changes here appear
     * after notifyDataSetChanged.
     */
    private final List<FriendMessage> requests = new ArrayList<>();
    private RequestAdapter adapter;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_request);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.im_row_friend_requests);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        emptyView = findViewById(R.id.friend_request_empty);
        adapter = new RequestAdapter(this);
        ((ListView) findViewById(R.id.friend_request_list)).setAdapter(adapter);
        presenter = new FriendshipManagerPresenter(this);
        // The result arrives in onGetFriendshipMessage, and the empty view is only set there, so
        // until then it shows as the layout leaves it.
        presenter.getFriendshipMessage();
    }

    /**
     * Left empty because this screen uses only the full request list, not the last-message
     * summary.
     */
    @Override
    public void onGetFriendshipLastMessage(FriendMessage message, long unreadCount) {
    }

    @Override
    public void onGetFriendshipMessage(List<FriendMessage> message) {
        // Cleared first, so a repeated delivery replaces the rows instead of adding duplicates.
        requests.clear();
        requests.addAll(message);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(requests.isEmpty() ? View.VISIBLE : View.GONE);
        // Reading is marked after the list is shown, and the local broadcast lets receivers of
        // action_contact_invited_read refresh what they show.
        presenter.readAllFriendshipMessage();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("action_contact_invited_read"));
    }

    /**
     * Sends the answer for the request's sender. The callback updates the same object the adapter
     * shows, so the row changes on redraw. On error the status stays as it was, so the buttons
     * remain and the user can try again.
     */
    private void answer(final FriendMessage request, final boolean accept) {
        presenter.answerFriendRequest(request.getSender(), accept, new IMCallback() {
            @Override
            public void onSuccess() {
                request.setStatus(accept ? FriendMessageStatus.ACCEPTED : FriendMessageStatus.REJECTED);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String errorInfo) {
                ToastUtils.show(FriendRequestActivity.this, getString(R.string.friend_request_answer_fail), Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class RequestAdapter extends ArrayAdapter<FriendMessage> {
        RequestAdapter(Context context) {
            super(context, R.layout.row_friend_request, requests);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every field below is set again, including visibility and click
            // listeners; a reused row keeps nothing from its previous request.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.row_friend_request, parent, false);
            final FriendMessage request = getItem(position);
            // Falls back to the sender id when there is no item or the nickname is null or empty;
            // for example, a nickname of "" shows the sender string.
            String nickname = request.getItem() == null ? null : request.getItem().getNickname();
            ((TextView) view.findViewById(R.id.friend_request_name)).setText(
                    nickname == null || nickname.isEmpty() ? request.getSender() : nickname);
            ((TextView) view.findViewById(R.id.friend_request_wording)).setText(
                    request.getItem() == null ? "" : request.getItem().getAddWording());
            View accept = view.findViewById(R.id.friend_request_accept);
            View refuse = view.findViewById(R.id.friend_request_refuse);
            TextView status = (TextView) view.findViewById(R.id.friend_request_status);
            // Any status other than ACCEPTED or REJECTED counts as pending and shows both buttons.
            boolean answered = request.getStatus() == FriendMessageStatus.ACCEPTED
                    || request.getStatus() == FriendMessageStatus.REJECTED;
            accept.setVisibility(answered ? View.GONE : View.VISIBLE);
            refuse.setVisibility(answered ? View.GONE : View.VISIBLE);
            status.setVisibility(answered ? View.VISIBLE : View.GONE);
            // The text is set even while hidden; a pending row gets the refused text but keeps it
            // GONE.
            status.setText(request.getStatus() == FriendMessageStatus.ACCEPTED
                    ? R.string.friend_request_accepted : R.string.friend_request_refused);
            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    answer(request, true);
                }
            });
            refuse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    answer(request, false);
                }
            });
            return view;
        }
    }
}
