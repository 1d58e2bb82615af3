/*
 * Wires the logo preference to a chooser for any image. On the result, the picked image is
 * decoded, saved again as PNG into ending_logo.png in the app's files, stored under logo_path and
 * shown as the summary. A pick that fails to read or decode shows its message in a toast, and the
 * stored path stays as it was.
 */
package tv.bellalia;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import tv.bellalia.cn.R;
import tv.bellalia.view.ToastCustomed;

/**
 * The settings list of ActivitySettings, kept in the default SharedPreferences under the keys that
 * UtilsBellaLia reads: "receive_notifications", "remove_ending_logo" and "logo_path" (the own
 * ending logo, picked from the gallery and copied into the app's files).
 */
public class FragmentSettings extends PreferenceFragment {
	/**
	 * Ties onActivityResult to the chooser started here, other results are ignored.
	 */
	static final int PICK_LOGO = 7331;

	/**
	 * Set only through newInstance. When the fragment is created any other way it stays null and
	 * the tracking event is skipped.
	 */
	ActivitySettings activity;

	public static Fragment newInstance(ActivitySettings activity) {
		FragmentSettings fragment = new FragmentSettings();
		fragment.activity = activity;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);

		Preference logo = findPreference("logo_path");
		String logoPath = UtilsBellaLia.getPreferenceLogoPath(getActivity());
		// The stored path replaces the summary only when one is set, otherwise the summary from
		// the settings resource stays.
		if (logoPath != null)
			logo.setSummary(logoPath);
		logo.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(Intent.createChooser(intent, preference.getTitle()), PICK_LOGO);
				return true;
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != PICK_LOGO || resultCode != Activity.RESULT_OK || data == null || data.getData() == null)
			return;
		try {
			InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			// decodeStream gives null for data that is not an image. Throwing here sends that case
			// through the same toast as a read error.
			if (bitmap == null)
				throw new IOException("not an image: " + data.getData());
			// The file name is the same every time, so a new logo overwrites the old file and the
			// stored path keeps its value.
			File logoFile = new File(getActivity().getFilesDir(), "ending_logo.png");
			UtilsBellaLia.saveBitmapToPNG(bitmap, logoFile);
			bitmap.recycle();
			UtilsBellaLia.setPreference(getActivity(), "logo_path", logoFile.getAbsolutePath());
			findPreference("logo_path").setSummary(logoFile.getAbsolutePath());
			if (activity != null)
				activity.trackEvent("settings", "settings-ownlogo", null);
		} catch (IOException e) {
			e.printStackTrace();
			ToastCustomed.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
}
