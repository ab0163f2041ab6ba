package cn.dorvemex.android.babyplan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.TIMUser;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import cn.dorvemex.im.IMConstant;
import cn.dorvemex.timchat.TIMHelper;
import server.BabyServer;
import server.Store;

/** Starts stubs/server where res/values/config.xml points, and waits on the main looper. */
public final class TestSupport {
	private static BabyServer server;

	public static Store startServer() {
		Store.get().reset();
		if (server == null) {
			String url = RuntimeEnvironment.getApplication().getString(R.string.server_url);
			server = BabyServer.start(Uri.parse(url).getPort());
		}
		return Store.get();
	}

	public static void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	private static void sleep() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until no thread runs the given class's run(): a worker has posted its result. */
	public static void waitForWorker(Class<?> runnable) {
		long end = System.currentTimeMillis() + 10000;
		while (Thread.getAllStackTraces().values().stream().anyMatch(stack -> java.util.Arrays.stream(stack)
				.anyMatch(f -> f.getClassName().equals(runnable.getName()) && f.getMethodName().equals("run")))) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			sleep();
		}
	}

	/** The IM login the login screen makes with the server's userSig, waited for with its contact sync. */
	public static void imLogIn(Store.User u) {
		TIMUser user = new TIMUser();
		user.setIdentifier(u.chatId);
		final boolean[] in = {false};
		TIMManager.getInstance().login(IMConstant.SDK_APP_ID, user, u.userSig, new TIMCallBack() {
			@Override
			public void onError(int code, String desc) {
			}

			@Override
			public void onSuccess() {
				in[0] = true;
			}
		});
		waitFor(() -> in[0] && !TIMHelper.getInstance().isSyncingContactsWithServer());
	}

	/**
	 * Lets the verify-code countdown that the screen started run out at its next tick, as it does
	 * after a minute: the button can be used again and its timer posts no tick into a later test.
	 */
	public static void endCountdown(Activity screen) {
		try {
			Field count = screen.getClass().getDeclaredField("timeCount");
			count.setAccessible(true);
			count.setInt(screen, 1);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		View getCode = screen.findViewById(R.id.getchecknum);
		waitFor(getCode::isEnabled);
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			sleep();
		}
	}
}
