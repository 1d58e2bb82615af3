/*
 * Checks that the start screen's new-project panel lies over the choices, takes the first tap and
 * then hides. tapAt sends real touch events, so hit testing, not a direct click, decides which
 * view gets each tap.
 */
package tv.bellalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import tv.bellalia.cn.R;

@RunWith(AppTestRunner.class)
public class NewProjectPanelTest {

	/** A finger's tap on the screen at the middle of the view, scrolled into sight first. */
	private static void tapAt(ActivityStart start, View view) {
		// Scrolls the view on screen first, since a touch outside the window would hit nothing.
		view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
		shadowOf(Looper.getMainLooper()).idle();
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The middle of the view in window coordinates, e.g. at (100,400) with size 200x80 this
		// gives (200,440).
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		View window = start.getWindow().getDecorView();
		long now = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// Up follows down 50 ms later at the same point, which makes a tap.
		window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Runs the click handlers that the touch posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theNewProjectPanelCoversTheChoicesUntilTappedThenHides() {
		Global global = (Global) RuntimeEnvironment.getApplication();
		Intent launch = global.getPackageManager().getLaunchIntentForPackage(global.getPackageName());
		ActivityStart start = Robolectric.buildActivity(ActivityStart.class, launch).setup().get();
		View panel = start.findViewById(R.id.new_project);
		View projects = start.findViewById(R.id.projectsbutton);
		assertEquals(View.VISIBLE, panel.getVisibility());

		// a tap where the projects choice lies reaches the panel, which fades out and hides
		tapAt(start, projects);
		// No activity started, so the tap reached the panel, not the button beneath it.
		assertNull(shadowOf(start).getNextStartedActivity());
		// 400 ms lets the fade run to its end, when the panel becomes GONE.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(View.GONE, panel.getVisibility());

		// the choices beneath now take the taps
		tapAt(start, projects);
		assertEquals(ActivityProjects.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}
}
