/*
 * Fills one project row of ActivityProjects from a project folder. doInBackground lists and
 * name-sorts the folder's images and records on the holder which of temp.mp4, temp-audio.mp4 and
 * temp.gif exist. It also measures the folder size. onPostExecute then reads these fields on the
 * UI thread to set the preview, three thumbnails, title and summary text, and to show or hide the
 * play, audio, share and gif controls.
 */
package tv.bellalia;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import com.crashreport.reporting.CrashReporter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Arrays;
import java.util.Date;

public class TaskLoadProject extends AsyncTask<Void, Float, Long> {
	public static final String TAG = "TaskLoadProject";
	File folder;
	ActivityProjects.ProjectViewHolder holder;
	ImageLoader imageLoader;
	DisplayImageOptions imageloaderOptions;
	/**
	 * Filled by UtilsBellaLia.getFolderSize and shown divided by 1,000,000 as MB.
	 */
	long foldersize = 0;
	public ActivityIAPBase act;
	File[] images;

	public TaskLoadProject(ActivityIAPBase act, File folder, ActivityProjects.ProjectViewHolder holder, ImageLoader imageLoader, DisplayImageOptions imageloaderOptions) {
		this.folder = folder;
		this.holder = holder;
		this.imageLoader = imageLoader;
		this.imageloaderOptions = imageloaderOptions;
		this.act = act;
	}

	@Override
	protected Long doInBackground(Void... arg0) {

		try {
			images =folder.listFiles(UtilsBellaLia.filterImage);
			// If listFiles returns null, the sort throws and the catch skips every later step,
			// leaving the holder fields and foldersize unchanged.
			Arrays.sort(images, UtilsBellaLia.fileSorterNameAscending);
			// Cleared first so that only files present in this folder end up recorded on the
			// holder.
			holder.movieToPlay = null;
			holder.movieWithAudio = null;
			holder.movieNoAudio = null;
			holder.gif = null;

			File mp4File = new File(folder, "temp.mp4");
			if (mp4File.exists()) {
				holder.movieToPlay = mp4File;
				holder.movieNoAudio = mp4File;
			}
			// Checked after temp.mp4, so when both exist the audio version becomes movieToPlay
			// while movieNoAudio still points at temp.mp4.
			File mp4WithAudioFile = new File(folder, "temp-audio.mp4");
			if (mp4WithAudioFile.exists()) {
				holder.movieToPlay = mp4WithAudioFile;
				holder.movieWithAudio = mp4WithAudioFile;
			}
			File gifFile = new File(folder, "temp.gif");
			if (gifFile.exists()) {
				holder.gif = gifFile;
			}
			foldersize = UtilsBellaLia.getFolderSize(folder);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0L;
	}

	public void update() {
		// The published value is ignored, because onProgressUpdate has an empty body.
		publishProgress(0.0f);
	}

	@Override
	protected void onProgressUpdate(Float... params) {

	}

	@Override
	@SuppressLint("NewApi")
	protected void onPostExecute(final Long result) {
		try {
			// onPostExecute runs on the UI thread, so this runnable executes immediately, and
			// exceptions inside it reach the catch below.
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (images != null && images.length > 0) {

						holder.imageView.setImageBitmap(UtilsBellaLia.scaleImageToBitmap(images[0], 1000000));
						// The thumbnails show the first, middle and last frames: 5 images give
						// indices 0, 2 and 4, and a single image fills all three.
						imageLoader.displayImage("file://" + images[0].getAbsolutePath(), holder.thumb1, imageloaderOptions);
						imageLoader.displayImage("file://" + images[images.length / 2].getAbsolutePath(), holder.thumb2, imageloaderOptions);
						imageLoader.displayImage("file://" + images[images.length - 1].getAbsolutePath(), holder.thumb3, imageloaderOptions);
					} else {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							holder.imageView.setBackground(null);
						} else {
							holder.imageView.setBackgroundDrawable(null);
						}
					}

					// hide all play, audio, share, delete...
					if (act != null && !act.isFinishing()) {
						// Stays 0 when the image listing failed.
						holder.countFrames = 0;
						if (images != null) {
							holder.countFrames = images.length;
						}

						// set project title
						String folderName = folder.getName();
						//instagram
						if (folderName.contains("Instagram")) {
							holder.instagram.setVisibility(View.VISIBLE);
						} else {
							holder.instagram.setVisibility(View.GONE);
						}
						//facebook
						if (folderName.contains("Facebook")) {
							holder.facebook.setVisibility(View.VISIBLE);
						} else {
							holder.facebook.setVisibility(View.GONE);
						}

						String title = act.Global().PROJECT_DEFAULT_TITLE;
						if (folderName.contains("{") && folderName.contains("}")) {
							// The title is the text between the first "{" and the first "}", so
							// "Trip{Beach}x" gives "Beach"; otherwise PROJECT_DEFAULT_TITLE is
							// used.
							title = folderName.substring(folderName.indexOf("{") + 1, folderName.indexOf("}"));
						}
						holder.title.setText(title);
						// set text
						if (!act.Global().isGalleZo()) {
							// With isGalleZo the picture count is left out. A size of 2,500,000 is
							// shown as "(2.50MB)".
							holder.textView.setText(holder.countFrames + " pictures, " + UtilsBellaLia.dateformatSimple.format(new Date(folder.lastModified())) + String.format(" (%.2fMB)", (foldersize * 1d) / 1000000));
						} else {
							holder.textView.setText(UtilsBellaLia.dateformatSimple.format(new Date(folder.lastModified())) + String.format(" (%.2fMB)", (foldersize * 1d) / 1000000));
						}
						// show when video present
						holder.playProject.setVisibility(View.GONE);
						if (holder.movieToPlay != null) {
							holder.playProject.setVisibility(View.VISIBLE);
						}
						// The audio control appears whenever any movie exists, but sharing needs
						// the temp-audio.mp4 version.
						holder.audioProject.setVisibility(View.GONE);
						if (holder.movieToPlay != null) {
							holder.audioProject.setVisibility(View.VISIBLE);
						}
						holder.shareProject.setVisibility(View.GONE);
						if (holder.movieWithAudio != null) {
							holder.shareProject.setVisibility(View.VISIBLE);
						}
						// show when gif present
						holder.gif_project.setVisibility(View.GONE);
						if (holder.gif != null) {
							holder.gif_project.setVisibility(View.VISIBLE);
						}

					}
				}
			});
		} catch (Exception e) {
			CrashReporter.logException(e);
		}
	}
}
