/*
 * Tests for the notification settings screen and its three switches: receive, sound and vibrate.
 * The first test clicks each switch and checks that the choice is written to preferences, read
 * back through BpPrefsKeeper into a new UserInfo, and mirrored into the chat model of TIMHelper.
 * The second logs mum into chat, counts incoming messages with a listener, and after each set of
 * clicks sends a message from dad and checks which media players were created and how long the
 * vibrator ran.
 */
package cn.dorvemex.android.babyplan.ui.settings;

import static cn.dorvemex.android.babyplan.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.widget.CompoundButton;

import com.tencent.TIMManager;
import com.tencent.TIMMessageListener;
import com.tencent.imstub.ImServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;

import java.util.ArrayList;
import java.util.List;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.TestSupport;
import cn.dorvemex.android.babyplan.bean.BpPrefsKeeper;
import cn.dorvemex.android.babyplan.bean.UserInfo;
import cn.dorvemex.timchat.TIMHelper;

@RunWith(RobolectricTestRunner.class)
public class SetNotificationTest {
	private final SettingsFixture f = new SettingsFixture();

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	/** What the next start of the app reads back. */
	private UserInfo stored() {
		// A new UserInfo for mum's phone filled only from preferences, so the check sees what was
		// stored rather than the in-memory singleton.
		UserInfo user = new UserInfo(f.app, f.mum.phone);
		BpPrefsKeeper.read(f.app, user);
		return user;
	}

	@Test
	public void switchesShowAndStoreTheChoices() throws Exception {
		f.logIn(f.own);
		SetNotification scene = Robolectric.buildActivity(SetNotification.class).setup().get();
		CompoundButton receive = (CompoundButton) scene.findViewById(R.id.set_receive_notification);
		CompoundButton sound = (CompoundButton) scene.findViewById(R.id.set_sound);
		CompoundButton vibrate = (CompoundButton) scene.findViewById(R.id.set_vibrate);
		// Defaults: receive and sound on, vibrate off.
		assertTrue(receive.isChecked() && sound.isChecked() && !vibrate.isChecked());

		sound.performClick();
		assertFalse(stored().isMsgTipAudio());
		assertFalse(TIMHelper.getInstance().getModel().getSettingMsgSound());

		// each switch reaches its own setting of the chat model
		vibrate.performClick();
		assertTrue(stored().isMsgTipVibrator());
		assertTrue(TIMHelper.getInstance().getModel().getSettingMsgVibrate());
		assertFalse(TIMHelper.getInstance().getModel().getSettingMsgSound());

		receive.performClick();
		assertFalse(stored().isMsgTip());
		assertFalse(TIMHelper.getInstance().getModel().getSettingMsgNotification());
	}

	/**
	 * tones collects every MediaPlayer created and received counts message batches; both are
	 * shared by messageFromDad and the test that installs the listeners filling them.
	 */
	private final List<MediaPlayer> tones = new ArrayList<>();
	private final int[] received = {0};

	/** Dad's chat message reaches mum, with the notifier's quiet second over and nothing played yet. */
	private void messageFromDad() {
		// Clears recorded players and vibrator time and resets the notifier, then sends one text
		// and waits until the counter passes the value read before, so each check sees only this
		// message's effects.
		tones.clear();
		ShadowVibrator.reset();
		TIMHelper.getInstance().getNotifier().reset();
		int before = received[0];
		ImServer.injectMessage(f.dad.chatId, f.mum.chatId, ImServer.text("宝宝睡了吗"));
		waitFor(() -> received[0] > before);
	}

	/** A message from dad gives the tone and the vibration that the switches chose, whichever was touched last. */
	@Test
	public void aNewMessageTonesAndVibratesAsTheSwitchesSay() throws Exception {
		f.logIn(f.own);
		TestSupport.imLogIn(f.mum);
		// Every MediaPlayer created is recorded, and any source reports as 500 ms long with no
		// preparation delay.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> tones.add(player));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		((AudioManager) f.app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		ShadowVibrator vibrator = shadowOf((Vibrator) f.app.getSystemService(Context.VIBRATOR_SERVICE));
		// Counts each batch of incoming messages; the message waiter depends on it.
		TIMMessageListener counter = list -> {
			received[0]++;
			return false;
		};
		TIMManager.getInstance().addMessageListener(counter);
		SetNotification scene = Robolectric.buildActivity(SetNotification.class).setup().get();
		CompoundButton receive = (CompoundButton) scene.findViewById(R.id.set_receive_notification);
		CompoundButton sound = (CompoundButton) scene.findViewById(R.id.set_sound);
		CompoundButton vibrate = (CompoundButton) scene.findViewById(R.id.set_vibrate);

		// sound only, vibrate touched last
		vibrate.performClick();
		vibrate.performClick();
		messageFromDad();
		assertTrue(tones.get(0).isPlaying());
		assertEquals(0, vibrator.getMilliseconds());

		// receive off
		sound.performClick();
		vibrate.performClick();
		receive.performClick();
		messageFromDad();
		assertTrue(tones.isEmpty());
		assertEquals(0, vibrator.getMilliseconds());

		// vibrate only, receive touched last
		receive.performClick();
		messageFromDad();
		assertTrue(tones.isEmpty());
		assertTrue(vibrator.getMilliseconds() > 0);

		// both
		sound.performClick();
		messageFromDad();
		assertTrue(tones.get(0).isPlaying());
		assertTrue(vibrator.getMilliseconds() > 0);
		// The counter is removed so later tests are not counted by it.
		TIMManager.getInstance().removeMessageListener(counter);
	}
}
