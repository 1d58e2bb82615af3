package ads.util;

import android.app.AlertDialog;
import android.content.Context;

public class DialogUtils {

	/**
	 * A plain dialog with the title, the message and one button that closes it.
	 */
	public static void showMessage(Context context, String title, String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
