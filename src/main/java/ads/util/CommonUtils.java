package ads.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.util.HashMap;

public class CommonUtils {

	/**
	 * Splits an encoded query "a=1&b=x%20y" into decoded pairs {a=1, b=x y}. A pair without "="
	 * maps to "". A null or empty query gives an empty map.
	 */
	public static HashMap<String, String> parseQuery(String encodedQuery) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (isEmpty(encodedQuery)) {
			return map;
		}
		for (String pair : encodedQuery.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(Uri.decode(key), Uri.decode(value));
		}
		return map;
	}

	/**
	 * Hands the file to the media scanner so it shows up in the gallery.
	 */
	public static void scanFile(String path, Context context) {
		MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
