package tv.bellalia;

import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Base of the screens that pick from the device's own photos. It gathers the photos (and MP4
 * videos) of the camera, pictures and movies folders, newest first, on a background thread and
 * calls onFinishLoading on the UI thread once photos is set. With the INTENT_PICK_ONE_VIDEO extra
 * only the videos are gathered.
 */
public abstract class ActivityLoadLocalPhotosAbstract extends ActivityIAPBase {

	public List<LocalPhoto> photos = null;
	public boolean pick_one_video_only = false;

	public abstract void onFinishLoading();

	public static class LocalPhoto {
		public String path;
		/**
		 * Time 0 means the date is unknown.
		 */
		public Date date;

		public LocalPhoto(String path, Date date) {
			this.path = path;
			this.date = date;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pick_one_video_only = getIntent().getBooleanExtra("INTENT_PICK_ONE_VIDEO", false);
		if (requestPermissionReadExternalStorageIfNeeded()) {
			loadPhotos();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			loadPhotos();
		}
	}

	private void loadPhotos() {
		new AsyncTask<Void, Void, List<LocalPhoto>>() {
			@Override
			protected List<LocalPhoto> doInBackground(Void... params) {
				List<LocalPhoto> found = new ArrayList<LocalPhoto>();
				collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), found);
				collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), found);
				collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), found);
				Collections.sort(found, new Comparator<LocalPhoto>() {
					@Override
					public int compare(LocalPhoto lhs, LocalPhoto rhs) {
						return rhs.date.compareTo(lhs.date);
					}
				});
				return found;
			}

			@Override
			protected void onPostExecute(List<LocalPhoto> result) {
				photos = result;
				onFinishLoading();
			}
		}.execute();
	}

	/**
	 * Adds the images and videos of folder and its subfolders; hidden folders (thumbnails) are
	 * skipped.
	 */
	private void collect(File folder, List<LocalPhoto> found) {
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			String name = file.getName().toLowerCase();
			if (name.startsWith(".")) {
				continue;
			}
			if (file.isDirectory()) {
				collect(file, found);
			} else if (name.endsWith(".mp4") || (!pick_one_video_only
					&& (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")))) {
				found.add(new LocalPhoto(file.getAbsolutePath(), new Date(file.lastModified())));
			}
		}
	}
}
