package tv.bellalia;

import android.graphics.Bitmap;

class TaskCombineFramesToMovie$1 implements Runnable {

    final TaskCombineFramesToMovie task;
    final Bitmap bitmap;

    TaskCombineFramesToMovie$1(final TaskCombineFramesToMovie task, final Bitmap bitmap) {
        this.task = task;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        // A null bitmap keeps the current image and only requests a redraw.
        if (bitmap != null) {
            task.preview.setImageBitmap(bitmap);
            task.preview.invalidate();
        }
        else {
            task.preview.invalidate();
        }
    }
}
