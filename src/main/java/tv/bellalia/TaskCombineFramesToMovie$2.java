package tv.bellalia;

import android.view.View;

class TaskCombineFramesToMovie$2 implements Runnable {

    final TaskCombineFramesToMovie task;

    TaskCombineFramesToMovie$2(final TaskCombineFramesToMovie task) {
        this.task = task;
    }

    public void run() {
        // Hides only the preview spinner and leaves the main loading overlay as it is.
        task.act.slideshow_preview_loading_container.setVisibility(View.GONE);
    }
}
