/*
 * Settings screen: it shows the installed version name as "v" plus versionName and places
 * FragmentSettings in R.id.holder as its content. Both the back button and the on-screen back
 * control finish it with a slide-down animation.
 */
package tv.bellalia;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import tv.bellalia.cn.R;

public class ActivitySettings extends ActivityIAPBase {
	private static final String TAG = "ActivitySettings";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// A window feature must be requested before any content is set, so this call comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		PackageInfo pInfo;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			TextView version = (TextView) findViewById(R.id.settings_version);
			version.setText("v" + pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Display the fragment as the main content.
		getFragmentManager().beginTransaction().replace(R.id.holder, FragmentSettings.newInstance(this)).commit();
	}

	public void onBackClick(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
	}

	static final boolean toGoogle = true;

	static final boolean toAmazon = false;

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
