/*
 * Loads, pages, deletes and marks as read a category of baby messages through Network, keeping
 * them in one list that the view reads through getMessageList. Loading needs a nonzero type from
 * setType. getNewestBabyMessages resets page to 1 so the success handler replaces the list, while
 * getEarlierBabyMessages asks for the current page and appends. The page counter only advances
 * after a successful, non-null response. Each result goes to an optional CommonCallback, and a
 * token expiry is first passed to the view when one is attached.
 */
package cn.dorvemex.android.babyplan.ui.common.presenter;

import android.support.annotation.Nullable;
import android.util.Log;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.ui.common.callback.CommonCallback;
import cn.dorvemex.android.babyplan.ui.common.view.IBabyMessageView;
import cn.dorvemex.android.network.Callback;
import cn.dorvemex.android.network.Network;
import cn.dorvemex.android.network.bean.BabyMessageBean;
import cn.dorvemex.android.network.bean.ErrorBean;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean
public class BabyMessagePresenter extends BasePresenter<IBabyMessageView> {

    @Bean protected Network network;
    /**
     * Message category sent with fetch and delete-all requests; 0 means unset, and a fetch then
     * only logs an error and never answers its callback.
     */
    private int type = 0;
    /**
     * Next page to request, counting from 1; set to 1 by getNewestBabyMessages and to the fetched
     * page plus one after each successful load.
     */
    private int page = 1;
    /**
     * The same list object is handed out by getMessageList, so callers see the in-place changes
     * made when responses arrive.
     */
    private List<BabyMessageBean> messageList = new ArrayList<>();

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public List<BabyMessageBean> getMessageList() {
        return messageList;
    }

    /**
     * With page at 1, the success handler clears the list before adding, so a refresh replaces the
     * messages instead of appending to them.
     */
    public void getNewestBabyMessages(@Nullable CommonCallback callback) {
        page = 1;
        getEarlierBabyMessages(callback);
    }

    /**
     * Requests the page after the last one loaded; page advances when a page arrives.
     */
    public void getEarlierBabyMessages(@Nullable CommonCallback callback) {
        getBabyMessages(page, callback);
    }

    /**
     * When pos is out of range this only logs, and the callback is never called.
     */
    public void deleteMessage(final int pos, @Nullable final CommonCallback callback) {
        if (pos >= 0 && pos < messageList.size()) {
            final WeakReference<List<BabyMessageBean>> weakMessageList = new WeakReference<>(messageList);
            final BabyMessageBean message = messageList.get(pos);
            network.deleteBabyMessage(message.getId(), new Callback<Void>() {
                @Override
                public void onFailure(ErrorBean error) {
                    if (callback != null) {
                        callback.onFailure(error.getMessage());
                    }
                }

                // With no view attached, nothing is reported, so the callback gets no answer at
                // all.
                @Override
                public void onTokenExpired() {
                    if (getView() != null) {
                        getView().handleTokenExpired();
                        if (callback != null) {
                            callback.onFailure(getView().getActivityContext().getString(R.string.access_token_expired));
                        }
                    }
                }

                @Override
                public void onSuccess(@Nullable Void bean) {
                    if (weakMessageList.get() != null) {
                        List<BabyMessageBean> messageList = weakMessageList.get();
                        // Removes the message itself, wherever the list holds it now.
                        messageList.remove(message);
                    }
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }
            });
        } else {
            Log.e(TAG, "delete message fail, pos=" + pos + " is out of bound[0, " + messageList.size() + ")");
        }
    }

    /**
     * Deletes all messages of the current type on the server, then empties the local list. Unlike
     * loading, it does not go through checkType.
     */
    public void deleteAllMessages(@Nullable final CommonCallback callback) {
        final WeakReference<List<BabyMessageBean>> weakMessageList = new WeakReference<>(messageList);
        network.deleteBabyMessages(type, new Callback<Void>() {
            @Override
            public void onFailure(ErrorBean error) {
                if (callback != null) {
                    callback.onFailure(error.getMessage());
                }
            }

            @Override
            public void onTokenExpired() {
                if (getView() != null) {
                    getView().handleTokenExpired();
                    if (callback != null) {
                        callback.onFailure(getView().getActivityContext().getString(R.string.access_token_expired));
                    }
                }
            }

            @Override
            public void onSuccess(@Nullable Void bean) {
                if (weakMessageList.get() != null) {
                    List<BabyMessageBean> messageList = weakMessageList.get();
                    messageList.clear();
                }
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * Sends one read request per message now in the list, with no callback, so failures go
     * unreported and the local messages are left as they are.
     */
    public void markAllMessagesAsRead() {
        for (BabyMessageBean message : messageList) {
            network.markBabyMessageAsRead(message.getId(), null);
        }
    }

    /**
     * Returns false and logs when type is 0, meaning setType has not been given a category.
     */
    private boolean checkType(int type) {
        boolean isTypeOk;
        if (type == 0) {
            Log.e(TAG, "please set a specified type before call this method.");
            isTypeOk = false;
        } else {
            isTypeOk = true;
        }
        return isTypeOk;
    }

    /**
     * page is passed in and captured by the callback, so the handler knows which page the response
     * belongs to even if the field changes while the request is pending.
     */
    private void getBabyMessages(final int page, @Nullable final CommonCallback callback) {
        if (checkType(type)) {
            final WeakReference<List<BabyMessageBean>> weakMessageList = new WeakReference<>(messageList);
            network.getBabyMessages(type, page, new Callback<List<BabyMessageBean>>() {
                @Override
                public void onFailure(ErrorBean error) {
                    if (callback != null) {
                        callback.onFailure(error.getMessage());
                    }
                }

                @Override
                public void onTokenExpired() {
                    if (getView() != null) {
                        getView().handleTokenExpired();
                        if (callback != null) {
                            callback.onFailure(getView().getActivityContext().getString(R.string.access_token_expired));
                        }
                    }
                }

                @Override
                public void onSuccess(@Nullable List<BabyMessageBean> bean) {
                    // When the list is gone or the body is null, nothing changes, including page,
                    // yet the callback still reports success.
                    if (weakMessageList.get() != null && bean != null) {
                        List<BabyMessageBean> messageList = weakMessageList.get();
                        // Page 1 replaces the list and later pages append. For example, after page
                        // 1 returns 20 items, page becomes 2, and the next getEarlierBabyMessages
                        // appends page 2's items and leaves page at 3.
                        if (page == 1) {
                            messageList.clear();
                            messageList.addAll(bean);
                        } else {
                            messageList.addAll(bean);
                        }
                        // Uses the captured page rather than the field. If two requests overlap,
                        // each sets page to its own page plus one, and the last one to finish
                        // decides the value.
                        BabyMessagePresenter.this.page = page + 1;
                    }
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }
            });
        }
    }
}
