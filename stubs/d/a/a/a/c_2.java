package d.a.a.a;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the crash-reporting SDK core's activity lifecycle callbacks, as b$1 forwards them:
 * created a(Activity, Bundle), started a, resumed b, paused c, stopped d, save state
 * b(Activity, Bundle), destroyed e.
 */
public interface c_2 {
	void a(Activity activity, Bundle savedInstanceState);

	void a(Activity activity);

	void b(Activity activity);

	void c(Activity activity);

	void d(Activity activity);

	void b(Activity activity, Bundle outState);

	void e(Activity activity);
}
