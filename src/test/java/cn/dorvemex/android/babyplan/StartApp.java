package cn.dorvemex.android.babyplan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import cn.dorvemex.android.babyplan.ui.Start;

/**
 * The start command (see README): the host's part only. Starts stubs/server, opens the launcher
 * as a user does, follows each screen it opens, prints it and saves a screenshot of it under
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		TestSupport.startServer();
		try {
			Activity activity = Robolectric.buildActivity(Start.class).setup().get();
			for (int step = 1; activity != null && step <= 5; step++) {
				// let the screen play its animations and hear from the server
				for (int i = 0; i < 30 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
					Thread.sleep(30);
				}
				System.out.println("screen " + step + ": " + activity.getClass().getName() + " -> " + screenshot(activity, step));
				activity = open(shadowOf(activity).getNextStartedActivity());
			}
		} finally {
			TestSupport.stopServer();
		}
	}

	/** Opens the activity the intent names, or says why it can't. */
	@SuppressWarnings("unchecked")
	private static Activity open(Intent intent) {
		if (intent == null) {
			System.out.println("no further screen");
			return null;
		}
		String name = intent.getComponent().getClassName();
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			System.out.println("opens " + name + ", which is not in the build yet");
			return null;
		}
	}

	private static String screenshot(Activity activity, int step) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens", step + "-" + activity.getClass().getSimpleName() + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}
}
