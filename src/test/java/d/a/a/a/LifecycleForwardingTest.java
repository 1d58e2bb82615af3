/*
 * Registers a c_2 through b_2's a on the application and records, by name, each of its seven
 * methods as it is called. A plain Activity is then taken from setup through destroy, and the test
 * checks both which calls arrive and their order.
 */
package d.a.a.a;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import tv.bellalia.AppTestRunner;

@RunWith(AppTestRunner.class)
public class LifecycleForwardingTest {

	@Test
	public void startedActivityIsForwarded() {
		List<String> calls = new ArrayList<>();
		new b_2(RuntimeEnvironment.getApplication()).a(new c_2() {
			public void a(Activity activity, Bundle state) { calls.add("created"); }
			public void a(Activity activity) { calls.add("started"); }
			public void b(Activity activity) { calls.add("resumed"); }
			public void c(Activity activity) { calls.add("paused"); }
			public void d(Activity activity) { calls.add("stopped"); }
			public void b(Activity activity, Bundle state) { calls.add("saved"); }
			public void e(Activity activity) { calls.add("destroyed"); }
		});

		ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
		// setup() covers create, start and resume, the three calls seen so far.
		assertEquals(List.of("created", "started", "resumed"), calls);
		// saveInstanceState is called between stop and destroy, so saved is expected after
		// stopped.
		activity.pause().stop().saveInstanceState(new Bundle()).destroy();
		assertEquals(List.of("created", "started", "resumed", "paused", "stopped", "saved", "destroyed"), calls);
	}
}
