/*
 * Collects settings for an e and builds it. The constructor keeps the application context, and
 * a(m...) takes the kits once. a() fills any unset field with a default before passing everything
 * to e's constructor.
 */
package d.a.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import d.a.a.a.a.b.t;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class f {
	private final Context context;
	private m[] kits;
	private d.a.a.a.a.c.q executor;
	private Handler handler;
	private p logger;
	private boolean debuggable;
	private String appInstallIdentifier;
	private String appIdentifier;
	private i<e> initializationCallback;

	public f(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("Context must not be null.");
		}
		this.context = context.getApplicationContext();
	}

	/**
	 * A second call throws, even when it passes the same kits.
	 */
	public f a(m... kits) {
		if (this.kits != null) {
			throw new IllegalStateException("Kits already set.");
		}
		this.kits = kits;
		return this;
	}

	public e a() {

		// Defaults are written back into the fields, so a later call reuses the same executor,
		// handler and logger.
		if (executor == null) {
			executor = d.a.a.a.a.c.q.a();
		}

		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		if (logger == null) {
			// With debuggable true the logger passes DEBUG and above, otherwise INFO and above.
			if (debuggable) {
				logger = new d_2(Log.DEBUG);
			} else {
				logger = new d_2();
			}
		}
		if (appIdentifier == null) {
			appIdentifier = context.getPackageName();
		}

		if (initializationCallback == null) {
			initializationCallback = i.EMPTY;
		}

		Map kitMap;
		// Without kits the map is empty. In either case its values also go to the t built below.
		if (kits == null) {
			kitMap = new HashMap<>();
		} else {
			kitMap = e.getKitMap(Arrays.asList(kits));
		}

		t idManager = new t(context, appIdentifier, appInstallIdentifier,
				kitMap.values());

		return new e(context, kitMap, executor, handler, logger,
				debuggable, initializationCallback, idManager);
	}

}
