package cn.dorvemex.android.babyplan.ui.dear;

import static cn.dorvemex.android.babyplan.TestSupport.waitFor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tencent.TIMSoundElem;
import com.tencent.imstub.ImServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import cn.dorvemex.android.babyplan.TestSupport;
import cn.dorvemex.android.babyplan.bean.BabyInfo;
import cn.dorvemex.android.babyplan.bean.CurrentUserInfo;
import cn.dorvemex.android.babyplan.bean.UserInfo;
import cn.dorvemex.android.net.BabyApi;
import cn.dorvemex.android.net.SimpleAPIListener;
import cn.dorvemex.timchat.Fook;
import cn.dorvemex.timchat.TIMHelper;
import cn.dorvemex.timchat.callback.TValueCallBack;
import server.Store;

/** The family-circle tests' world: stubs/server and the IM stand-in, a signed-in user, open screens. */
public class FamilyFixture {
	public final Store store;
	private final List<ActivityController<?>> screens = new ArrayList<>();

	public FamilyFixture() {
		store = TestSupport.startServer();
		ImServer.reset();
		resetIm();
		TIMHelper.getInstance().setContactList(null);
		UserInfo.mUserInfo = null;
	}

	public void close() {
		for (ActivityController<?> c : screens) {
			c.pause().stop().destroy();
		}
		// no contact sync left running against a stopped server for the next test class
		waitFor(() -> !TIMHelper.getInstance().isSyncingContactsWithServer());
		TestSupport.stopServer();
		resetIm();
	}

	/** A fresh login syncs contacts again (package-private, as ImJobsTest calls it). */
	private static void resetIm() {
		try {
			java.lang.reflect.Method reset = TIMHelper.class.getDeclaredMethod("reset");
			reset.setAccessible(true);
			reset.invoke(TIMHelper.getInstance());
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** What the login screen leaves behind: token, profile with the followed baby, IM login with contacts. */
	public void signIn(Store.User u) {
		Application app = RuntimeEnvironment.getApplication();
		if (!store.babiesOf(u).isEmpty()) {
			store.babyLogin(u, store.babiesOf(u).get(0).id);
		}
		BabyApi.getInstance(app);
		BabyApi.setAccessToken(store.login(u.phone, u.password, Store.CLIENT_ID, Store.CLIENT_SECRET).access);
		final CurrentUserInfo[] me = {null};
		BabyApi.getInstance(app).getCurrentUserInfo(new SimpleAPIListener() {
			@Override
			public void onResult(Object result) {
				me[0] = new Gson().fromJson(result.toString(), CurrentUserInfo.class);
			}
		});
		waitFor(() -> me[0] != null);
		UserInfo info = UserInfo.getUserInfo(app);
		info.setUserMsg(me[0], u.password);
		info.setHxusername(u.chatId);
		info.setRegardBaby(app, me[0].getBaby(), true);
		TestSupport.imLogIn(u);
		final boolean[] follows = {false};
		Fook.asyncFetchFollowMessage(1, new TValueCallBack<List<MessageBean>>() {
			@Override
			public void onSuccess(List<MessageBean> value) {
				follows[0] = true;
			}

			@Override
			public void onError(int code, String desc) {
			}
		});
		Fook.asyncFetchGroupMembers();
		BabyInfo baby = info.getRegardBaby();
		waitFor(() -> follows[0] && (baby == null || !TIMHelper.getInstance().getGroupMembersList(baby.getGroupId()).isEmpty()));
	}

	public <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		screens.add(c);
		return c.get();
	}

	/** A user with the password "secret". */
	public Store.User user(String phone, String nickname) {
		return store.createUser(phone, "secret", nickname, "");
	}

	/** The row views a list shows, laid out as on screen. */
	public static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, (ViewGroup) list);
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The first row whose text view {@code id} reads {@code text}; -1 if none. */
	public static int rowOf(ListView list, int id, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text(row(list, i), id).equals(text)) {
				return i;
			}
		}
		return -1;
	}

	/** A small file standing for a picture the user picks or crops. */
	public static File picture(File file) throws IOException {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[] {1, 2, 3});
		}
		return file;
	}

	public static TIMSoundElem voice(long seconds) {
		TIMSoundElem voice = new TIMSoundElem();
		voice.setDuration(seconds);
		return voice;
	}
}
