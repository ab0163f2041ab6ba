package cn.dorvemex.android.babyplan.ui.show;

import static cn.dorvemex.android.babyplan.TestSupport.waitFor;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Consumer;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.TestSupport;
import cn.dorvemex.android.babyplan.adapter.ShowAdapter;
import cn.dorvemex.android.babyplan.bean.CurrentUserInfo;
import cn.dorvemex.android.babyplan.bean.UserInfo;
import cn.dorvemex.android.babyplan.ui.fragmnet.ShowSceneFragment;
import cn.dorvemex.android.net.BabyApi;
import cn.dorvemex.android.net.SimpleAPIListener;
import server.Store;

/** A parent logged in through BabyApi against stubs/server, regarding one baby, as after Login. */
public final class ShowFixture {
	public final Store store = TestSupport.startServer();
	public final Store.User parent, baby;

	public ShowFixture() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		parent = store.createUser("13800000001", "secret1", "妈妈", "");
		baby = store.createBaby(parent.id, "豆豆", "pw", "");
		UserInfo.mUserInfo = null;
		BabyApi api = BabyApi.getInstance(app);
		JSONObject token = (JSONObject) call(l -> api.checkPassword(parent.phone, "secret1", l));
		BabyApi.setAccessToken(token.getString("access_token"));
		BabyApi.setRefreshToken(token.getString("refresh_token"));
		call(l -> api.babyLogin(String.valueOf(baby.id), l));
		CurrentUserInfo me = new Gson().fromJson(call(api::getCurrentUserInfo).toString(), CurrentUserInfo.class);
		UserInfo user = UserInfo.getUserInfo(app);
		user.setUserMsg(me, "secret1");
		user.setRegardBaby(app, me.getBaby(), true);
	}

	/** The main screen's part: hosts the show tab. */
	public static class Host extends AppCompatActivity implements ShowSceneFragment.OnFragmentInteractionListener {
		@Override
		public void onClickActionScene() {
		}
	}

	public Host host;

	/** Tab 1 opened on the host; returns its list once the first page is in. */
	public ListView openFeed() {
		host = Robolectric.buildActivity(Host.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ShowSceneFragment()).commitNow();
		ListView list = (ListView) ((ViewGroup) ((ViewGroup) host.findViewById(R.id.show_layout_id)).getChildAt(0)).getChildAt(0);
		waitFor(() -> feed(list).getCount() > 0);
		return list;
	}

	public static ShowAdapter feed(ListView list) {
		return (ShowAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Picks an entry of the screen's "more" menu. */
	public static void menu(android.app.Activity screen, int item) {
		org.robolectric.Shadows.shadowOf(screen).clickMenuItem(R.id.menu_more);
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(item).performClick();
	}

	/** Row i of the feed as the list shows it. */
	public static android.view.View row(ListView list, int i) {
		return list.getAdapter().getView(i + 1, null, list);
	}

	private static Object call(Consumer<SimpleAPIListener> request) {
		Object[] got = new Object[1];
		request.accept(new SimpleAPIListener() {
			@Override
			public void onResult(Object result) {
				got[0] = result;
			}
		});
		waitFor(() -> got[0] != null);
		return got[0];
	}

	/** A message of the baby's with a served file as its resource. */
	public Store.Message message(int type, int msgType, int resourceType, String content, String url, int targetId) {
		String resource = "{\"url\":\"" + url + "\",\"width\":40,\"height\":30}";
		return store.addMessage(baby.id, type, msgType, resourceType, "", content, resource, null, targetId);
	}

	/** The messages of a type the parent still sees (first page). */
	public java.util.List<Store.Message> left(int type) {
		return store.messages(parent, baby, type, 1);
	}

	/** A served 40 x 30 PNG under /files/name. */
	public String png(String name) throws Exception {
		try (java.io.InputStream in = ShowFixture.class.getResourceAsStream("pic.png")) {
			return store.putFile(name, in.readAllBytes());
		}
	}
}
