package tv.bellalia;

import android.annotation.SuppressLint;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;

import com.a.a.a_2;

import java.io.File;
import java.util.ArrayList;

import tv.bellalia.model.VideoSelection;

/**
 * Copies picked images and videos into the project folder in the background. Only the first list
 * is used and the result is always 0.
 */
public class TaskCopyPhotosToProject extends AsyncTask<ArrayList<String>, Float, Long> {

    public static final String TAG = "TaskCopyPhotosToProject";
    ActivityMain act;
    String progress_text = null;
    ArrayList<String> addingList = null;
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
            return (long) 0;
        }

        // Reloads texts and videos from storage so new video entries below merge into the saved
        // set.
        act.texts = act.readText(act.Global());
        act.videos = act.readVideos(act.Global());


        // A new project gets a fresh folder, an empty file list and cleared selection. Adding
        // keeps the existing files first, and a null list counts as empty.
        if (isAddingToExistingProject == false) {
            // Create a new project
            act.Global().tempProjectFolder = ((Global) act.getApplicationContext()).createEmptyProjectFolder();
            act.trackEvent("projects", "projects-create-gallery", null, 1);
            progress_text = act.getResources().getString(tv.bellalia.cn.R.string.loading_local_photo_progress_text);
            act.imageFiles = new ArrayList<File>();
            act.imageSelecteds = null;
            act.numSelected = 0;
        } else {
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
            update((float) 0);
            addingList = settings[0];
            for (int i = 0; i < settings[0].size(); ++i) {
                final String sourceFilePath = settings[0].get(i);
                final File inputFile = new File(sourceFilePath);
                // Missing sources are skipped without advancing progress, so the bar can finish
                // below 100%.
                if (inputFile.exists()) {
                    if (!sourceFilePath.endsWith(".mp4")) {
                        // The 1000000000 + i prefix keeps names in input order with equal digit
                        // counts, e.g. index 5 gives 1000000005. The random part keeps names
                        // distinct across repeated adds.
                        final File outFile = new File(act.Global().tempProjectFolder, 1000000000L + i + "-" + UtilsBellaLia.getRandomString(6) + "-" + inputFile.getName().replace(".png", ".jpg").replace(".gif", ".jpg"));
                        UtilsBellaLia.scaleImageFile(inputFile, outFile);
                        act.imageFiles.add(outFile);
                    } else {
                        // A video is stored as a .jpg thumbnail, and the thumbnail's name keys the
                        // source path in act.videos, which is saved after each video.
                        final File outFile = new File(act.Global().tempProjectFolder, 1000000000L + i + "-" + UtilsBellaLia.getRandomString(6) + "-" + inputFile.getName() + ".jpg");
                        UtilsBellaLia.saveBitmapToFile(ThumbnailUtils.createVideoThumbnail(sourceFilePath, 2), outFile);
                        act.imageFiles.add(outFile);
                        act.videos.put(outFile.getName(), new VideoSelection(sourceFilePath));
                        act.saveVideos();
                    }
                    // e.g. the 3rd of 4 files gives 75%.
                    update(100.0f * (i + 1.0f) / settings[0].size());
                }
            }
            System.gc();
        }
        catch (Exception e) {
            e.printStackTrace();
            a_2.a(e);
        }
        return (long) 0;
    }

    /**
     * Wraps publishProgress so a single Float can be posted.
     */
    public void update(Float progress) {
        publishProgress(new Float[]{progress});
    }

    @SuppressLint({"NewApi"})
    protected void onProgressUpdate(Float... progress) {
        try {
            // AsyncTask already calls this on the UI thread, so runOnUiThread runs the update at
            // once.
            act.runOnUiThread(new TaskCopyPhotosToProject$1(this, progress));
        }
        catch (Exception e) {
            a_2.a(e);
        }
    }

    protected void onPostExecute(Long result) {
        try {
            act.runOnUiThread(new TaskCopyPhotosToProject$2(this));
            System.gc();
        }
        catch (Exception e) {
            a_2.a(e);
        }
    }

}
