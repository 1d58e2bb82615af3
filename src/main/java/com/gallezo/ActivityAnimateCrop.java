/*
 * Lets the user pick a local photo from a horizontal strip, filters it into a cropping canvas, and
 * shows or saves the cropped result. Tapping a thumbnail goes through LocalPhotoAdapter, which is
 * its own listener, to a FilterImageTask that loads the filtered bitmap into cropCanvas and
 * toggles loadingBar. The crop, save and cancel handlers all work on one fixed temp PNG in the
 * library temp folder: crop shows it if it exists, save copies it into a new library file, and
 * both save and cancel fade the result overlay out.
 */
package com.gallezo;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import tv.bellalia.ActivityLoadLocalPhotosAbstract;
import tv.bellalia.UtilsBellaLia;
import tv.bellalia.cn.R;
import tv.bellalia.view.CanvasCropping;
import tv.bellalia.view.CanvasPreview;
import tv.bellalia.view.ToastCustomed;

public class ActivityAnimateCrop extends ActivityLoadLocalPhotosAbstract {

    /**
     * Refreshes the thumbnail strip only when a photo list exists; with a null list only the final
     * log line runs.
     */
    @Override
    public void onFinishLoading() {
        if (photos != null) {
            photoAdapter.notifyDataSetChanged();
            Log.i("ActivityAnimateCrop", "onFinishLoading: " + photos.size());
        }
        Log.i("ActivityAnimateCrop", "onFinishLoading done");
    }

    ImageView resultImageView;
    ProgressBar loadingBar;
    CanvasCropping cropCanvas;
    CanvasPreview cropZoom = null;
    public View resultContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_animate_crop);

        resultContainer = findViewById(R.id.resultContainer);
        resultContainer.setVisibility(View.GONE);
        resultImageView = (ImageView) findViewById(R.id.resultImageView);

        loadingBar = (ProgressBar) findViewById(R.id.loading);
        loadingBar.setVisibility(View.GONE);
        cropCanvas = (CanvasCropping) findViewById(R.id.canvas_crop);
        cropZoom = (CanvasPreview) findViewById(R.id.crop_zoom);
        // Hands the preview view to the cropping canvas so the canvas can reach it directly.
        cropCanvas.crop_zoom = cropZoom;

        photosRecycler = (RecyclerView) findViewById(R.id.photos_recyclerview);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        photosRecycler.setLayoutManager(layoutManager);
        photoAdapter = new LocalPhotoAdapter(this);
        // The adapter listens to its own view holders, so a thumbnail tap reaches
        // LocalPhotoAdapter.onLocalPhotoSelected, which starts the filter task.
        photoAdapter.setListener(photoAdapter);
        photosRecycler.setAdapter(photoAdapter);
    }

    public void onCropClick(View v) {
        File outputFile = new File(Global().tempLibraryFolder, ".crop-temp.png");
        // When no temp crop file exists yet, the click does nothing.
        if (outputFile.exists())
            showResult(outputFile);
    }

    public void onCloseClick(View v) {
        // RESULT_OK is what makes ActivityComicLibrary reload its objects for request code 375932.
        setResult(RESULT_OK, new Intent());
        this.finish();
        overridePendingTransition(R.anim.push_down_out, 0);
    }

    public void onSaveClick(View v) {
        File outputFile = new File(Global().tempLibraryFolder, ".crop-temp.png");
        if (outputFile.exists()) {
            // The temp file is copied into a newly created library file; a failed copy only prints
            // the stack trace, and the overlay is hidden in either case.
            File file = AnimateResources.createLibraryFile(Global());
            try {
                UtilsBellaLia.copyFile(outputFile, file);
                ToastCustomed.makeText(this, getString(R.string.ok), Toast.LENGTH_LONG).show();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        hideResultContainer(v);
    }

    public void onCancelClick(View v) {
        hideResultContainer(v);
    }

    private RecyclerView photosRecycler;
    private LinearLayoutManager layoutManager;
    private LocalPhotoAdapter photoAdapter;

    public void showResult(File resultFile) {
        Bitmap bitmap = UtilsBellaLia.scaleImageToBitmap(resultFile, 2500000);
        resultImageView.setImageBitmap(bitmap);

        // Alpha is set to 0 before the view becomes visible, so the 200 ms fade starts from fully
        // transparent instead of flashing at full opacity.
        resultContainer.setAlpha(0f);
        resultContainer.setVisibility(View.VISIBLE);
        resultContainer.animate()
                .alpha(1f)
                .setDuration(200)
                .start();
    }

    public void hideResultContainer(View btn) {
        // The bitmap is cleared and the container set to GONE only in onAnimationEnd, so the image
        // stays visible while it fades and the hidden overlay no longer covers the screen
        // afterwards.
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(resultContainer, "alpha", 0f);
        fadeOut.setDuration(200);
        fadeOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                resultImageView.setImageBitmap(null);
                resultContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        fadeOut.start();
    }

    @Override
    public void onBackPressed() {
        // Finishing without setResult returns RESULT_CANCELED, so the library screen does not
        // reload on a back press.
        this.finish();
        overridePendingTransition(R.anim.push_down_out, 0);
    }

    /**
     * Linear interpolation by percent: 0 gives a and 100 gives b. For example, interpolate(50, 0f,
     * 5f) = 0 + 5 × 50 / 100 = 2.5, and interpolate(75, -1f, 1f) = -1 + 2 × 75 / 100 = 0.5. Values
     * outside 0 to 100 extrapolate past the ends.
     */
    protected float interpolate(int percent, float a, float b) {
        return a + (b - a) * percent / 100f;
    }
}
