/*
 * Background task that turns a chosen local photo into a filtered bitmap for the cropping canvas.
 * It decodes a scaled copy of the first photo and runs it through a GPUImage chain of blur,
 * sharpen, highlight/shadow, contrast and tone curve off the UI thread. On the UI thread it shows
 * the activity's loading bar at the start. When it finishes, it loads the result into cropCanvas,
 * clears the crop path and hides the bar. Any exception yields a null result, which leaves the
 * canvas unchanged.
 */
package com.gallezo;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.view.View;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

import tv.bellalia.ActivityLoadLocalPhotosAbstract;
import tv.bellalia.UtilsBellaLia;

public class FilterImageTask extends AsyncTask<
        ActivityLoadLocalPhotosAbstract.LocalPhoto,
        Float,
        Bitmap> {

    final ActivityAnimateCrop activity;

    public FilterImageTask(ActivityAnimateCrop activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected Bitmap doInBackground(ActivityLoadLocalPhotosAbstract.LocalPhoto... params) {
        return applyFilters(params);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        displayBitmap(result);
    }

    @Override
    protected void onProgressUpdate(Float... values) {
        showLoading(values);
    }

    protected Bitmap applyFilters(ActivityLoadLocalPhotosAbstract.LocalPhoto... params) {
        // Publishing progress makes onProgressUpdate show the loading bar on the UI thread; the 0f
        // value itself is ignored.
        publishProgress(0f);
        Bitmap result = null;
        try {
            // Only params[0] is used. An empty call fails here, is caught below, and returns null.
            Bitmap sourceBitmap = UtilsBellaLia.scaleImageToBitmap(new File(params[0].path), 1000000);

            GPUImage gpuImage = new GPUImage(activity);
            GPUImageFilterGroup effectGroup = new GPUImageFilterGroup();
            GPUImageGaussianBlurFilter effectGaussian = new GPUImageGaussianBlurFilter();
            GPUImageSharpenFilter effectSharpness = new GPUImageSharpenFilter();
            // interpolate(50, 0f, 5f) gives a sharpness of 2.5.
            effectSharpness.setSharpness(activity.interpolate(50, 0f, 5f)); // 0 - 5
            GPUImageHighlightShadowFilter effectHighlightShadows = new GPUImageHighlightShadowFilter();
            GPUImageContrastFilter effectContrast = new GPUImageContrastFilter();
            // interpolate(75, -1f, 1f) gives a contrast of 0.5.
            effectContrast.setContrast(activity.interpolate(75, -1f, 1f)); // -1 - 1
            GPUImageToneCurveFilter effectToneCurve = new GPUImageToneCurveFilter();
            // The curve keeps both ends fixed but maps input 0.5 to 0.2 and 0.75 to 0.5, so it
            // lies below the identity line and darkens the mid-tones.
            PointF[] points = new PointF[4];
            points[0] = new PointF(0f, 0f);
            points[1] = new PointF(0.5f, 0.2f);
            points[2] = new PointF(0.75f, 0.5f);
            points[3] = new PointF(1f, 1f);
            effectToneCurve.setRgbCompositeControlPoints(points);
            // A filter group applies its filters in the order they are added: blur first, tone
            // curve last.
            effectGroup.addFilter(effectGaussian);
            effectGroup.addFilter(effectSharpness);
            effectGroup.addFilter(effectHighlightShadows);
            effectGroup.addFilter(effectContrast);
            effectGroup.addFilter(effectToneCurve);

            gpuImage.setFilter(effectGroup);
            gpuImage.setImage(sourceBitmap);
            result = gpuImage.getBitmapWithFilterApplied();
            // The source bitmap is recycled once the filtered bitmap has been produced.
            sourceBitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    protected void showLoading(Float... values) {
        activity.loadingBar.setVisibility(View.VISIBLE);
    }

    protected void displayBitmap(Bitmap result) {
        // A null result keeps the current canvas image, but the loading bar is hidden either way.
        if (result != null) {
            activity.cropCanvas.initBitmap(result);
            activity.cropCanvas.clearPath();
        }
        activity.loadingBar.setVisibility(View.GONE);
    }
}
