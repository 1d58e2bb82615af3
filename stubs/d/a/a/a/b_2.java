package d.a.a.a;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the crash-reporting SDK core's activity lifecycle manager, the owner of the
 * forwarding callbacks b$1: it registers them with the app's Application.
 */
public class b_2 {
	private final Application a;

	public b_2(Context context) {
		a = (Application) context.getApplicationContext();
	}

	/**
	 * From now on every activity's lifecycle goes to callbacks.
	 */
	public void a(c_2 callbacks) {
		a.registerActivityLifecycleCallbacks(new b$1(this, callbacks));
	}
}
