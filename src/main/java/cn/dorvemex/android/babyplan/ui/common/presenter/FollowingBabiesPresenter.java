/*
 * Keeps the list of babies the user follows, built from server UserBeans paired with IM profiles
 * from TIMFriendshipProxy and sorted by descending id. It also logs in as a baby, follows and
 * unfollows babies, and remembers in SharedPreferences which baby each user last logged in as, so
 * loadBabyList with a user id can log that baby back in after loading. Every network call reports
 * to an optional callback, and a token expiry always fails that callback with a string resource,
 * after telling the view if one is attached. babyList and currentLoginBaby are replaced or updated
 * from network callbacks, and loginBaby can only set currentLoginBaby for a baby already loaded.
 */
package cn.dorvemex.android.babyplan.ui.common.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.util.Log;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.ui.common.callback.CommonCallback;
import cn.dorvemex.android.babyplan.ui.common.view.IFollowingBabiesView;
import cn.dorvemex.android.network.Callback;
import cn.dorvemex.android.network.Network;
import cn.dorvemex.android.network.bean.ErrorBean;
import cn.dorvemex.android.network.bean.UserBean;
import cn.dorvemex.im.model.user.User;

import com.tencent.TIMFriendshipProxy;
import com.tencent.TIMUserProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class FollowingBabiesPresenter extends BasePresenter<IFollowingBabiesView> {

    /**
     * Key prefix taken from the runtime class name; the user id is appended so each user keeps a
     * separate last baby.
     */
    private final String KEY_LAST_LOGIN_BABY_ID = getClass().getName() + ".lastLoginBabyId";
    /**
     * Default returned by getInt when nothing is stored, meaning no baby is remembered for this
     * user.
     */
    private final int NO_LAST_LOGIN_BABY = -1;
    private TIMFriendshipProxy friendshipProxy;
    /**
     * Mutable list refilled in place and passed directly to onLoadBabyListListener, so a
     * listener's reference sees later reloads.
     */
    private List<User> babyList = new ArrayList<>();
    /**
     * Set only by loginBaby after a successful login, and only when the baby id is found in
     * babyList.
     */
    private User currentLoginBaby;
    private SharedPreferences preferences;
    private Context context;
    @Bean protected Network network;

    /**
     * Receives the loaded list or a failure message; used by the loadBabyList overload that takes
     * no user id.
     */
    public interface onLoadBabyListListener {
        void onSuccess(List<User> newBabyList);
        void onFailure(String msg);
    }

    /**
     * Opens preferences named after the runtime class, which is FollowingBabiesPresenter_ when
     * built through getInstance_. network is not set here, so it must be injected before any
     * request.
     */
    public FollowingBabiesPresenter(Context context) {
        this.friendshipProxy = TIMFriendshipProxy.getInstance();
        this.context = context;
        preferences = context.getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
    }

    /**
     * On success the listener receives the internal babyList itself, unchanged if the server sent
     * null and emptied if it sent an empty list.
     */
    public void loadBabyList(@Nullable final onLoadBabyListListener callback) {
        Log.d(TAG, "get baby list begin.");
        network.getBabies(new Callback<List<UserBean>>() {
            @Override
            public void onFailure(ErrorBean error) {
                Log.e(TAG, "get baby list error, msg=" + error);
                if (callback != null) {
                    callback.onFailure(error.getMessage());
                }
            }

            @Override
            public void onTokenExpired() {
                // The callback fails whether or not a view is attached.
                if (getView() != null) {
                    getView().handleTokenExpired();
                }
                if (callback != null) {
                    callback.onFailure(context.getString(R.string.access_token_expired));
                }
            }

            @Override
            public void onSuccess(@Nullable List<UserBean> beans) {
                Log.d(TAG, "get baby list success, bean=" + beans);
                if (beans != null) {
                    List<User> newBabyList = onLoadBabyList(beans);
                    babyList.clear();
                    if (newBabyList != null) {
                        babyList.addAll(newBabyList);
                    }
                }
                if (callback != null) {
                    callback.onSuccess(babyList);
                }
            }
        });
    }

    /**
     * When the server sends null or an empty list, or no baby is remembered for userId, the
     * callback gets success at once without a login. A remembered id is used even if it is missing
     * from the new list.
     */
    public void loadBabyList(final String userId, @Nullable final CommonCallback callback) {
        Log.d(TAG, "get baby list begin.");
        network.getBabies(new Callback<List<UserBean>>() {
            @Override
            public void onFailure(ErrorBean error) {
                Log.e(TAG, "get baby list error, msg=" + error);
                if (callback != null) {
                    callback.onFailure(error.getMessage());
                }
            }

            @Override
            public void onTokenExpired() {
                if (getView() != null) {
                    getView().handleTokenExpired();
                }
                if (callback != null) {
                    callback.onFailure(context.getString(R.string.access_token_expired));
                }
            }

            @Override
            public void onSuccess(@Nullable List<UserBean> beans) {
                Log.d(TAG, "get baby list success, bean=" + beans);
                if (beans != null) {
                    List<User> newBabyList = onLoadBabyList(beans);
                    babyList.clear();
                    if (newBabyList != null) {
                        babyList.addAll(newBabyList);
                        // log the last used baby back in; the callback is then answered by loginBaby
                        int babyId = getLastLoginBabyId(userId);
                        if (babyId != NO_LAST_LOGIN_BABY) {
                            loginBaby(babyId, userId, callback);
                            return;
                        }
                    }
                }
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * On success the id is saved for userId before babyList is searched. If the id is not in the
     * list, the saved id still changes but currentLoginBaby keeps its old value.
     */
    public void loginBaby(final int babyId, final String userId, @Nullable final CommonCallback callback) {
        Log.d(TAG, "login baby=" + babyId);
        network.loginBaby(babyId, new Callback<Void>() {
            @Override
            public void onFailure(ErrorBean error) {
                Log.e(TAG, "login baby error, msg=" + error);
                if (callback != null) {
                    callback.onFailure(error.getMessage());
                }
            }

            @Override
            public void onTokenExpired() {
                if (getView() != null) {
                    getView().handleTokenExpired();
                }
                if (callback != null) {
                    callback.onFailure(context.getString(R.string.access_token_expired));
                }
            }

            @Override
            public void onSuccess(@Nullable Void bean) {
                Log.d(TAG, "login baby success.");
                setLastLoginBabyId(babyId, userId);
                for (User baby : babyList) {
                    if (baby.getBean().getId() == babyId) {
                        currentLoginBaby = baby;
                        break;
                    }
                }
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * scanCode is passed through to followBaby; babyList is not changed on success.
     */
    public void sendFollowingRequest(int babyId, boolean scanCode, @Nullable final CommonCallback callback) {
        Log.d(TAG, "send following request to baby=" + babyId + ", scanCode=" + scanCode);
        network.followBaby(babyId, scanCode, new Callback<Void>() {
            @Override
            public void onFailure(ErrorBean error) {
                Log.d(TAG, "send follow request error, msg=" + error);
                if (callback != null) {
                    callback.onFailure(error.getMessage());
                }
            }

            @Override
            public void onTokenExpired() {
                if (getView() != null) {
                    getView().handleTokenExpired();
                }
                if (callback != null) {
                    callback.onFailure(context.getString(R.string.access_token_expired));
                }
            }

            @Override
            public void onSuccess(@Nullable Void bean) {
                Log.d(TAG, "send follow request success.");
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * babyList is not changed here, even on success.
     */
    public void deleteFollowingBaby(int babyId, @Nullable final CommonCallback callback) {
        Log.d(TAG, "delete following baby=" + babyId);
        network.unFollowBaby(babyId, new Callback<Void>() {
            @Override
            public void onFailure(ErrorBean error) {
                Log.e(TAG, "delete following baby error, msg=" + error);
                if (callback != null) {
                    callback.onFailure(error.getMessage());
                }
            }

            @Override
            public void onTokenExpired() {
                if (getView() != null) {
                    getView().handleTokenExpired();
                }
                if (callback != null) {
                    callback.onFailure(context.getString(R.string.access_token_expired));
                }
            }

            @Override
            public void onSuccess(@Nullable Void bean) {
                Log.d(TAG, "delete following baby success.");
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * Reloads with no listener and no re-login, so only babyList is refreshed.
     */
    public void onRefreshBabyList() {
        loadBabyList(null);
    }

    /**
     * Checks every baby against every profile and lets each matching User update itself; babies
     * with no matching profile keep their current one.
     */
    public void OnFriendProfileUpdate(List<TIMUserProfile> list) {
        for (User baby : babyList) {
            for (TIMUserProfile profile : list) {
                if (baby.getUseId().equals(profile.getIdentifier())) {
                    baby.onUpdateProfile(profile);
                }
            }
        }
    }

    /**
     * Returns null for a null or empty input, which callers take as an empty list. Each bean is
     * paired with a profile looked up by its chat id, and that profile may be null.
     */
    @Nullable
    private List<User> onLoadBabyList(List<UserBean> beans) {
        List<User> newBabyList;
        if (beans != null && beans.size() != 0) {
            newBabyList = new ArrayList<>();
            for (UserBean bean : beans) {
                TIMUserProfile profile = getUserProfile(bean.getChatId());
                User user = new User(bean, profile);
                newBabyList.add(user);
            }

            // Descending by id, e.g. ids 3, 7, 5 become 7, 5, 3. The subtraction gives the right
            // sign for ids whose difference fits in an int.
            Collections.sort(newBabyList, new Comparator<User>() {
                @Override
                public int compare(User o1, User o2) {
                    return o2.getBean().getId() - o1.getBean().getId();
                }
            });
        } else {
            newBabyList = null;
        }
        return newBabyList;
    }

    @Nullable
    private TIMUserProfile getUserProfile(String id) {
        List<String> ids = new ArrayList<>();
        ids.add(id);
        List<TIMUserProfile> userProfileList = friendshipProxy.getFriendsById(ids);
        return userProfileList != null && userProfileList.size() > 0 ? userProfileList.get(0) : null;
    }

    /**
     * Falls back to NO_LAST_LOGIN_BABY when nothing is stored for this user or preferences are
     * missing.
     */
    private int getLastLoginBabyId(String userId) {
        return preferences != null ? preferences.getInt(KEY_LAST_LOGIN_BABY_ID + userId, NO_LAST_LOGIN_BABY) : NO_LAST_LOGIN_BABY;
    }

    /**
     * apply updates the in-memory value at once and writes to disk asynchronously.
     */
    private void setLastLoginBabyId(int babyId, String userId) {
        if (preferences != null) {
            preferences.edit().putInt(KEY_LAST_LOGIN_BABY_ID + userId, babyId).apply();
        }
    }
}
