package d.a.a.a.a.b;

import android.content.Context;

import java.util.Collection;

/**
 * Stand-in for the crash-reporting SDK core's id manager: the app and install ids and the kits
 * they are reported with.
 */
public class t {
	final Context context;
	final String appIdentifier;
	final String appInstallIdentifier;
	final Collection<?> kits;

	public t(Context context, String appIdentifier, String appInstallIdentifier, Collection<?> kits) {
		this.context = context;
		this.appIdentifier = appIdentifier;
		this.appInstallIdentifier = appInstallIdentifier;
		this.kits = kits;
	}
}
