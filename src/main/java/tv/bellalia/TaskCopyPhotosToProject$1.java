package tv.bellalia;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

class TaskCopyPhotosToProject$1 implements Runnable
{
	final TaskCopyPhotosToProject task;
	final Float[] progress;
	
	TaskCopyPhotosToProject$1(final TaskCopyPhotosToProject task, final Float[] progress) {
		this.task = task;
		this.progress = progress;
	}
	
    @Override
    public void run() {
        task.act.loadingContainer.setVisibility(View.VISIBLE);
        // The dynamic grid adapter is handed the growing file list on every update.
        if (task.act.Global().isBestBit() && task.act instanceof ActivityMainSlideshow) {
            ((ActivityMainSlideshow$ImageGridDynamicAdapter)task.act.adapterGrid).set(task.act.imageFiles);
        }
        task.act.loadingText.setVisibility(View.VISIBLE);
        task.act.loadingText.setText(task.progress_text);
        // Without a progress value only the plain text is shown.
        if (this.progress.length > 0) {
            task.act.loadingText.setText(task.progress_text + " " + this.progress[0].intValue() + "%");
            task.act.loadingProgress.setVisibility(View.VISIBLE);
            // ObjectAnimator needs API 11, so older devices set the bar directly.
            if (android.os.Build.VERSION.SDK_INT >= 11) {
                ObjectAnimator progress_bar = ObjectAnimator.ofInt(task.act.loadingProgress, "progress", new int[]{this.progress[0].intValue()});
                progress_bar.setDuration(200);
                progress_bar.setInterpolator(new LinearInterpolator());
                progress_bar.start();
            }
            else {
        		task.act.loadingProgress.setProgress(this.progress[0].intValue());
        	}
        }
        task.act.adapterGrid.notifyDataSetChanged();
        // Scrolls toward the end so newly copied items come into view.
        task.act.gridview.smoothScrollToPosition(task.act.gridview.getCount());
    }
}
