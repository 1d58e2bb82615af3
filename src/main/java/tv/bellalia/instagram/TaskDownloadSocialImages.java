/*
 * Downloads the chosen social images into a temporary project folder, using an AsyncTask. For
 * video entries it downloads a preview image and the video file, and links them in act.videos.
 * urls and videourls are parallel lists; a null video URL marks a still photo. Results are shared
 * with the activity through its fields. doInBackground resets imageFiles and the selection and
 * appends each downloaded file. onProgressUpdate refreshes the loading views and the grid.
 * onPostExecute selects everything and saves the order, or reports failure.
 */
package tv.bellalia.instagram;

import android.animation.ObjectAnimator;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import com.crashreport.reporting.CrashReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import tv.bellalia.ActivityMain;
import tv.bellalia.ActivityMainSlideshow;
import tv.bellalia.ActivityMainSlideshow.ImageGridDynamicAdapter;
import tv.bellalia.Global;
import tv.bellalia.UtilsBellaLia;
import tv.bellalia.cn.R;
import tv.bellalia.model.VideoSelection;
import tv.bellalia.view.ToastCustomed;

public class TaskDownloadSocialImages extends AsyncTask<Void, Float, Long>{
    public static final String TAG = "TaskDownloadImages";
	private ActivityMain act;
	private ArrayList<String> urls;
	private ArrayList<String> videourls;
	/**
	 * Read from resources at the start of doInBackground, before the first publishProgress, so
	 * onProgressUpdate already has it.
	 */
	private String progress_text = null;
	
	public TaskDownloadSocialImages(ActivityMain act, ArrayList<String> urls, ArrayList<String> videourls) {
		this.act = act;
		this.urls = urls;
		this.videourls = videourls;
	} 
	
	@Override
	protected Long doInBackground(Void... params) {
		
		progress_text = act.getResources().getString(R.string.loading_social_photo_progress_text);

		// Reloads texts and videos and clears the image list and the selection, so the new project
		// starts from an empty list.
		act.texts = ActivityMain.readText(act.Global());
		act.videos = ActivityMain.readVideos(act.Global());
        act.imageFiles = new ArrayList<File>();
        act.imageSelecteds = null;
        act.numSelected = 0;
        update(0f);

        try {
        	// Instagram gets its own folder name. Any other value of socialCurrent falls back to
        	// the Facebook folder name.
        	if(Global.socialCurrent.equals("instagram")){
                act.Global().tempProjectFolder = new File(act.Global().tempFolder, act.Global().getInstagramProjectFolderName());
        	}else{
                act.Global().tempProjectFolder = new File(act.Global().tempFolder, act.Global().getFacebookProjectFolderName());
        	}
        	act.Global().tempProjectFolder.mkdirs();

            act.trackEvent("projects", "projects-create-" + Global.socialCurrent, null, 1L);

        	File downloaded = null;
        	File downloadedvideo = null;
			// Goes from last to first. With 4 urls, the progress at i=3 is 100*(4-3)/4 = 25%, and
			// at i=0 it is 100%.
			for(int i = urls.size()-1; i >= 0; i--){
				
				if(videourls.get(i) == null){
                   downloaded = UtilsBellaLia.downloadUrl(urls.get(i), new File(act.Global().tempProjectFolder, UtilsBellaLia.dateformat.format(new Date()) + ".jpg"));
				}else{
	                   // The preview is saved as "<stamp>.mp4.jpg" and the video as "<stamp>.mp4".
	                   // Each stamp is formatted separately.
	                   downloaded = UtilsBellaLia.downloadUrl(urls.get(i), new File(act.Global().tempProjectFolder, UtilsBellaLia.dateformat.format(new Date()) + ".mp4" + ".jpg"));
				       downloadedvideo = UtilsBellaLia.downloadUrl(videourls.get(i), new File(act.Global().tempProjectFolder, UtilsBellaLia.dateformat.format(new Date()) + ".mp4"));                      

	                    if (downloaded != null && downloadedvideo != null) {
	                        // The videos map is keyed by the preview file's name. The link is only
	                        // saved when both downloads succeed.
	                        act.videos.put(downloaded.getName(), new VideoSelection(downloadedvideo.getAbsolutePath()));
	                        act.saveVideos();
	                    }
				}
				
                // A failed download is skipped. It is not added and no progress is published for
                // it.
                if (downloaded != null) {
    				act.imageFiles.add(downloaded);
    				update(100f * (urls.size()-i) / urls.size());
    			}
			}
	        
	        System.gc();
        } catch (Exception e) {
        	
        	e.printStackTrace();
        	
        }
		
		// The value is not used by onPostExecute.
		return 0l;
	}
	
	public void update(Float value){
		publishProgress(value);
	}
	@Override
    protected void onProgressUpdate(Float... values) {
        try {
            act.loadingContainer.setVisibility(View.VISIBLE);
            
            // In the slideshow variant, the dynamic grid adapter is given the list of files
            // downloaded so far.
            if(act.Global().isBestBit() && act instanceof ActivityMainSlideshow){
                  ((ImageGridDynamicAdapter) act.adapterGrid).set(act.imageFiles);
            }
            
			act.loadingText.setVisibility(View.VISIBLE);
			act.loadingText.setText(progress_text);
			// update always sends exactly one value, so this branch runs on every progress update.
			if(values.length>0){
                act.loadingText.setText(progress_text + " " + values[0].intValue() + "%");
                act.loadingProgress.setVisibility(View.VISIBLE);
                
                // ObjectAnimator exists from Honeycomb on. It moves the bar to the new value over
                // 200 ms. Older devices set the value directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    ObjectAnimator anim = ObjectAnimator.ofInt(act.loadingProgress, "progress", values[0].intValue());
                    anim.setDuration(200);
                    anim.setInterpolator(new LinearInterpolator());
                    anim.start();
                }else{
                    act.loadingProgress.setProgress(values[0].intValue());
                }
                
			}
			act.adapterGrid.notifyDataSetChanged();
			// Scrolls to the end so the file that just arrived can be seen.
			act.gridview.smoothScrollToPosition(act.gridview.getCount());
        } catch (Exception e) {
            // UI errors are sent to the crash reporter and not rethrown, so the download keeps
            // going.
            CrashReporter.logException(e);
        }
    }
	
	@Override
	protected void onPostExecute(Long result) {
	   
	    try {
            // Even one downloaded file counts as success.
            if (act.imageFiles != null && act.imageFiles.size() > 0) {
     	    	act.loadingContainer.setVisibility(View.GONE);
      	        // One entry per file keeps imageSelecteds the same size as imageFiles before
      	        // selectAllAndSave.
      	        act.imageSelecteds = new ArrayList<Boolean>();
                for(int i=0; i<act.imageFiles.size(); i++){
                     act.imageSelecteds.add(act.Global().falseObject);
                }
                act.selectAllAndSave();
                act.saveOrder();
     	    
                if(act.Global().isBestBit() && act instanceof ActivityMainSlideshow){
                      ((ActivityMainSlideshow) act).saveOrderFromDynamicGrid();
                      act.selectAllAndSave();
                }
                
                ToastCustomed.makeText(act, "Photos loaded", Toast.LENGTH_SHORT).show();
            } else {
                
     	    	act.loadingContainer.setVisibility(View.GONE);
                
                ToastCustomed.makeText(act, "Photos download failed", Toast.LENGTH_SHORT).show();
            }
            
            System.gc();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
	};
}
