package cn.dorvemex.android.babyplan.event;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's one otto bus. Events are delivered on the main looper: a post from another thread
 * (CommandManagerV2's timer, IM callbacks) is handed over to it.
 */
public class EventBus extends Bus {
	private static final EventBus instance = new EventBus();

	private EventBus() {
		super(ThreadEnforcer.ANY);
	}

	public static EventBus getInstance() {
		return instance;
	}

	@Override
	public void post(final Object event) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			super.post(event);
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					EventBus.super.post(event);
				}
			});
		}
	}
}
