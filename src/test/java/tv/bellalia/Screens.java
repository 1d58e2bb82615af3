package tv.bellalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests do on the phone's screens: wait for the app's work, find a view by its text, make media. */
final class Screens {

	private Screens() {
	}

	/** Runs the main looper until the condition holds, while the app's tasks work in the background. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 120000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Long-presses a frame of the editor and picks an action of the single-frame menu. */
	static void frameAction(ActivityMain act, int position, int action) {
		act.gridview.getOnItemLongClickListener().onItemLongClick(act.gridview, act.gridview.getChildAt(position), position, position);
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(act.getString(action)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first view under view that shows text, or null. */
	static View withText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Makes a small media file with ffmpeg from its lavfi sources (the arguments before the output). */
	static File ffmpeg(File out, String... args) throws Exception {
		out.getParentFile().mkdirs();
		List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
		cmd.addAll(Arrays.asList(args));
		cmd.add(out.getAbsolutePath());
		assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
		return out;
	}

	/** The mean colour of each frame of a picture, GIF or movie, decoded by the host's ffmpeg. */
	static int[] meanColours(File media) throws Exception {
		Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-i", media.getPath(), "-fps_mode", "passthrough",
				"-vf", "scale=1:1:flags=area", "-f", "rawvideo", "-pix_fmt", "rgb24", "-").start();
		byte[] rgb = ffmpeg.getInputStream().readAllBytes();
		assertEquals(0, ffmpeg.waitFor());
		int[] colours = new int[rgb.length / 3];
		for (int i = 0; i < colours.length; i++)
			colours[i] = Color.rgb(rgb[3 * i] & 0xff, rgb[3 * i + 1] & 0xff, rgb[3 * i + 2] & 0xff);
		return colours;
	}

	/** The largest difference of two colours in one channel. */
	static int distance(int colour, int other) {
		return Math.max(Math.abs(Color.red(colour) - Color.red(other)), Math.max(
				Math.abs(Color.green(colour) - Color.green(other)), Math.abs(Color.blue(colour) - Color.blue(other))));
	}
}
