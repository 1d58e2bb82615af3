/*
 * Combines the activity's canvases into one grid image in the background and saves it as
 * comics.jpg in the temp project folder. doInBackground snapshots and scales each frame, places it
 * by index into rows of the requested column count, and publishes percent progress.
 * onProgressUpdate and onPostExecute run on the UI thread, drive the loading views and finish.
 * outputFile carries the saved file, or null after a failed save, into finishComic.
 */
package com.gallezo;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import tv.bellalia.UtilsBellaLia;
import tv.bellalia.cn.R;
import tv.bellalia.model.VideoSection;
import tv.bellalia.view.ToastCustomed;

public class ComicCombineTask extends AsyncTask<Uri, Integer, Long>
{

    private Dialog progressDialog = null;
    private ActivityAnimate activity;
    File outputFile;
    /**
     * Sets the number of cells per grid row, replacing the default of 2.
     */
    public ComicCombineTask(ActivityAnimate activity, int columns){
        this.activity = activity;
        this.columns =columns;
    }
    ArrayList<VideoSection> sections=null;
    int canvasHeight=-1;
    int canvasWidth = -1;
    double progress=0;
    String progressMessage=null;
    int thumbSize =640;
    int columns =2;
    @Override
    protected Long doInBackground(Uri... uri) {
        reportStart();
        Paint border =new Paint();
        border.setColor(0xFF000000);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(5);
        activity.trackEvent("task", "task-combineFramesToComicPhoto", null, 1L);
        progressMessage = activity.getResources().getString(R.string.snap_comic_gernerating_picturers);
        publishProgress(0);
        Bitmap snapshot = activity.snapshotFrame(0);

        // Frame 0 is scaled only to learn the cell size. Every later frame is drawn into a cell of
        // this width and height, and the border rectangle uses the same size.
        Bitmap bit=UtilsBellaLia.scaleBitmap(snapshot, 500, 500);
        if (snapshot != bit) {
            snapshot.recycle();
        }

        int thumbW = bit.getWidth();
        int thumbH = bit.getHeight();
        bit.recycle();

        // Cells are separated and framed by 25-pixel gaps, so 500-pixel-wide cells in 2 columns
        // give a width of 500*2+3*25 = 1075.
        canvasWidth = thumbW*columns+(columns+1)*25;
        // Integer division rounds the row count up, so 5 canvases in 2 columns give 4/2+1 = 3
        // rows.
        int rows=(activity.canvases.size()-1)/columns+1;
        canvasHeight = thumbH*rows+(rows+1)*25;

        Bitmap output = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawColor(0xFFFFFFFF);

        // Each canvas is shown and drawn on the UI thread, so afterwards canvasView holds the last
        // canvas and currentCanvasIndex points at it.
        for (int i = 0; i < activity.canvases.size(); i++) {

            snapshot = activity.snapshotFrame(i);
            bit=UtilsBellaLia.scaleBitmap(snapshot, 500, 500);
            if (snapshot != bit) {
                snapshot.recycle();
            }

            // Index i fills rows left to right. With 2 columns, i = 3 lands in column 1 of row 1,
            // at left = thumbW+50 and top = thumbH+50.
            int left=(i%columns)*(thumbW+25)+25;
            int top=(i/columns)*(thumbH+25)+25;
            canvas.drawBitmap(bit, left, top, null);

            canvas.drawRect(left, top, left+thumbW, top+thumbH, border);
            bit.recycle();
            // This is the integer percent after each frame, so 3 canvases report 33, 66 and 100.
            publishProgress((i + 1) * 100 / activity.canvases.size());
        }

        outputFile = new File(activity.Global().tempProjectFolder, "comics.jpg");
        try {
            UtilsBellaLia.saveBitmapToFile(output, outputFile);
        } catch (IOException e) {
            e.printStackTrace();
            // A null outputFile is what makes finishComic show the error toast instead of the
            // result.
            outputFile =null;
        }
        System.gc();

        return null;
    }

	@Override
	protected void  onPostExecute(Long l) {
		finishComic(l);
	}

    @Override
    protected void onProgressUpdate(Integer... progress) {
        updateProgress(progress);
    }

    public void reportStart()
    {
        publishProgress(0);
    }
    /**
     * 进度条显示
     */
    protected void updateProgress(Integer... values)
    {
        activity.loadingContainer.setVisibility(View.VISIBLE);
        if(progressMessage!=null){
            activity.loadingText.setVisibility(View.VISIBLE);
            activity.loadingText.setText(progressMessage);
        }
        if(values.length>0) {
            activity.loadingProgress.setVisibility(View.VISIBLE);

            // Positive values are percentages passed through Global().adjustProgress before they
            // are shown. On Honeycomb and later the bar animates to the value over 100 ms; on
            // older versions it jumps straight there.
            if(values[0] >0 ){
                int prog= values[0];
                prog= activity.Global().adjustProgress(prog);
                activity.loadingText.setText(progressMessage+"\n"+prog+"%");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    ObjectAnimator animation = ObjectAnimator.ofInt(activity.loadingProgress, "progress", prog);
                    animation.setDuration(100);
                    animation.setInterpolator(new LinearInterpolator());
                    animation.start();
                } else {
                    activity.loadingProgress.setProgress(prog);

                }
            }else {
                if(values[0]==0){
                    activity.loadingProgress.setProgress(0);
                }else {
                    // A negative value carries a percentage that skips adjustProgress, so -40
                    // shows 40% and sets the bar straight to 40.
                    int prog = -values[0];
                    activity.loadingText.setText(progressMessage + "\n" + prog + "%");
                    activity.loadingProgress.setProgress(prog);

                }
            }
        }
    }

	protected void finishComic(Long length) {
        activity.loadingContainer.setVisibility(View.GONE);
        activity.loadingProgress.setVisibility(View.GONE);
        activity.refreshControls();

		if (outputFile!=null) {
            activity.showResult(outputFile);
		} else {
            ToastCustomed.makeText(activity, "Something wrong... Try again?", Toast.LENGTH_SHORT).show();
		}
	}
}
