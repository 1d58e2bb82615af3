/*
 * Logs to android.util.Log through a minimum-level filter. Each level method first asks a(tag,
 * level) and writes only when the level is at or above minLevel. The two-argument forms pass a
 * null throwable. The methods map a to DEBUG, b to VERBOSE, c to INFO, d to WARN and e to ERROR.
 */
package d.a.a.a;

import android.util.Log;

public class d_2 implements p {

	private int minLevel;

	public d_2(int minLevel) {
		this.minLevel = minLevel;
	}

	public d_2() {
		minLevel = Log.INFO;
	}

	@Override
	public boolean a(String tag, int level) {
		// The tag is ignored. With the default INFO minimum, WARN passes and DEBUG is dropped.
		return minLevel <= level;
	}

	@Override
	public void a(String tag, String msg, Throwable e) {
		if (a(tag, Log.DEBUG)) {
			Log.d(tag, msg, e);
		}
	}

	public void b(String tag, String msg, Throwable e) {
		if (a(tag, Log.VERBOSE)) {
			Log.v(tag, msg, e);
		}
	}

	public void c(String tag, String msg, Throwable e) {
		if (a(tag, Log.INFO)) {
			Log.i(tag, msg, e);
		}
	}

	@Override
	public void d(String tag, String msg, Throwable e) {
		if (a(tag, Log.WARN)) {
			Log.w(tag, msg, e);
		}
	}

	@Override
	public void e(String tag, String msg, Throwable e) {
		if (a(tag, Log.ERROR)) {
			Log.e(tag, msg, e);
		}
	}

	@Override
	public void a(String tag, String msg) {
		a(tag, msg, null);
	}

	@Override
	public void b(String tag, String msg) {
		b(tag, msg, null);
	}

	@Override
	public void c(String tag, String msg) {
		c(tag, msg, null);
	}

	@Override
	public void d(String tag, String msg) {
		d(tag, msg, null);
	}

	@Override
	public void e(String tag, String msg) {
		e(tag, msg, null);
	}

	@Override
	public void a(int priority, String tag, String msg) {
		a(priority, tag, msg, false);
	}

	public void a(int priority, String tag, String msg, boolean always) {
		// A true always bypasses the level filter.
		if (always || a(tag, priority)) {
			Log.println(priority, tag, msg);
		}
	}
}
