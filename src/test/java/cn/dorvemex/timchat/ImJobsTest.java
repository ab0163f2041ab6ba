package cn.dorvemex.timchat;

import static cn.dorvemex.android.babyplan.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.squareup.otto.Subscribe;
import com.tencent.TIMConversationType;
import com.tencent.TIMGroupDetailInfo;
import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupReceiveMessageOpt;
import com.tencent.TIMImageElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMSoundElem;
import com.tencent.TIMValueCallBack;
import com.tencent.imstub.ImServer;
import com.tencent.imstub.TabletStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.dorvemex.android.babyplan.TestSupport;
import cn.dorvemex.android.babyplan.command.CommandConstant;
import cn.dorvemex.android.babyplan.command.CommandEvent;
import cn.dorvemex.android.babyplan.command.CommandEventStatus;
import cn.dorvemex.android.babyplan.command.CommandManagerV2;
import cn.dorvemex.android.babyplan.command.RealTimeCommand;
import cn.dorvemex.android.babyplan.event.EventBus;
import cn.dorvemex.android.babyplan.ui.common.callback.CommonCallback;
import cn.dorvemex.android.net.BabyApi;
import cn.dorvemex.android.network.bean.BabyMessageBean;
import cn.dorvemex.im.IMConstant;
import cn.dorvemex.im.callback.IMCallback;
import cn.dorvemex.im.callback.IMLoadCallback;
import cn.dorvemex.im.model.conversation.ChatConversation;
import cn.dorvemex.im.model.conversation.ConversationFactory;
import cn.dorvemex.im.model.conversation.ConversationType;
import cn.dorvemex.im.model.conversation.FollowConversation;
import cn.dorvemex.im.model.conversation.FollowConversation_;
import cn.dorvemex.im.model.conversation.FriendConversation;
import cn.dorvemex.im.model.conversation.FriendConversation_;
import cn.dorvemex.im.model.group.Group;
import cn.dorvemex.im.model.message.BaseMessage;
import cn.dorvemex.im.model.message.FriendMessage;
import cn.dorvemex.im.model.message.ImageMessage;
import cn.dorvemex.im.model.message.Message;
import cn.dorvemex.im.model.message.MessageFactory;
import cn.dorvemex.im.model.message.TimeTipMessage;
import cn.dorvemex.im.platform.ConversationManager_;
import cn.dorvemex.im.platform.FriendsManager;
import cn.dorvemex.im.platform.FriendsManager_;
import cn.dorvemex.im.platform.GroupsManager_;
import cn.dorvemex.im.platform.Platform;
import cn.dorvemex.im.platform.Platform_;
import cn.dorvemex.timchat.callback.TValueCallBack;
import cn.dorvemex.timchat.presenter.FriendshipManagerPresenter;
import cn.dorvemex.timchat.viewfeatures.FriendshipMessageView;
import server.Store;

/** The IM jobs through the app's own classes, against the IM stand-in and stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class ImJobsTest {
	private Store store;
	private Store.User mum;

	/** What a callback was told: 1 success, -1 error. */
	static class Done implements IMCallback {
		/**
		 * 0 until a callback arrives; the waits check result != 0.
		 */
		int result;

		@Override
		public void onSuccess() {
			result = 1;
		}

		@Override
		public void onError(String errorInfo) {
			result = -1;
		}
	}

	@Before
	public void setUp() {
		store = TestSupport.startServer();
		ImServer.reset();
		// TIMHelper is a shared instance, so its state and contact list are cleared for each test.
		TIMHelper.getInstance().reset();
		TIMHelper.getInstance().setContactList(null);
		mum = store.createUser("13800000001", "secret1", "妈妈", "");
	}

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	/** What the login screen does after the server login: the IM login with the server's userSig. */
	private void logIn(Store.User u) {
		BabyApi.getInstance(RuntimeEnvironment.getApplication());
		// The access token comes straight from the store's login, without an HTTP request.
		BabyApi.setAccessToken(store.login(u.phone, u.password, Store.CLIENT_ID, Store.CLIENT_SECRET).access);
		TestSupport.imLogIn(u);
	}

	/** As the chat screen opens: the conversation with its newest page of history. */
	private static ChatConversation openChat(String peer) {
		ChatConversation chat = (ChatConversation) ConversationFactory.createConversation(peer, ConversationType.C2C);
		// loaded takes isFinished, so the wait ends only when the load reports itself finished.
		final boolean[] loaded = {false};
		chat.asyncGetRecentMessages(new IMLoadCallback() {
			@Override
			public void onLoadSuccess(boolean isFinished) {
				loaded[0] = isFinished;
			}

			@Override
			public void onLoadError(String errorInfo) {
			}
		});
		waitFor(() -> loaded[0]);
		return chat;
	}

	private static String voiceFile() throws Exception {
		File voice = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice.amr");
		// Every call overwrites the same cache file with three bytes and returns its path.
		try (FileOutputStream out = new FileOutputStream(voice)) {
			out.write(new byte[]{1, 2, 3});
		}
		return voice.getPath();
	}

	@Test
	public void voiceMessageSentFromTheChatLandsInThePeersHistory() throws Exception {
		Store.User dad = store.createUser("13800000002", "secret2", "爸爸", "");
		logIn(mum);
		ChatConversation chat = openChat(dad.chatId);

		// The duration 3 passed here is what the peer's history is checked for.
		Message message = MessageFactory.createSoundMessage(voiceFile(), 3);
		Done sent = new Done();
		chat.sendMessage(message, sent);
		waitFor(() -> sent.result != 0);

		assertEquals(1, sent.result);
		// shown at once, after its time tip
		assertEquals(2, chat.getMessagesList().size());
		assertEquals(message, chat.getMessagesList().get(1));
		List<ImServer.Msg> history = ImServer.messages(dad.chatId, TIMConversationType.C2C, mum.chatId);
		assertEquals(1, history.size());
		assertEquals(mum.chatId, history.get(0).sender);
		assertEquals(3, ((TIMSoundElem) history.get(0).elems.get(0)).getDuration());
	}

	@Test
	public void chatHistoryReadsOldestFirstWithTheirMessagesOnTheirSide() throws Exception {
		Store.User dad = store.createUser("13800000002", "secret2", "爸爸", "");
		logIn(mum);
		List<String> sent = new ArrayList<>();
		for (int i = 0; i < 2; i++) {
			TIMSoundElem voice = new TIMSoundElem();
			voice.setPath(voiceFile());
			// The ids are kept in sending order, so the shown list can be compared in that order.
			sent.add(ImServer.injectMessage(dad.chatId, mum.chatId, voice).id);
		}
		ChatConversation chat = openChat(dad.chatId);

		List<BaseMessage> shown = chat.getMessagesList();
		// Three entries: a leading time tip and the two voices, oldest first.
		assertEquals(3, shown.size());
		assertTrue(shown.get(0) instanceof TimeTipMessage);
		assertEquals(sent, Arrays.asList(shown.get(1).getId(), shown.get(2).getId()));
		// The newest voice came from dad, so it is not marked as mum's own.
		assertFalse(((Message) shown.get(2)).isSelf());
	}

	@Test
	public void tabletReplyStartsTheCommand() {
		Store.User baby = store.createBaby(mum.id, "宝宝", "pw", "");
		TabletStandIn tablet = TabletStandIn.attach(baby.chatId);
		logIn(mum);
		final List<CommandEvent> events = new ArrayList<>();
		// An Otto subscriber standing in for the screen; every CommandEvent posted on the bus is
		// collected.
		Object screen = new Object() {
			@Subscribe
			public void onCommand(CommandEvent event) {
				events.add(event);
			}
		};
		EventBus.getInstance().register(screen);
		CommandManagerV2 manager = CommandManagerV2.getInstance(RuntimeEnvironment.getApplication());
		// The manager is configured with mum's chat id and the baby's before the command is
		// prepared.
		manager.config(mum.chatId);
		try {
			manager.setBabyId(baby.chatId);
			manager.prepareSendingCommand(new RealTimeCommand(baby.id, baby.chatId, CommandConstant.MUMMY_REALTIME_COMMAND,
					CommandConstant.COMMAND_EAT, CommandConstant.COMMAND_NAME_EAT, new TIMMessage().timestamp() * 1000L, 300, true));
			// Waits for a COMMAND_START status among the collected events.
			waitFor(() -> events.stream().anyMatch(e -> e.getStatus() == CommandEventStatus.COMMAND_START));

			assertEquals(CommandConstant.COMMAND_EAT, tablet.running());
			assertEquals(CommandConstant.COMMAND_EAT, manager.getCurCommand().getCommandType());
		} finally {
			// Unregistering and releasing the shared manager and bus keeps this test's command
			// state out of later tests.
			EventBus.getInstance().unregister(screen);
			manager.release();
			tablet.detach();
		}
	}

	@Test
	public void acceptedFriendRequestMakesAFriendAndAContact() {
		Store.User dad = store.createUser("13800000002", "secret2", "爸爸", "");
		logIn(mum);
		// A request from dad to mum, which the presenter should report as the newest friendship
		// message.
		ImServer.friendRequest(dad.chatId, mum.chatId, "我是爸爸");
		final FriendMessage[] newest = {null};
		FriendshipManagerPresenter presenter = new FriendshipManagerPresenter(new FriendshipMessageView() {
			@Override
			public void onGetFriendshipLastMessage(FriendMessage message, long unreadCount) {
				newest[0] = message;
			}

			@Override
			public void onGetFriendshipMessage(List<FriendMessage> message) {
			}
		});
		presenter.getFriendshipLastMessage();
		waitFor(() -> newest[0] != null);
		assertEquals(dad.chatId, newest[0].getSender());

		Done answered = new Done();
		// Accepting is checked by waiting until dad appears in TIMHelper's contact list.
		presenter.answerFriendRequest(newest[0].getSender(), true, answered);
		waitFor(() -> TIMHelper.getInstance().getContactList().containsKey(dad.chatId));

		assertEquals(1, answered.result);
		// The server now lists dad as mum's friend.
		assertEquals(dad.chatId, store.friendsOf(mum.chatId).get(0).chatId);
	}

	@Test
	public void adminPushReloadsTheUsersProfile() {
		logIn(mum);
		final boolean[] reloaded = {false};
		// The profile reload is observed as a local broadcast of action_regard_changed.
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				reloaded[0] = true;
			}
		}, new IntentFilter("action_regard_changed"));
		// 100005: the user's profile changed on the server
		ImServer.injectMessage(IMConstant.TIM_ADMIN, mum.chatId, ImServer.text("100005"));
		waitFor(() -> reloaded[0]);
	}

	@Test
	public void loginElsewhereShowsTheForcedLogoutAlert() {
		logIn(mum);
		ImServer.forceOffline();
		// The alert is expected as an activity started from the application.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

		Intent alert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("cn.dorvemex.android.babyplan.ui.AlertActivity", alert.getComponent().getClassName());
	}

	@Test
	public void aPageOfDeletedMessagesIsSkippedAndAPlaceholderIsReplacedAndSent() throws Exception {
		Store.User dad = store.createUser("13800000002", "secret2", "爸爸", "");
		logIn(mum);
		for (int i = 0; i < 21; i++) {
			TIMSoundElem voice = new TIMSoundElem();
			voice.setPath(voiceFile());
			ImServer.injectMessage(dad.chatId, mum.chatId, voice);
		}
		List<ImServer.Msg> mine = ImServer.messages(mum.chatId, TIMConversationType.C2C, dad.chatId);
		// Removes items 1 to 20, twenty messages, leaving only mine.get(0), the oldest voice.
		for (ImServer.Msg m : mine.subList(1, 21)) {
			ImServer.remove(m);
		}
		// the newest page is all deleted: the oldest voice still shows
		ChatConversation chat = openChat(dad.chatId);
		// Two entries: the time tip and the one voice left.
		assertEquals(2, chat.getMessagesList().size());
		assertEquals(mine.get(0).id, chat.getMessagesList().get(1).getId());

		Message placeholder = MessageFactory.createSoundMessage(voiceFile(), 2);
		// The placeholder is shown first, then replaced by the real voice, which is sent.
		chat.willSendMessage(placeholder);
		Message voice = MessageFactory.createSoundMessage(voiceFile(), 3);
		Done sent = new Done();
		chat.replaceWillSendMessage(placeholder, voice, sent);
		waitFor(() -> sent.result != 0);

		assertEquals(1, sent.result);
		// The replacement ends up as the last message shown.
		assertEquals(voice, chat.getMessagesList().get(chat.getMessagesList().size() - 1));
		// Index 21 follows the 21 injected voices on dad's side, so mum's sent voice comes next.
		assertEquals(mum.chatId, ImServer.messages(dad.chatId, TIMConversationType.C2C, mum.chatId).get(21).sender);
	}

	@Test
	public void aReceivedPictureDownloads() throws Exception {
		Store.User dad = store.createUser("13800000002", "secret2", "爸爸", "");
		store.addFriends(mum.chatId, dad.chatId);
		logIn(dad);
		TIMImageElem picture = new TIMImageElem();
		// The picture's path uses the three-byte cache file.
		picture.setPath(voiceFile());
		TIMMessage fromDad = new TIMMessage();
		fromDad.addElement(picture);
		Done sent = new Done();
		// Dad sends through TIMManager directly; mum then logs in to receive the picture.
		TIMManager.getInstance().getConversation(TIMConversationType.C2C, mum.chatId).sendMessage(fromDad, new TIMValueCallBack<TIMMessage>() {
			@Override
			public void onError(int code, String desc) {
				sent.onError(desc);
			}

			@Override
			public void onSuccess(TIMMessage message) {
				sent.onSuccess();
			}
		});
		waitFor(() -> sent.result == 1);
		logIn(mum);

		// Index 1 skips the leading time tip.
		ImageMessage received = (ImageMessage) openChat(dad.chatId).getMessagesList().get(1);
		File saved = new File(RuntimeEnvironment.getApplication().getCacheDir(), "large.png");
		// Downloads the second entry of the picture's image list into large.png.
		ImageMessage.Image image = new ImageMessage.Image(((TIMImageElem) received.getMessage().getElement(0)).getImageList().get(1), saved.getPath());
		Done downloaded = new Done();
		received.downloadImage(image, downloaded);
		waitFor(() -> downloaded.result != 0);

		assertEquals(1, downloaded.result);
		assertTrue(saved.isFile());
	}

	@Test
	public void removingTheLastFriendRequestOrAllFollowMessagesLeavesNothing() {
		Store.User dad = store.createUser("13800000002", "secret2", "爸爸", "");
		logIn(mum);
		ImServer.friendRequest(dad.chatId, mum.chatId, "我是爸爸");
		// The friend-request conversation is a shared instance, loaded before one of its entries
		// is deleted.
		FriendConversation requests = FriendConversation_.getInstance_(RuntimeEnvironment.getApplication());
		final boolean[] loaded = {false};
		requests.asyncGetRecentMessages(new IMLoadCallback() {
			@Override
			public void onLoadSuccess(boolean isFinished) {
				loaded[0] = true;
			}

			@Override
			public void onLoadError(String errorInfo) {
			}
		});
		waitFor(() -> loaded[0]);
		Done deleted = new Done();
		// Deleting entry 0, the only request, must leave no last message.
		requests.deleteMessage(0, deleted);
		waitFor(() -> deleted.result != 0);
		assertEquals(1, deleted.result);
		assertNull(requests.getLastMessage());

		FollowConversation follows = FollowConversation_.getInstance_(RuntimeEnvironment.getApplication());
		// A single unread follow message, built from JSON, so there is something to clear.
		follows.onReceiveNewMessages(Collections.singletonList(
				new Gson().fromJson("{\"id\":1,\"userId\":2,\"created\":1500000000,\"read\":false}", BabyMessageBean.class)));
		Done cleared = new Done();
		follows.deleteAllMessage(cleared);
		// Asserted without waiting: deleteAllMessage is expected to answer before it returns.
		assertEquals(1, cleared.result);
		assertEquals(0, follows.getUnreadCount());
	}

	@Test
	public void familyGroupMuteAnswersAndAnEmptyBabyListHasNoGroups() {
		Store.User baby = store.createBaby(mum.id, "宝宝", "pw", "");
		logIn(mum);
		final List<TIMGroupDetailInfo> infos = new ArrayList<>();
		TIMGroupManager.getInstance().getGroupDetailInfo(Collections.singletonList(baby.groupId), new TIMValueCallBack<List<TIMGroupDetailInfo>>() {
			@Override
			public void onError(int code, String desc) {
			}

			@Override
			public void onSuccess(List<TIMGroupDetailInfo> list) {
				infos.addAll(list);
			}
		});
		waitFor(() -> !infos.isEmpty());
		Group family = new Group(infos.get(0), null);

		Done muted = new Done();
		family.setNoDisturb(true, muted);
		waitFor(() -> muted.result != 0);
		assertEquals(1, muted.result);
		assertEquals(TIMGroupReceiveMessageOpt.ReceiveNotNotify, ImServer.receiveOpt(mum.chatId, baby.groupId));

		// The next modifyReceiveMessageOpt fails with code 6012, so the unmute reports -1 and the
		// group stays muted.
		ImServer.failNext("modifyReceiveMessageOpt", 6012, "offline");
		Done unmuted = new Done();
		family.setNoDisturb(false, unmuted);
		waitFor(() -> unmuted.result != 0);
		assertEquals(-1, unmuted.result);
		assertTrue(family.isNoDisturb());

		final int[] groups = {0};
		// With an empty baby list, getGroups must succeed before it returns, since groups[0] is
		// asserted at once.
		GroupsManager_.getInstance_(RuntimeEnvironment.getApplication()).getGroups(new ArrayList<>(), new CommonCallback() {
			@Override
			public void onSuccess() {
				groups[0] = 1;
			}

			@Override
			public void onFailure(String msg) {
				groups[0] = -1;
			}
		});
		assertEquals(1, groups[0]);
	}

	@Test
	public void platformLoginLoadsConversationsAndFriendsAgainAfterALogout() {
		Store.User dad = store.createUser("13800000002", "secret2", "爸爸", "");
		store.addFriends(mum.chatId, dad.chatId);
		ImServer.injectMessage(dad.chatId, mum.chatId, ImServer.text("你好"));
		BabyApi.getInstance(RuntimeEnvironment.getApplication());
		// Only the server login happens here; IM login and logout go through Platform in the loop.
		BabyApi.setAccessToken(store.login(mum.phone, mum.password, Store.CLIENT_ID, Store.CLIENT_SECRET).access);
		Platform platform = Platform_.getInstance_(RuntimeEnvironment.getApplication());
		// Two rounds with a logout between them, so the second login must load mum's conversations
		// again.
		for (int i = 0; i < 2; i++) {
			Done in = new Done();
			platform.login(mum.chatId, mum.userSig, in);
			waitFor(() -> in.result != 0);
			assertEquals(1, in.result);
			waitFor(() -> ConversationManager_.getInstance_(RuntimeEnvironment.getApplication()).getConversations().stream()
					.anyMatch(c -> dad.chatId.equals(c.getIdentifier())));
			Done out = new Done();
			platform.logout(out);
			waitFor(() -> out.result != 0);
		}
	}

	@Test
	public void friendsLoadedTwiceAreHeldOnceWithTheirNewProfile() {
		Store.User dad = store.createUser("13800000002", "secret2", "爸爸", "");
		store.addFriends(mum.chatId, dad.chatId);
		logIn(mum);
		FriendsManager friends = FriendsManager_.getInstance_(RuntimeEnvironment.getApplication());
		// Dad's nickname changes before each load, so the friend kept afterwards must carry the
		// second one.
		for (String nickname : new String[]{"爸爸", "老爸"}) {
			store.updateProfile(dad, nickname, null, null);
			Done loaded = new Done();
			friends.loadFriends(loaded);
			waitFor(() -> loaded.result != 0);
		}
		assertEquals("老爸", friends.getFriend(dad.chatId).getBean().getNickname());
	}

	@Test
	public void anEmptyBlacklistIsFetchedAgain() {
		logIn(mum);
		// fetched is set only by an empty list, and both fetches, the second after an empty first,
		// must give one.
		for (int i = 0; i < 2; i++) {
			final boolean[] fetched = {false};
			TIMHelper.getInstance().asyncFetchBlackListFromServer(new TValueCallBack<List<String>>() {
				@Override
				public void onSuccess(List<String> ids) {
					fetched[0] = ids.isEmpty();
				}

				@Override
				public void onError(int code, String desc) {
				}
			});
			waitFor(() -> fetched[0]);
		}
	}
}
