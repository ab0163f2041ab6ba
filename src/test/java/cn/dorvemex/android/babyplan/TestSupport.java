package cn.dorvemex.android.babyplan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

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
