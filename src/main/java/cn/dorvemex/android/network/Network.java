/*
 * Each public method converts its arguments to BabyApi's string form and hands BabyApi a listener
 * built by listener(). That listener parses the result with Gson into the requested Type, or
 * passes null where no type is given, and routes status 401 to onTokenExpired instead of
 * onFailure. Only markBabyMessageAsRead builds its own request, and it reports through the same
 * adapter.
 */
package cn.dorvemex.android.network;

import android.content.Context;

import cn.dorvemex.android.babyplan.MyApplication;
import cn.dorvemex.android.net.BabyApi;
import cn.dorvemex.android.net.DreamErrorMessage;
import cn.dorvemex.android.net.SimpleAPIListener;
import cn.dorvemex.android.net.VolleyErrorHelper;
import cn.dorvemex.android.network.bean.BabyMessageBean;
import cn.dorvemex.android.network.bean.ErrorBean;
import cn.dorvemex.android.network.bean.UserBean;
import cn.duowan.mobile.netroid.AuthFailureError;
import cn.duowan.mobile.netroid.Listener;
import cn.duowan.mobile.netroid.NetroidError;
import cn.duowan.mobile.netroid.Request;
import cn.duowan.mobile.netroid.request.StringRequest;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.androidannotations.annotations.EBean;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The backend calls of the newer presenters and the im layer, made through BabyApi on the same
 * routes, with typed results.
 */
@EBean
public class Network {
	/**
	 * A TypeToken captures the generic List<UserBean>, which a plain Class object cannot express.
	 */
	private static final Type USERS = new TypeToken<List<UserBean>>() {}.getType();
	private static final Type MESSAGES = new TypeToken<List<BabyMessageBean>>() {}.getType();

	protected Context context;

	Network(Context context) {
		// A null Context falls back to MyApplication's. Otherwise the application context is kept,
		// so the instance does not hold on to an Activity.
		this.context = context == null ? MyApplication.getContext() : context.getApplicationContext();
	}

	private BabyApi api() {
		return BabyApi.getInstance(context);
	}

	public void getBabies(Callback<List<UserBean>> callback) {
		api().getBabyList(listener(callback, USERS));
	}

	public void loginBaby(int babyId, Callback<Void> callback) {
		api().babyLogin(String.valueOf(babyId), listener(callback, null));
	}

	public void followBaby(int babyId, boolean scanCode, Callback<Void> callback) {
		api().followBaby(String.valueOf(babyId), scanCode, listener(callback, null));
	}

	public void unFollowBaby(int babyId, Callback<Void> callback) {
		api().cancelRegard(String.valueOf(babyId), listener(callback, null));
	}

	public void register(String phone, String password, String verifyCode, Callback<Void> callback) {
		api().registerAccount(phone, password, verifyCode, listener(callback, null));
	}

	public void resetPassword(String phone, String verifyCode, String newPassword, Callback<Void> callback) {
		// BabyApi.resetPsw takes the new password before the verify code, the reverse of this
		// method's parameters.
		api().resetPsw(phone, newPassword, verifyCode, listener(callback, null));
	}

	public void getBabyMessages(int type, int page, Callback<List<BabyMessageBean>> callback) {
		api().getMessages(type, page, listener(callback, MESSAGES));
	}

	public void deleteBabyMessage(int id, Callback<Void> callback) {
		api().deleteMessage(id, listener(callback, null));
	}

	public void deleteBabyMessages(int type, Callback<Void> callback) {
		api().deleteAllMessages(type, listener(callback, null));
	}

	/** PUT messages/{id}/read; BabyApi has no call for it. */
	public void markBabyMessageAsRead(int id, final Callback<Void> callback) {
		final SimpleAPIListener l = listener(callback, null);
		String url = BabyApi.MakeURL(BabyApi.DREAM_BABY_PLAN_URL + "/messages/" + id + "/read", null, true);
		api().addToRequestQueue(new StringRequest(Request.Method.PUT, url, new Listener<String>() {
			@Override
			public void onSuccess(String response) {
				l.onResult(response);
			}

			@Override
			public void onError(NetroidError error) {
				// With no response the status is 0, the same convention SimpleAPIListener uses.
				int code = error.networkResponse == null ? 0 : error.networkResponse.statusCode;
				l.onError(VolleyErrorHelper.getMessage(error, context), code);
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// The token is read when the headers are built, so a token refreshed after the
				// request was created is still used.
				return Collections.singletonMap("Authorization", "Bearer " + BabyApi.getAccessToken());
			}
		}, null);
	}

	public void getFamily(String groupId, Callback<List<UserBean>> callback) {
		api().getDearMembers(groupId, listener(callback, USERS));
	}

	public void getUser(String chatId, Callback<UserBean> callback) {
		// This call passes a single class rather than a list type, because the server answers with
		// one user object.
		api().getUserInfoForHx(chatId, listener(callback, UserBean.class));
	}

	public void getFriends(Callback<List<UserBean>> callback) {
		api().getAllContactList(listener(callback, USERS));
	}

	/** Adapts BabyApi's listener: JSON into type (null: no result), 401 into onTokenExpired. */
	private static <T> SimpleAPIListener listener(final Callback<T> callback, final Type type) {
		return new SimpleAPIListener() {
			@Override
			public void onResult(Object result) {
				if (callback != null) {
					// String.valueOf turns a String, JSONObject or JSONArray result back into JSON
					// text for Gson. A null result becomes "null", which Gson parses as null.
					callback.onSuccess(type == null ? null : new Gson().<T>fromJson(String.valueOf(result), type));
				}
			}

			@Override
			public void onError(Object error, int code) {
				if (callback == null) {
					return;
				}
				// SimpleAPIListener.onTokenInValide forwards here with 401 by default, so token
				// rejections end up in onTokenExpired.
				if (code == 401) {
					callback.onTokenExpired();
				} else {
					// Any other error type, including a NetroidError, is reduced to its toString;
					// a null error becomes "null".
					String message = error instanceof DreamErrorMessage ? ((DreamErrorMessage) error).getMessage() : String.valueOf(error);
					callback.onFailure(new ErrorBean(code, message));
				}
			}
		};
	}
}
