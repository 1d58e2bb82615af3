package tv.bellalia;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.view.View;
import android.view.animation.LinearInterpolator;

class TaskCombineFramesToMovie$3 implements Runnable {

    final TaskCombineFramesToMovie task;
    final Integer[] progress;

    TaskCombineFramesToMovie$3(final TaskCombineFramesToMovie task, final Integer[] progress) {
        this.task = task;
        this.progress = progress;
    }

    @SuppressLint({"NewApi"})
    public void run() {
		// In preview mode the full-screen overlay and stop button stay hidden, and progress is
		// shown only when building the final output.
		if (task.preview != null)
		{
			task.act.loadingContainer.setVisibility(View.GONE);
			task.act.loadingStop.setVisibility(View.GONE);
		}
		else
		{
	        task.act.loadingContainer.setVisibility(View.VISIBLE);
			task.act.loadingStop.setVisibility(View.VISIBLE);
	        if (task.currentLoadingText != null) {
	        	task.act.loadingText.setVisibility(View.VISIBLE);
	        	task.act.loadingText.setText(task.currentLoadingText);
	        }
	        else {
	        	task.act.loadingText.setVisibility(View.VISIBLE);
	        	task.act.loadingText.setText(" ");
	        }

	        // With an empty progress array only the text is updated and the bar keeps its value.
	        if (progress.length > 0) {
	        	task.act.loadingProgress.setVisibility(View.VISIBLE);
	        	// Positive values are normal progress, zero resets the bar, and negative values
	        	// carry a raw percentage shown after negation, e.g. -40 shows 40%.
	        	if (progress[0] > 0) {
				    // normalize progress
	        		int p = task.act.Global().adjustProgress(progress[0]);
	        	    // Keeps the shown percentage from going backwards, e.g. a previous 60 and an
	        	    // adjusted 55 still shows 60.
	        	    if (task.previousProgress > p) {
	        	        p = task.previousProgress;
	        	    }
	        	    task.act.loadingText.setText(task.currentLoadingText 
	        	    		+ "\n" 
	        	    		+ p + "%");
	        	    // ObjectAnimator needs API 11, so older devices set the value directly.
	        	    if (android.os.Build.VERSION.SDK_INT >= 11) {
		        		ObjectAnimator progress_bar = ObjectAnimator.ofInt(task.act.loadingProgress, "progress", new int[]{p});
		        		progress_bar.setDuration(100);
		        		progress_bar.setInterpolator(new LinearInterpolator());
		        		progress_bar.start();
	        	    }
	        	    else {
	        	    	task.act.loadingProgress.setProgress(p);
	        	    }
	        		task.previousProgress = p;
	        	}
	        	else if (progress[0] == 0){
	        	    task.act.loadingProgress.setProgress(0);
	        	}
	        	else {
	        	    // Negative values skip adjustProgress and the previousProgress clamp, and do
	        	    // not update previousProgress.
	        	    int p = -progress[0];
	        	    task.act.loadingText.setText(task.currentLoadingText + "\n" + p + "%");
	        	    task.act.loadingProgress.setProgress(p);
	        	}
	        }
		}
    }
}
