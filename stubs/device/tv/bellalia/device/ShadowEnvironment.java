package tv.bellalia.device;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Device stand-in: the phone's shared storage is mounted. Robolectric's phone reports it removed (its state when
 * nothing was set), though its folders are there; here that state reads as mounted, and any other state a test sets
 * is kept.
 */
@Implements(Environment.class)
public class ShadowEnvironment extends org.robolectric.shadows.ShadowEnvironment {

	@Implementation
	protected static String getExternalStorageState() {
		String state = org.robolectric.shadows.ShadowEnvironment.getExternalStorageState();
		return Environment.MEDIA_REMOVED.equals(state) ? Environment.MEDIA_MOUNTED : state;
	}
}
