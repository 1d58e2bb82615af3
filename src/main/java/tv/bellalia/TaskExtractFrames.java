/*
 * Prepares a frame project for ActivityMain in the background, then loads its images, order and
 * selection into the activity. doInBackground clears the activity's image and selection state and
 * picks the project folder, either from a source Uri or from an existing folder Uri. Only when
 * that folder holds no images does it hand the source to an FfmpegController, along with a
 * ShellOutputParser built on this task. update lists the folder and publishes a percentage, and
 * onProgressUpdate refreshes the grid and loading bar from the shared files field. onPostExecute
 * lists the folder again and restores order.txt, texts, videos and select.txt.
 */
package tv.bellalia;

import android.animation.ObjectAnimator;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.crashreport.reporting.CrashReporter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Scanner;

import org.ffmpeg.android.FfmpegController;
import org.ffmpeg.android.MediaDesc;

import tv.bellalia.cn.R;

public class TaskExtractFrames extends AsyncTask<Uri, Integer, Long> {
	ActivityMain act;
	public static final String TAG = "TaskExtractFrames";
	/**
	 * Set at the start of doInBackground and read by onProgressUpdate, which shows no loading text
	 * while it is still null.
	 */
	String currentLoadingText = null;
	ShellOutputParser shellOutputParser = null;
	/**
	 * Written by update on the background thread and by onPostExecute, and read by
	 * onProgressUpdate to rebuild the grid.
	 */
	File[] files = null;

	public TaskExtractFrames(ActivityMain act) {
		this.act = act;
	}

	@Override
	protected Long doInBackground(Uri... params) {

		if (params.length <= 0) {// return if no param
			return null;
		}

		// reset images
		act.imageFiles = null;
		act.imageSelecteds = null;
		// Starting from 0 lets onPostExecute count the selections read from select.txt afresh.
		act.numSelected = 0;

		currentLoadingText = act.appResources.getString(R.string.progress_text_extract_frames);

		try {

			shellOutputParser = new ShellOutputParser(this);

			MediaDesc imgParams = new MediaDesc();

			// One Uri is a source resolved to a real file path, and the project folder under
			// tempFolder is named from that Uri. Two Uris reuse the second one's path as the
			// project folder, and imgParams.path is left unset.
			if (params.length == 1) {
				String newPath = ActivityMain.getRealPathFromURI(act, params[0]);
				imgParams.path = newPath;
				act.Global().tempProjectFolder = new File(act.Global().tempFolder, ((Global) act.getApplicationContext()).getVideoExtractProjectFolderName(params[0]));

			} else if (params.length == 2) {
				act.Global().tempProjectFolder = new File(params[1].getPath());
				Log.i(TAG, "get existing folder path: " + act.Global().tempProjectFolder);
			}
	
			// extract only when the project folder has no images yet
			if (!act.Global().tempProjectFolder.exists() || act.Global().tempProjectFolder.listFiles(UtilsBellaLia.filterImage) == null || act.Global().tempProjectFolder.listFiles(UtilsBellaLia.filterImage).length == 0) {

				// mkdirs returns false when the folder already exists, so an existing but
				// image-less folder also takes the early return below.
				boolean created = act.Global().tempProjectFolder.mkdirs();
				UtilsBellaLia.createNoMedia(act.Global().tempProjectFolder);

				if (!created) {
					Log.i(TAG, "tempCacheFolder: not created");
					// Returning null still makes AsyncTask call onPostExecute, which ignores the
					// result and loads whatever images the folder holds.
					return null;
				}

				// analytics
				act.trackEvent("projects", "projects-create-video", null, 1L);
				// The folder now exists, so this first update lists it and publishes progress,
				// which shows the loading text before the FfmpegController call starts.
				update();

				FfmpegController ffmpeg = new FfmpegController(act, act.Global().tempProjectFolder);
				// The defaults are width 640 and height 360 when width is still 0. A sizeExtract such
				// as "1280 x 720" then overrides them with 1280 and 720. A value without "x" throws, and
				// the outer catch logs it.
				if (imgParams.width == 0) {
					imgParams.width = 640;
					imgParams.height = 360;
				}
				if (((Global) act.getApplicationContext()).sizeExtract != null) {
					String[] ss = ((Global) act.getApplicationContext()).sizeExtract.split("x");
					imgParams.width = Integer.parseInt(ss[0].trim());
					imgParams.height = Integer.parseInt(ss[1].trim());
				}
				act.ffmpegExtract = ffmpeg;

				// Without framerate_extract the rate "2" is passed. The name prefix is the current
				// date in UtilsBellaLia.dateformat followed by "-".
				if (act.Global().framerate_extract != null) {
					ffmpeg.a(imgParams, act.Global().framerate_extract, shellOutputParser, UtilsBellaLia.dateformat.format(new Date()) + "-", null);
				} else {
					ffmpeg.a(imgParams, "2", shellOutputParser, UtilsBellaLia.dateformat.format(new Date()) + "-", null);
				}

			}

			System.gc();

		} catch (FileNotFoundException e) {

			// Every failure is logged to CrashReporter and the method still returns 0L, so
			// onPostExecute then loads whatever images exist.
			e.printStackTrace();
			CrashReporter.logException(e);
		} catch (IOException e) {

			e.printStackTrace();
			CrashReporter.logException(e);
		} catch (InterruptedException e) {

			e.printStackTrace();
			CrashReporter.logException(e);
		} catch (Exception e) {

			e.printStackTrace();
			CrashReporter.logException(e);
		}

		// this is return value
		return 0L;
	}

	/**
	 * Derives progress from how many images the project folder holds so far. It reads
	 * shellOutputParser, so it needs doInBackground to have created the parser first.
	 * publishProgress hands the value to onProgressUpdate on the UI thread. If listFiles returns
	 * null, nothing is published.
	 */
	public void update() {
		try {
			files = act.Global().tempProjectFolder.listFiles(UtilsBellaLia.filterImage);

			if (files != null) {
				if (shellOutputParser.duration > 0) {// parser working
					try {
						// The "+ 1" keeps totalFrame at least 1, so a short clip cannot divide by
						// zero. The secs/sec unit suffixes are stripped before parsing. Without a
						// framerate_extract, progress 0 is published as while duration is unknown.
						int totalFrame = (int) ((Double.parseDouble(act.Global().framerate_extract.replace(act.Global().secsString, "").replace(act.Global().secString, "").trim()) * shellOutputParser.duration)) + 1;
						// With framerate_extract "2" and a duration of 10, totalFrame is 2 * 10 +
						// 1 = 21, and 7 images give 7 * 100 / 21 = 33 percent.
						int percent = files.length * 100 / totalFrame;
						publishProgress(percent);
						return;
					} catch (NumberFormatException | NullPointerException e) {
						// A framerate that does not parse, or a null framerate_extract, falls
						// through to publishing 0.
						e.printStackTrace();
					}

				}
				System.gc();
				publishProgress(0);
			}

		} catch (Exception e) {
			CrashReporter.logException(e);
		}
	}

	@Override
	protected void onProgressUpdate(final Integer... progress) {
		try {
			// onProgressUpdate already runs on the UI thread, so runOnUiThread runs this runnable
			// at once.
			act.runOnUiThread(new Runnable() {
				public void run() {
					act.loadingContainer.setVisibility(View.VISIBLE);
					act.loadingStop.setVisibility(View.VISIBLE);

					//set imageFiles and selected Guids
					if (files != null) {
						// The grid is rebuilt from the latest listing, sorted by name, and
						// scrolled to its end so the newest frame is visible.
						act.imageFiles = UtilsBellaLia.fileArray2FileList(files);
						Collections.sort(act.imageFiles, UtilsBellaLia.fileSorterNameAscending);
						act.adapterGrid.notifyDataSetChanged();
						act.gridview.smoothScrollToPosition(act.gridview.getCount());
					}

					if (currentLoadingText != null) {
						act.loadingText.setVisibility(View.VISIBLE);
						act.loadingText.setText(currentLoadingText);
					}

					// A progress of 0 leaves only the plain loading text. A positive value goes
					// through adjustProgress and is shown both as "text N%" and on the bar.
					if (progress.length > 0 && progress[0] > 0) {
						act.loadingProgress.setVisibility(View.VISIBLE);
						int currentProgress = act.Global().adjustProgress(progress[0]);
						act.loadingText.setText(currentLoadingText + " " + currentProgress + "%");
						// From Honeycomb on, the bar animates linearly to the new value over 200
						// ms; older versions set it directly.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							ObjectAnimator anim = ObjectAnimator.ofInt(act.loadingProgress, "progress", currentProgress);
							anim.setDuration(200);
							anim.setInterpolator(new LinearInterpolator());
							anim.start();
						} else {
							act.loadingProgress.setProgress(currentProgress);
						}

					}
				}
			});
		} catch (Exception e) {
			CrashReporter.logException(e);
		}
	}

	@Override
	protected void onCancelled() {
		try {
			act.runOnUiThread(new Runnable() {
				public void run() {

					// Exceptions while hiding the loading views are ignored.
					act.loadingContainer.setVisibility(View.GONE);
					act.loadingProgress.setVisibility(View.GONE);
				}
			});
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPostExecute(final Long result) {
		try {
			// Because onPostExecute runs on the UI thread, this runnable executes immediately, and
			// exceptions thrown inside it reach the catch below.
			act.runOnUiThread(new Runnable() {
				public void run() {
					act.loadingContainer.setVisibility(View.GONE);
					act.loadingProgress.setVisibility(View.GONE);

					if (act == null || act.Global().tempProjectFolder == null) {
						System.gc();
						return;
					}

					// get Images
					files = act.Global().tempProjectFolder.listFiles(UtilsBellaLia.filterImage);

					if (files != null) {
						act.imageFiles = UtilsBellaLia.fileArray2FileList(files);

						Collections.sort(act.imageFiles, UtilsBellaLia.fileSorterNameAscending);
					}

					// With no images the method returns before order, texts, videos and selection
					// are read, and loadingStop keeps whatever visibility progress gave it.
					if (act.imageFiles == null || act.imageFiles.size() <= 0) {
						act.loadingContainer.setVisibility(View.GONE);
						return;
					} else {
						act.loadingContainer.setVisibility(View.GONE);
						act.loadingStop.setVisibility(View.GONE);
					}

					File orderFile = new File(act.Global().tempProjectFolder, "order.txt");
					
					// READ order for first time
					if (!orderFile.exists()) {
						// On the first load, saveOrder records an order from the name-sorted list;
						// afterwards, readOrder restores the saved one.
						act.saveOrder();
					} else {
						act.readOrder();
					}

                    //read draw/text
					act.texts = ActivityMain.readText(act.Global());

					//read draw/video
					act.videos = ActivityMain.readVideos(act.Global());
					
					// init selectOrder
					act.imageSelecteds = new ArrayList<Boolean>();
					// One entry per image, at the same index as imageFiles, all starting as the
					// shared falseObject.
					for (int i = 0; i < act.imageFiles.size(); i++) {
						act.imageSelecteds.add(act.Global().falseObject);
					}

					File selectFile = new File(act.Global().tempProjectFolder, "select.txt");
					if (selectFile.exists()) {
						// set selected
						try {
							Scanner scanner = new Scanner(selectFile);
							String inputString;
							act.numSelected = 0;
							// Each line of select.txt selects the first image whose name ends with
							// that line. A repeated line matches the same image again and is
							// counted again in numSelected.
							while (scanner.hasNextLine()) {
								inputString = scanner.nextLine();
								for (int i = 0; i < act.imageFiles.size(); i++) {
									if (act.imageFiles.get(i).getName().endsWith(inputString)) {
										act.imageSelecteds.set(i, act.Global().trueObject);
										act.numSelected++;
										break;
									}
								}
							}

							act.adapterGrid.notifyDataSetChanged();
							act.adapterPager.notifyDataSetChanged();

							scanner.close();
							// The hint is updated only after numSelected holds the final count.
							act.setSelectAtLeastOneFrameHint();

						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}

					} else { // first time
						try {
							// An empty select.txt is created so that later loads take the reading
							// branch with nothing selected.
							selectFile.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					//comic
					if( act.Global().isBestBit() && act instanceof ActivityMainSlideshow ){
						((ActivityMainSlideshow.ImageGridDynamicAdapter)act.adapterGrid).add(act.imageFiles);
						((ActivityMainSlideshow) act).saveOrderFromDynamicGrid();
						// Only when isBestBit holds and the activity is an ActivityMainSlideshow
						// are the images added to the dynamic grid adapter, the order saved from
						// it, and every frame selected and saved.
						act.selectAllAndSave();
					}
				}
			});
			System.gc();
		} catch (Exception e) {
			CrashReporter.logException(e);
		}
	}
}
