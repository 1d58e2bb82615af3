package d.a.a.a;

import android.content.Context;
import android.os.Handler;

import d.a.a.a.a.b.t;
import d.a.a.a.a.c.q;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the crash-reporting SDK core object that the builder f makes: it holds the
 * settings and the kits, one for each kit class. Nothing is sent anywhere.
 */
public class e {
	final Context context;
	final Map<Class<? extends m>, m> kits;
	final q executor;
	final Handler handler;
	final p logger;
	final boolean debuggable;
	final i<e> callback;
	final t idManager;

	e(Context context, Map<Class<? extends m>, m> kits, q executor, Handler handler, p logger,
			boolean debuggable, i<e> callback, t idManager) {
		this.context = context;
		this.kits = kits;
		this.executor = executor;
		this.handler = handler;
		this.logger = logger;
		this.debuggable = debuggable;
		this.callback = callback;
		this.idManager = idManager;
	}

	/**
	 * The kits keyed by their class; a later kit of the same class replaces an earlier one.
	 */
	static Map<Class<? extends m>, m> getKitMap(Collection<? extends m> kits) {
		Map<Class<? extends m>, m> map = new HashMap<Class<? extends m>, m>();
		for (m kit : kits) {
			map.put(kit.getClass(), kit);
		}
		return map;
	}
}
