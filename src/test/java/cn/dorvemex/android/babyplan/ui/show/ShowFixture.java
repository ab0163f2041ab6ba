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

import java.io.ByteArrayOutputStream;
import java.util.function.Consumer;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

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
	public final Store.User baby;

	public ShowFixture() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Store.User parent = store.createUser("13800000001", "secret1", "妈妈", "");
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

	/** A served w x h PNG of one colour. */
	public String png(String name, int w, int h) throws Exception {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w * 3; x++) {
				raw.write(x % 3 == 0 ? 0x3f : 0x90);
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw.toByteArray());
		d.finish();
		byte[] buf = new byte[raw.size() + 64];
		byte[] idat = java.util.Arrays.copyOf(buf, d.deflate(buf));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		chunk(png, "IHDR", java.nio.ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] { 8, 2, 0, 0, 0 }).array());
		chunk(png, "IDAT", idat);
		chunk(png, "IEND", new byte[0]);
		return store.putFile(name, png.toByteArray());
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes());
		crc.update(data);
		out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(type.getBytes());
		out.write(data);
		out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
