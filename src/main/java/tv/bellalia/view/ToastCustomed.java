/*
 * Builds a toast whose view is a centred, padded TextView of white text on a translucent dark-grey
 * background, and returns it without showing it, so the caller calls show() as with a plain Toast.
 */
package tv.bellalia.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The app's toast: white text on a dark rounded-off box, shown like a plain Toast.
 */
public class ToastCustomed extends Toast {

	public ToastCustomed(Context context) {
		super(context);
	}

	public static ToastCustomed makeText(Context context, CharSequence text, int duration) {
		ToastCustomed toast = new ToastCustomed(context);
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextColor(Color.WHITE);
		view.setBackgroundColor(0xCC333333);
		view.setGravity(Gravity.CENTER);
		// 12 dp converted to pixels: at density 2.0 this is 24 px, with any fraction cut off by
		// the int cast.
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		view.setPadding(pad, pad, pad, pad);
		toast.setView(view);
		toast.setText(text);
		toast.setDuration(duration);
		return toast;
	}
}
