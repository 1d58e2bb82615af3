package d.a.a.a;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import tv.bellalia.AppTestRunner;

/**
 * What a caller of the crash-reporting SDK core does: builds the core with f, logs through its
 * logger d_2, and has the lifecycle of its activities forwarded. Prints what happens.
 * Run: mvn -q test -Dtest=CrashCoreExample
 */
@RunWith(AppTestRunner.class)
public class CrashCoreExample {

	@Test
	public void run() {
		e core = new f(RuntimeEnvironment.getApplication()).a(new m() {
		}).a();
		System.out.println("built with " + core.kits.size() + " kit and logger " + core.logger.getClass().getSimpleName());

		// The built logger passes INFO and above: the DEBUG line is dropped.
		core.logger.c("Example", "an INFO line");
		core.logger.a("Example", "a DEBUG line");
		new d_2(Log.DEBUG).a("Example", "a DEBUG line, to a logger made for DEBUG");
		for (ShadowLog.LogItem line : ShadowLog.getLogsForTag("Example"))
			System.out.println("log " + "VDIWE".charAt(line.type - Log.VERBOSE) + ": " + line.msg);

		new b_2(RuntimeEnvironment.getApplication()).a(new c_2() {
			public void a(Activity activity, Bundle state) { System.out.println("created " + activity.getLocalClassName()); }
			public void a(Activity activity) { System.out.println("started " + activity.getLocalClassName()); }
			public void b(Activity activity) { System.out.println("resumed " + activity.getLocalClassName()); }
			public void c(Activity activity) { System.out.println("paused " + activity.getLocalClassName()); }
			public void d(Activity activity) { System.out.println("stopped " + activity.getLocalClassName()); }
			public void b(Activity activity, Bundle state) { System.out.println("saved " + activity.getLocalClassName()); }
			public void e(Activity activity) { System.out.println("destroyed " + activity.getLocalClassName()); }
		});
		Robolectric.buildActivity(Activity.class).setup().pause().stop().destroy();
	}
}
