package cn.dorvemex.timchat.activity;

import static cn.dorvemex.android.babyplan.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.TIMConversationType;
import com.tencent.TIMImageElem;
import com.tencent.TIMSoundElem;
import com.tencent.imstub.ImServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.ui.dear.FamilyFixture;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class TIMChatActivityTest {
	private FamilyFixture f;
	private Store.User mum, dad;

	@Before
	public void setUp() {
		f = new FamilyFixture();
		mum = f.store.createUser("13800000001", "secret1", "妈妈", "");
		dad = f.store.createUser("13800000002", "secret2", "爸爸", "");
		f.store.addFriends(mum.chatId, dad.chatId);
	}

	@After
	public void tearDown() {
		f.close();
	}

	private static File file(String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[] {1, 2, 3});
		}
		return file;
	}

	private static TIMSoundElem voice(long seconds) throws Exception {
		TIMSoundElem voice = new TIMSoundElem();
		voice.setPath(file("voice" + seconds + ".amr").getPath());
		voice.setDuration(seconds);
		return voice;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void chatShowsHistoryAndLiveVoicesAndSendsAPicture() throws Exception {
		ImServer.injectMessage(dad.chatId, mum.chatId, voice(3));
		f.signIn(mum);
		Intent open = new Intent().putExtra("chatType", TIMConversationType.C2C).putExtra("identify", dad.chatId);
		TIMChatActivity chat = f.open(TIMChatActivity.class, open);
		ListView list = chat.findViewById(R.id.chat_list);
		waitFor(() -> list.getAdapter().getCount() == 2);

		assertEquals("爸爸", chat.getSupportActionBar().getTitle().toString());
		View heard = FamilyFixture.row(list, 1);
		assertEquals("爸爸", text(heard, R.id.chat_row_sender));
		assertEquals("语音 3″", text(heard, R.id.chat_row_sound));
		assertEquals(0, ImServer.unread(mum.chatId, TIMConversationType.C2C, dad.chatId));

		ImServer.injectMessage(dad.chatId, mum.chatId, voice(5));
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("语音 5″", text(FamilyFixture.row(list, 2), R.id.chat_row_sound));

		chat.findViewById(R.id.chat_picture_btn).performClick();
		Intent pick = shadowOf(chat).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("photo.png"))));
		waitFor(() -> ImServer.messages(dad.chatId, TIMConversationType.C2C, mum.chatId).size() == 3);

		ImServer.Msg sent = ImServer.messages(dad.chatId, TIMConversationType.C2C, mum.chatId).get(2);
		assertEquals(mum.chatId, sent.sender);
		assertTrue(sent.elems.get(0) instanceof TIMImageElem);
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("我", text(FamilyFixture.row(list, 3), R.id.chat_row_sender));
	}
}
