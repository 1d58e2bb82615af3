package ads.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileNameUtils {

	/**
	 * A safe file name for a URL: the lower-case hex MD5 of the URL text, without extension.
	 */
	public static String toFileName(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | IOException e) {
			return String.valueOf(url.hashCode() & 0x7fffffff);
		}
	}

	/**
	 * An image shipped in the app's assets under that name, or null when there is none.
	 */
	public static Drawable loadDrawable(Context context, String imageName) {
		try (InputStream in = context.getAssets().open(imageName)) {
			return Drawable.createFromStream(in, imageName);
		} catch (IOException e) {
			return null;
		}
	}
}
