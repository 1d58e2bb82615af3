package d.a.a.a.a.c;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the crash-reporting SDK core's thread pool, where kits run their work.
 */
public class q extends ThreadPoolExecutor {

	private q(int threads) {
		super(threads, threads, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		allowCoreThreadTimeOut(true);
	}

	/**
	 * A pool with one thread more than the device has cores.
	 */
	public static q a() {
		return new q(Runtime.getRuntime().availableProcessors() + 1);
	}
}
