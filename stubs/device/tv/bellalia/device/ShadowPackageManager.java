package tv.bellalia.device;

import android.content.pm.PackageManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.util.Arrays;
import java.util.List;

/**
 * Device stand-in: the features the phone declares, over Robolectric's package manager. Besides what Robolectric
 * declares, the phone has the cameras of ShadowCamera (back with autofocus, and front) and a microphone.
 */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class ShadowPackageManager extends ShadowApplicationPackageManager {

	private static final List<String> PHONE = Arrays.asList(PackageManager.FEATURE_CAMERA,
			PackageManager.FEATURE_CAMERA_ANY, PackageManager.FEATURE_CAMERA_AUTOFOCUS,
			PackageManager.FEATURE_CAMERA_FRONT, PackageManager.FEATURE_MICROPHONE);

	@Override
	@Implementation
	protected boolean hasSystemFeature(String name) {
		return PHONE.contains(name) || super.hasSystemFeature(name);
	}
}
