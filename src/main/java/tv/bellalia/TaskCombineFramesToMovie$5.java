package tv.bellalia;

import android.view.View;

class TaskCombineFramesToMovie$5 implements Runnable {

    final TaskCombineFramesToMovie task;

    TaskCombineFramesToMovie$5(final TaskCombineFramesToMovie task) {
        this.task = task;
    }

    /**
     * Same preview teardown as the completion handler, but with no toast, no ad removal and no
     * isFinishing check, only a null check on the dialog.
     */
    @Override
    public void run() {
        task.act.loadingContainer.setVisibility(View.GONE);
        task.act.loadingProgress.setVisibility(View.GONE);
        if (task.preview != null) {
            task.act.slideshow_preview.setVisibility(View.GONE);
            task.act.slideshow_preview_stop.setVisibility(View.GONE);
            task.act.slideshow_preview_loading_container.setVisibility(View.GONE);
            task.act.findViewById(tv.bellalia.cn.R.id.slideshow_preview_hint).setVisibility(View.GONE);

            // stop the preview
            task.preview.setImageBitmap(null);
            task.preview.invalidate();
        }

        if (task.dialog != null) {
        	task.dialog.show();
        }

    }

}
