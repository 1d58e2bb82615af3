package d.a.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import d.a.a.a.a.b.t;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Builder for e. Every setting not given gets a default in a().
 */
public class f {
	private final Context a;
	private m[] b;
	private d.a.a.a.a.c.q c;
	private Handler d_3;
	private p e_3;
	private boolean f;
	private String g;
	private String h;
	private i<e> i_3;

	public f(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("Context must not be null.");
		}
		// Keeps the application context rather than the given one, so the builder and the built e
		// do not hold an Activity.
		this.a = context.getApplicationContext();
	}

	public f a(m... kits) {
		// Kits can be set only once. A second call throws.
		if (this.b != null) {
			throw new IllegalStateException("Kits already set.");
		}
		this.b = kits;
		return this;
	}

	public e a() {

		if (c == null) {
			c = d.a.a.a.a.c.q.a();
		}

		if (d_3 == null) {
			d_3 = new Handler(Looper.getMainLooper());
		}
		if (e_3 == null) {
			// With f true the logger passes DEBUG and above, otherwise INFO and above.
			if (f) {
				e_3 = new d_2(Log.DEBUG);
			} else {
				e_3 = new d_2();
			}
		}
		if (h == null) {
			h = a.getPackageName();
		}

		if (i_3 == null) {
			i_3 = i.d_3;
		}

		Map wakens;
		// With no kits set, e is built with an empty map.
		if (b == null) {
			wakens = new HashMap<>();
		} else {
			wakens = e.access$2900(Arrays.asList(b));
		}

		t appInfo = new t(a, h, g,
				wakens.values());

		return new e(a, wakens, c, d_3, e_3,
				f, i_3, appInfo);
	}

}
