/*
 * Checks that an InterstitialDialog with a 3000 ms minimum display time stays open, with its close
 * button hidden, until that time has passed, and then closes on that button. Time is driven
 * through Robolectric's main looper, so the idles of 2900 ms and then 100 ms fall on either side
 * of the 3000 ms mark. closeButton walks the dialog's decor view depth first and takes the first
 * ImageButton it finds as the close button. The listener records the order of the shown, closable
 * and closed reports.
 */
package ads.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import tv.bellalia.AppTestRunner;

@RunWith(AppTestRunner.class)
public class InterstitialDialogTest {

	@Test
	public void closesOnlyAfterTheMinimumTime() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<String> events = new ArrayList<>();
		InterstitialConfig config = new InterstitialConfig();
		config.context = activity;
		config.adWidth = 300;
		config.adHeight = 250;
		// placed by closeButtonOffset, which is left at its default
		config.closeButtonStyle = "button";
		config.hasMinDisplayTime = true;
		config.minDisplayTime = 3000;
		config.adListener = new InterstitialConfig.AdListener() {
			public void onShown() { events.add("shown"); }
			public void onMinTimeReached() { events.add("closable"); }
			public void onClosed() { events.add("closed"); }
		};
		TextView ad = new TextView(activity);
		new InterstitialDialog(config).showDialog(ad);

		Dialog dialog = ShadowDialog.getLatestDialog();
		ImageButton close = closeButton(dialog.getWindow().getDecorView());
		assertNotNull(close.getBackground());
		assertEquals(View.GONE, close.getVisibility());
		// Back is pressed before the minimum time; the isShowing check after 2900 ms shows that it
		// did not close the dialog.
		dialog.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertTrue(dialog.isShowing());
		assertEquals(View.GONE, close.getVisibility());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(View.VISIBLE, close.getVisibility());
		close.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertNull(ad.getParent());
		assertEquals(List.of("shown", "closable", "closed"), events);
	}

	private static ImageButton closeButton(View view) {
		if (view instanceof ImageButton)
			return (ImageButton) view;
		// The loop condition fails at once for a view that is not a ViewGroup, so leaves return
		// null unless they are the button itself.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ImageButton found = closeButton(((ViewGroup) view).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}
}
