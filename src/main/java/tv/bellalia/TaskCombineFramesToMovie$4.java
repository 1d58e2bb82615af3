package tv.bellalia;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import tv.bellalia.view.ToastCustomed;

class TaskCombineFramesToMovie$4 implements Runnable {

    final TaskCombineFramesToMovie task;

    TaskCombineFramesToMovie$4(final TaskCombineFramesToMovie task) {
        this.task = task;
    }

    /**
     * Completion handler: preview runs close the preview and show the dialog, and full runs open
     * the next screen based on the output file's extension.
     */
    public void run() {
        task.act.loadingContainer.setVisibility(View.GONE);
        task.act.loadingProgress.setVisibility(View.GONE);
        
        // The no-space toast is shown in both modes, before the rest of the completion handling.
        if (task.nospace)
        {
	        // Shows toast
			Resources resources = task.act.getResources();
        	String toastMessage = resources.getString(tv.bellalia.cn.R.string.error_no_space);
        	ToastCustomed toast = ToastCustomed.makeText(task.act, toastMessage, Toast.LENGTH_LONG);
        	toast.show();
        }
        
        if (task.preview != null) {
            task.act.slideshow_preview.setVisibility(View.GONE);
            task.act.slideshow_preview_stop.setVisibility(View.GONE);
            task.act.slideshow_preview_loading_container.setVisibility(View.GONE);
            task.act.findViewById(tv.bellalia.cn.R.id.slideshow_preview_hint).setVisibility(View.GONE);
            task.act.removeAdViewTop();
            
            // stop the preview
            task.preview.setImageBitmap(null);
            task.preview.invalidate();
            
            // Showing a dialog for a finishing activity can throw, so it is guarded by isFinishing
            // and the catch.
            try{
                if (false == task.act.isFinishing()) {
                    task.dialog.show();
                }
            }catch(Exception e){}
        } else {
        	
        	// .mp4 output goes to the audio screen with its sections, and .gif output goes to the
        	// share screen. A null file or any other extension only shows a toast.
        	if (task.finalVideoOrGif != null && task.finalVideoOrGif.getName().endsWith(".mp4")) {
	            Intent intent = new Intent(task.act, ActivityAudioAndMusic.class);
	            intent.putExtra("uri", Uri.fromFile(task.finalVideoOrGif));
	            intent.putExtra("sections", task.sections);
	            task.act.startActivity(intent);
	            // overridePendingTransition must come right after startActivity to apply to that
	            // transition.
	            task.act.overridePendingTransition(tv.bellalia.cn.R.anim.fragment_slide_left_enter, tv.bellalia.cn.R.anim.fragment_slide_left_exit);
        	} else 
	        	if (task.finalVideoOrGif != null && task.finalVideoOrGif.getName().endsWith(".gif")) {
	        		Intent intent = new Intent(task.act, ActivityShareGif.class);
	        		intent.putExtra("uri", Uri.fromFile(task.finalVideoOrGif));
		            task.act.startActivity(intent);
		            task.act.overridePendingTransition(tv.bellalia.cn.R.anim.fragment_slide_left_enter, tv.bellalia.cn.R.anim.fragment_slide_left_exit);
        	    }
	        	else {
	                ToastCustomed.makeText(task.act, "Something wrong... Try again?", Toast.LENGTH_SHORT).show();
	        	}
        }
    }
}
