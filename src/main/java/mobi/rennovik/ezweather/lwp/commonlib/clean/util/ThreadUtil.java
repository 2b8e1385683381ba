/*
 * Gives a shared fixed pool of 30 threads for background work and a way to run code on the main
 * thread. runOnUiThread runs the task at once when already on the main thread. Otherwise it posts
 * the task to a main-looper handler, unless the context is an Activity that is finishing.
 */
package mobi.rennovik.ezweather.lwp.commonlib.clean.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtil {
	private final static class InnerHandler extends Handler {
		public InnerHandler() {
			super(Looper.getMainLooper());
		}

	}
	/**
	 * Bound to the main looper, so posted runnables run on the UI thread whichever thread posts
	 * them.
	 */
	private final static InnerHandler mInnerHandler = new InnerHandler();
	
	public final static void startRunnable(Runnable run) {
		mFixedThreadPool.execute(run);
	}

	public final static void runOnUiThread(Context context,Runnable run) {
		if (run != null) {
			// When called on the main thread, the task runs at once even if the Activity is
			// finishing, because the finishing check applies only to posted tasks.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				run.run();
			} else {
				if (context == null || !(context instanceof Activity)
						|| !((Activity) context)
								.isFinishing()) {
					mInnerHandler.post(run);
				}
			}
		}
	}

	/**
	 * Declared last, but class initialization creates it before any static method can run. At most
	 * 30 tasks run at once and the rest wait in the queue.
	 */
	private final static ExecutorService mFixedThreadPool = Executors.newFixedThreadPool(30);
}
