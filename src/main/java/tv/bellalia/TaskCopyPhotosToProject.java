/*
 * Copies gallery files into the activity's project folder on a background thread. Each still image
 * is saved as a scaled copy, and each .mp4 is saved as a full-screen JPEG thumbnail. Every copy is
 * added to the activity's imageFiles list on the UI thread. doInBackground either starts a new
 * project folder and clears the list and selection, or keeps the current list when built in adding
 * mode. It publishes a percentage that onProgressUpdate shows in the loading bar, text and grid.
 * onPostExecute then sets the selection flags, saves the order and shows a success or failure
 * toast. The task reads and changes ActivityMain fields directly.
 */
package tv.bellalia;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import com.crashreport.reporting.CrashReporter;

import java.io.File;
import java.util.ArrayList;

import tv.bellalia.model.VideoSelection;
import tv.bellalia.view.ToastCustomed;

public class TaskCopyPhotosToProject extends AsyncTask<ArrayList<String>, Float, Long> {

    public static final String TAG = "TaskCopyPhotosToProject";
    ActivityMain act;
    /**
     * Loading label chosen in doInBackground for the current mode; each progress update shows it
     * followed by the percentage.
     */
    String progress_text = null;
    /**
     * Input list kept for onPostExecute, which adds one selection flag per entry in this list
     * rather than per file copied.
     */
    ArrayList<String> addingList = null;
    /**
     * True appends to the current project; false creates a new project folder and resets the list
     * and selection.
     */
    boolean isAddingToExistingProject = false;

    // Constructor
    public TaskCopyPhotosToProject(ActivityMain inMain) {
        act = inMain;
        isAddingToExistingProject = false;
    }

    public TaskCopyPhotosToProject(ActivityMain inMain, boolean isToAdd) {
        act = inMain;
        isAddingToExistingProject = isToAdd;
    }

    protected Long doInBackground(ArrayList<String>... settings) {

        // Nothing to copy
        if (settings.length < 1 || settings[0].size() < 1) {
            return 0L;
        }

        // Reloads the saved texts and videos so the video entries put below are added to the
        // stored data rather than to stale maps.
        act.texts = act.readText(act.Global());
        act.videos = act.readVideos(act.Global());


        if (isAddingToExistingProject == false) {
            // Create a new project
            act.Global().tempProjectFolder = ((Global) act.getApplicationContext()).createEmptyProjectFolder();
            act.trackEvent("projects", "projects-create-gallery", null, 1);
            progress_text = act.getResources().getString(tv.bellalia.cn.R.string.loading_local_photo_progress_text);
            // A new project starts with an empty list and no selection; onPostExecute rebuilds
            // imageSelecteds from the files copied.
            act.imageFiles = new ArrayList<File>();
            act.imageSelecteds = null;
            act.numSelected = 0;
        } else {
            // Copies the current list into a new ArrayList so later adds go to a fresh list; a
            // null list counts as empty.
            ArrayList<File> existingFileList = act.imageFiles;
            if (existingFileList == null) {
                existingFileList = new ArrayList<File>();
            }
            act.imageFiles = new ArrayList<File>();
            act.imageFiles.addAll(existingFileList);
            act.trackEvent("selectPictures", "selectPictures-addmore", null, settings[0].size());
            progress_text = act.getResources().getString(tv.bellalia.cn.R.string.loading_local_photo_progress_text_add);
        }

        try {
            // Publishing 0 first shows the loading UI before the first file is processed.
            update(0f);
            addingList = settings[0];
            for (int i = 0; i < settings[0].size(); ++i) {
                final String sourceFilePath = settings[0].get(i);
                final File inputFile = new File(sourceFilePath);
                if (inputFile.exists()) {
                    if (!sourceFilePath.endsWith(".mp4")) {
                        // Example: index 3 and "cat.png" give "1000000003-" plus six random
                        // characters plus "-cat.jpg". The index prefix keeps input order in the
                        // name, and the random part keeps two inputs with the same name apart.
                        // Only the extension in the name is changed here.
                        final File outFile = new File(act.Global().tempProjectFolder, 1000000000L + i + "-" + UtilsBellaLia.getRandomString(6) + "-" + inputFile.getName().replace(".png", ".jpg").replace(".gif", ".jpg"));
                        UtilsBellaLia.scaleImageFile(inputFile, outFile);
                        addToProject(outFile);
                    } else {
                        // Videos keep their full name with ".jpg" appended, so "clip.mp4" at index
                        // 0 gives "1000000000-xxxxxx-clip.mp4.jpg".
                        final File outFile = new File(act.Global().tempProjectFolder, 1000000000L + i + "-" + UtilsBellaLia.getRandomString(6) + "-" + inputFile.getName() + ".jpg");
                        UtilsBellaLia.saveBitmapToFile(ThumbnailUtils.createVideoThumbnail(sourceFilePath, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND), outFile);
                        addToProject(outFile);
                        // Maps the thumbnail's file name to its source video path, and saves after
                        // each video so the map stays on disk as it grows.
                        act.videos.put(outFile.getName(), new VideoSelection(sourceFilePath));
                        act.saveVideos();
                    }
                    // Example: with 4 paths, the second one (i = 1) publishes 50.0. Paths that do
                    // not exist are skipped and publish nothing.
                    update(100.0f * (i + 1.0f) / settings[0].size());
                }
            }
            System.gc();
        }
        catch (Exception e) {
            // Any failure ends the loop early; files added before it stay in the list, and the
            // method still returns 0.
            e.printStackTrace();
            CrashReporter.logException(e);
        }
        return 0L;
    }

    /**
     * Adds a copied file to the project's list on the UI thread, which draws the grid from that list.
     */
    private void addToProject(final File file) {
        // The add is queued on the UI thread, so it may land after progress updates that were
        // published later.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                act.imageFiles.add(file);
            }
        });
    }

    /**
     * Wraps a single value into the varargs publishProgress expects.
     */
    public void update(Float progress) {
        publishProgress(new Float[]{progress});
    }

    @SuppressLint({"NewApi"})
    protected void onProgressUpdate(final Float... progress) {
        try {
            // onProgressUpdate already runs on the UI thread, so this runnable runs at once.
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    act.loadingContainer.setVisibility(View.VISIBLE);
                    if (act.Global().isBestBit() && act instanceof ActivityMainSlideshow) {
                        ((ActivityMainSlideshow.ImageGridDynamicAdapter)act.adapterGrid).set(act.imageFiles);
                    }
                    act.loadingText.setVisibility(View.VISIBLE);
                    act.loadingText.setText(progress_text);
                    // With no value, only the label is shown.
                    if (progress.length > 0) {
                        act.loadingText.setText(progress_text + " " + progress[0].intValue() + "%");
                        act.loadingProgress.setVisibility(View.VISIBLE);
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                            // From API 11, the bar animates to the new value over 200 ms; older
                            // versions set it directly.
                            ObjectAnimator progress_bar = ObjectAnimator.ofInt(act.loadingProgress, "progress", new int[]{progress[0].intValue()});
                            progress_bar.setDuration(200);
                            progress_bar.setInterpolator(new LinearInterpolator());
                            progress_bar.start();
                        }
                        else {
                    		act.loadingProgress.setProgress(progress[0].intValue());
                    	}
                    }
                    act.adapterGrid.notifyDataSetChanged();
                    // Scrolls to the end so the newest thumbnails are visible.
                    act.gridview.smoothScrollToPosition(act.gridview.getCount());
                }
            });
        }
        catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    protected void onPostExecute(Long result) {
        try {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Success means the list holds any file, so in adding mode files that were
                    // already there also count.
                    if (act.imageFiles != null && act.imageFiles.size() > 0) {

                        act.loadingContainer.setVisibility(View.GONE);

                        if (isAddingToExistingProject == false) {
                            // By default if creating new project, select all
                            act.imageSelecteds = new ArrayList<Boolean>();
                            // One false flag per file; selectAllAndSave then turns every file on.
                            for (int i = 0; i < act.imageFiles.size(); ++i) {
                                act.imageSelecteds.add(act.Global().falseObject);
                            }
                            act.selectAllAndSave();
                        } else {
                            // If is in adding mode, select all new photos
                            if (addingList != null && addingList.size() > 0) {
                                if (act.imageSelecteds == null) {
                                    act.imageSelecteds = new ArrayList<Boolean>();
                                }
                                // True flags for the new entries are appended after the existing
                                // flags, matching the order of files in imageFiles, and
                                // numSelected grows by the same count.
                                for (int i = 0; i < addingList.size(); ++i) {
                                    act.imageSelecteds.add(act.Global().trueObject);
                                    act.numSelected++;
                                }
                                act.saveSelects();
                                act.adapterGrid.notifyDataSetChanged();
                                act.adapterPager.notifyDataSetChanged();
                            }
                        }
                        // Saves the order in both modes.
                        act.saveOrder();
                        if (act.Global().isBestBit() && act instanceof ActivityMainSlideshow) {
                            ((ActivityMainSlideshow)act).saveOrderFromDynamicGrid();
                            act.selectAllAndSave();// select all once done
                        }

                        // Shows toast
                        Resources resources = act.getResources();
                        String toastMessage = resources.getString(tv.bellalia.cn.R.string.photos_loaded);
                        ToastCustomed toast = ToastCustomed.makeText(act, toastMessage, Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        act.loadingContainer.setVisibility(View.GONE);
                        // Toast notification
                        ToastCustomed.makeText(act, act.getResources().getString(tv.bellalia.cn.R.string.photos_loaded_failed), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            System.gc();
        }
        catch (Exception e) {
            // Only logged, so a failure while posting leaves the loading UI as it was.
            CrashReporter.logException(e);
        }
    }

}
