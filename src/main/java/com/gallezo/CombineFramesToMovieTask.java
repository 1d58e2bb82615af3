/*
 * Renders the activity's canvases to numbered JPEG frames and turns them into a silent video on a
 * background thread, reporting progress to the activity's loading views. combineFrames runs the
 * stages in order: it snapshots each canvas, copies the snapshots into tempSelectedFolder as
 * image-NNNNNNNNN.jpg frames, pads every frame to one shared size, optionally prepends title
 * frames, redraws each frame through generateTransitions (watermark and fade frames), then hands
 * the frames to the ffmpeg controller. Each stage reports its own 0–100 percent through
 * reportStageProgress, which maps it onto a slice of one overall bar. The result travels in the
 * outputFile and sections fields, which showResult reads on the UI thread. When previewImage is
 * set, the frames are drawn into that view instead of being encoded.
 */
package com.gallezo;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import tv.bellalia.ActivityAudioAndMusic;
import tv.bellalia.Global;
import tv.bellalia.ShellOutputParser;
import tv.bellalia.UtilsBellaLia;
import tv.bellalia.cn.R;
import tv.bellalia.model.VideoSection;
import tv.bellalia.view.ToastCustomed;

/**
 * Runs once through execute; doInBackground, onProgressUpdate and onPostExecute only forward to
 * combineFrames, updateProgressUi and showResult.
 */
public class CombineFramesToMovieTask extends
        AsyncTask<Uri, Integer, Long> {

    /**
     * The owning screen; it supplies the canvases, the folders through Global() and the loading
     * views that updateProgressUi changes.
     */
    private ActivityAnimate activity;
    /**
     * When non-null the task runs in preview mode: frames are shown here at 360 px height, and the
     * run stops before encoding and deletes its frames.
     */
    ImageView previewImage = null;
    private Dialog dialog = null;
    /**
     * Maps a zero-based frame index to the name of the source file copied into that frame, e.g.
     * key 0 for image-000000001.
     */
    private HashMap<Integer, String> frameNames = null;
    ArrayList<VideoSection> sections = null;
    /**
     * Number of title frames at the start; copied frames are numbered from frameOffset + 1, so the
     * title frames keep numbers 1..frameOffset.
     */
    int frameOffset = 0;
    /**
     * Number of frame files found just before encoding; parseEncodingTime divides by twice this
     * value.
     */
    int frameCount = 0;
    /**
     * The fps as text, handed to the controller call together with the encoder options.
     */
    String frameRate;
    /**
     * Number of fade-out and fade-in frames written for each transition in generateTransitions.
     */
    int fadeSteps;
    /**
     * Seconds per frame; it paces the preview and converts encoded time into frames.
     */
    double frameDuration;
    /**
     * -1 until combineFrames computes the shared frame size.
     */
    int videoHeight = -1;
    int videoWidth = -1;
    /**
     * Largest width/height ratio among the source images; it sets the video width.
     */
    double maxRatio = 0;
    /**
     * Written on the worker thread and read on the UI thread by updateProgressUi as the stage
     * label.
     */
    String progressText = null;
    /**
     * Frame height for a full run, and both dimensions requested from the encoder.
     */
    int targetSize = 640;
    /**
     * The finished video, or null after a caught failure; showResult chooses its path from this.
     */
    File outputFile;

    @Override
    protected Long doInBackground(Uri... frameUri) {
        return combineFrames(frameUri);
    }

    @Override
    protected void onPostExecute(Long totalSize) {
        showResult(totalSize);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        updateProgressUi(progress);
    }

    /**
     * fps 12 gives frameRate "12" and frameDuration 1/12 ≈ 0.083 s. fadeSteps starts at 0, and
     * with 0 the fade loops in generateTransitions run no iterations.
     */
    public CombineFramesToMovieTask(ActivityAnimate context, int fps) {
        this.activity = context;
        frameNames = new HashMap<>();
        frameRate = fps + "";
        fadeSteps = 0;
        frameDuration = 1.0 / fps;
    }

    /**
     * Acts only in preview mode. A non-null bitmap is installed into previewImage. Null means the
     * installed bitmap was redrawn in place, so the view is only invalidated and the calling
     * worker sleeps one frame duration to pace playback.
     */
    public void showPreviewFrame(final Bitmap b) {
        if (previewImage != null) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (b != null) {
                        previewImage.setImageBitmap(b);
                        previewImage.invalidate();
                    } else {
                        previewImage.invalidate();
                    }
                }
            });

            // At 10 fps this sleeps 100 ms; the sleep happens on the calling thread after the
            // post, not on the UI thread.
            if (b == null) {
                try {
                    Thread.sleep((long) (1000.f * frameDuration));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns 0 from its early exits for cancellation or preview and null at the end; showResult
     * does not read the value, so the outcome is signalled by outputFile. A caught exception
     * clears outputFile, and the temp frame folder is then emptied before returning.
     */
    protected Long combineFrames(Uri... frameUri) {
        notifyStarted();

        try {
            this.activity.trackEvent("task", "task-CombineFramesToMovie", null, 1L);

            //create comic frames
            progressText = this.activity.getResources().getString(
                    R.string.snap_comic_gernerating_picturers);
            publishProgress(0);
            int index = 0;
            // Each pass shows its canvas and takes the snapshot on the UI thread, so afterwards
            // canvasView holds the last canvas and currentCanvasIndex points at it.
            while (index < this.activity.canvases.size()) {
                Bitmap bg = this.activity.snapshotFrame(index);
                File f = new File(this.activity.Global().tempProjectFolder,
                        index + ".jpg");
                UtilsBellaLia.saveBitmapToFile(bg, f);
                this.activity.comicFiles.add(f);
                bg.recycle();
                // With 3 canvases the stage reports 33, 66 and 100, which reportStageProgress maps
                // to overall 0, 1 and 3.
                reportStageProgress(
                        ((index + 1) * 100) / (this.activity.canvases.size()),
                        ComicStep.CREATE_COMIC_IMAGES);
                index++;
            }


            ShellOutputParser defaultOut = new ShellOutputParser(this);

            //empty
            File[] alsoDeleteList = this.activity.Global().tempSelectedFolder.listFiles();
            for (File file : alsoDeleteList) {
                file.delete();
            }

            // With 0 no title frames are drawn and the copied frames start at image-000000001.
            frameOffset = 0;

            sections = new ArrayList<VideoSection>();

            ArrayList<File> srcFiles = new ArrayList<File>();
            if (this.previewImage != null) {//preview
                VideoSection section = new VideoSection(0, this.activity.comicFiles);
                sections.add(section);
                srcFiles.addAll(this.activity.comicFiles);
            } else {
                VideoSection section = new VideoSection(0, this.activity.comicFiles);
                sections.add(section);
                srcFiles.addAll(this.activity.comicFiles);
            }

            for (int s = 0; s < sections.size(); ++s) {
                Log.i(TAG, "======= section " + s + " ======= \n" + sections.get(s));
            }

            org.ffmpeg.android.FfmpegController ffmpeg = new org.ffmpeg.android.FfmpegController(this.activity,
                    this.activity.Global().tempSelectedFolder);

            int actualRatioFileCount = 0;
            double ratio;

            // Double.MIN_VALUE is the smallest positive double, so the first real ratio replaces
            // it. If no image is read it stays, the width below becomes 0, Bitmap.createBitmap
            // rejects it, and the generic catch clears outputFile.
            maxRatio = Double.MIN_VALUE;
            for (File file : srcFiles) {

                if (isCancelled()) {
                    break;
                }

                BitmapFactory.Options opts = UtilsBellaLia.getImageProperties(file);
                // Only the stored dimensions are read; e.g. 1600x1200 gives 1.333.
                ratio = (opts.outWidth * 1.0) / (opts.outHeight);

                if (maxRatio != Double.MIN_VALUE && maxRatio != ratio) {
                    actualRatioFileCount++;
                }

                if (ratio > maxRatio) {
                    maxRatio = ratio;
                }
            }

            videoHeight = targetSize;
            if (this.previewImage != null) {
                videoHeight = 360;
            }
            // Portrait and landscape frames share one size: the height is fixed and the width
            // follows the widest image. At height 640 a 4:3 maximum gives 853.33, truncated to
            // 853, which the odd check raises to 854.
            videoWidth = (int) (maxRatio * videoHeight);
            if (videoWidth % 2 == 1) {//must be even
                videoWidth += 1;
            }
            // Stored in static fields of Global so code outside this task can read the chosen
            // size.
            Global.video_width = videoWidth;
            Global.video_height = videoHeight;

            Log.i(TAG, "================================= \n");
            Log.i(TAG, "======= maxRatio " + maxRatio + " ======= \n");
            Log.i(TAG, "======= Width " + videoWidth + " ======= \n");
            Log.i(TAG, "======= Height " + videoHeight + " ======= \n");
            Log.i(TAG, "================================= \n");


            //--generate vc movie for each section
            for (int s = 0; s < sections.size(); ++s) {
                VideoSection section = sections.get(s);


                Log.i(TAG, "======= Doing section " + s + " ======= \n" + section);


                Log.i(TAG, "=====copy image files into selectedfolder== \n");
                progressText = this.activity
                        .getResources().getString(R.string.progress_text_preprocessing);
                reportStageProgress(0, ComicStep.COPY_FILE_TO_FOLDER);

                int frameNumber = 0;
                // Each image becomes one frame named from its position plus the transition tag
                // parsed from its source name. With three images a, b, c this writes frames 1..3
                // when isBestBit() is true, or 1..4 with a repeated first otherwise; frameNames
                // gets keys 0..2 or 0..3.
                for (int i = 0; i < section.images.size() && isCancelled() == false; ++i) {
                    reportStageProgress(
                            (i * 100) / section.images.size(),
                            ComicStep.COPY_FILE_TO_FOLDER);
                    String fadeTag = UtilsBellaLia
                            .getFrameTransitionTag(section.images.get(i).getName());

                    // Runs once, for the first image of the first section, and only when
                    // isBestBit() is false: that image is stored twice, first as a plain frame
                    // without a transition tag.
                    if (frameNumber == 0 && frameOffset == 0 && this.activity.Global().isBestBit() == false) {
                        frameNumber++;
                        String framePath = String.format("image-%09d.jpg", frameOffset+frameNumber);
                        File f1 = new File(
                                this.activity.Global().tempSelectedFolder,
                                framePath);
                        UtilsBellaLia.copyFile(section.images.get(i), f1);
                        frameNames.put(frameOffset+frameNumber-1, section.images.get(i).getName());
                    }

                    frameNumber++;
                    // The tag goes in before .jpg so generateTransitions can read it back from the
                    // file name; frameNames keys are zero-based, hence the - 1.
                    String framePath = String.format("image-%09d" + fadeTag + ".jpg", frameOffset+frameNumber);
                    File f = new File(
                            this.activity.Global().tempSelectedFolder,
                            framePath);
                    UtilsBellaLia.copyFile(section.images.get(i), f);
                    frameNames.put(frameOffset+frameNumber-1, section.images.get(i).getName());
                }

                if (isCancelled()) {
                    return 0l;
                }

                // add border to the pictures
                Log.i(TAG, "=====add padding, support portrait and landscape togetherr== \n");

                progressText = this.activity
                        .getResources().getString(R.string.progress_text_add_padding);
                reportStageProgress(0, ComicStep.ADD_PADDING);


                // Pads each image file in the folder and writes the result over the same file; the
                // title frames are not there yet and are drawn later at full size.
                File[] jpgFiles = this.activity.Global().tempSelectedFolder.listFiles(UtilsBellaLia.filterImage);
                for (int i = 0; i < jpgFiles.length; ++i) {
                    reportStageProgress(
                            (i * 100) / section.images.size(),
                            ComicStep.ADD_PADDING);
                    File f1 = jpgFiles[i];
                    UtilsBellaLia.addPaddingToImageFile(
                            this.activity.Global(),
                            f1,
                            videoWidth, 
                            videoHeight,
                            f1, 0);

                    // A copy of the last listed padded frame is kept in the project folder,
                    // outside the folder emptied at the end.
                    if (i == jpgFiles.length - 1) {
                        File lastFrame = new File(this.activity.Global().tempProjectFolder, "last.jppppg");
                        UtilsBellaLia.copyFile(f1, lastFrame);
                    }

                    if (isCancelled()) {
                        return 0l;
                    }
                }
                System.gc();


                Log.i(TAG, "=====prepare the canvas for drawing== \n");
                // prepare the canvas for
                // drawing

                // Create a surface onto
                // which we will render
                // the video.
                Bitmap b = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.ARGB_8888);

                // b is the drawing surface for the title frame; it already has the final video
                // size, so title frames need no padding.
                Canvas canvas = new Canvas(b);
                Matrix matrix = new Matrix();

                // set frame to initial
                // rotation. first reset
                // to default orientation
                matrix.reset();

                Bitmap logoBitmap = BitmapFactory.decodeResource(this.activity.getResources(),
                        R.drawable.logo_big_to_draw);

                Paint textPaint = new Paint();
                textPaint.setStyle(Style.FILL_AND_STROKE);
                textPaint.setColor(this.activity.getResources().getColor(R.color.white));
                textPaint.setAntiAlias(true);
                if (Global.video_title_font == null) {
                    textPaint.setTypeface(this.activity.Global().getTypefaceGlobal(this.activity));
                } else {
                    textPaint.setTypeface(this.activity.Global().getTypeface(this.activity, Global.video_title_font));
                }

                Log.i(TAG, "=====add title frames into selected folder== \n");
                // Title frames fill numbers 1..frameOffset, the slots the copy step left free.
                if (frameOffset > 0) {

                    Bitmap bnew = drawTitleFrame(b, canvas, textPaint, matrix, frameOffset, srcFiles);
                    //handle bitmap-swap
                    if (bnew != null) {
                        // A replacement bitmap from drawTitleFrame takes over: the old one is
                        // recycled and the canvas rebuilt on the new one. The shown drawTitleFrame
                        // returns null, so b is kept.
                        if (!b.isRecycled()) {
                            b.recycle();
                        }
                        canvas = new Canvas(bnew);
                        b = bnew;
                    }
                }


                Log.i(TAG, "=====generate fading frames in between===== \n");

                if (this.previewImage != null) {//preview
                    this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }

                progressText = this.activity
                        .getResources().getString(R.string.progress_text_single_transition);
                reportStageProgress(0, ComicStep.PREPARE_FRAMES_AND_TRANSITION);

                // A fresh paint for the watermark, so none of the title styling (shadow, size,
                // color) carries over.
                textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                textPaint.setAntiAlias(true);
                textPaint.setDither(true);
                textPaint.setColor(0xFFFFFFFF);
                textPaint.setStyle(Style.FILL_AND_STROKE);
                textPaint.setTypeface(Global.getTypeface(this.activity, "Anton.ttf"));

                // Rewrites the folder's frames and, outside preview, renumbers them so they run
                // contiguously from image-000000001 when the folder is listed for encoding.
                generateTransitions(matrix, textPaint);

                b.recycle();
                logoBitmap.recycle();

                // Preview ends here: the frames have been shown in previewImage, so they are
                // deleted and nothing is encoded.
                if (this.previewImage != null) {
                    Log.i(TAG, "===== preview done ===== \n");

                    File[] alsoDeleteList1 = this.activity.Global().tempSelectedFolder.listFiles();
                    for (File file : alsoDeleteList1) {
                        file.delete();
                    }
                    return 0l;
                }

                if (isCancelled()) {
                    return 0l;
                }

                Log.i(TAG, "===== combine frames to movie ===== \n");

                File f = null;
                File[] imageFiles = this.activity.Global().tempSelectedFolder.listFiles(UtilsBellaLia.filterImage);
                // Counted after generateTransitions, so any fade frames are included;
                // parseEncodingTime scales encoding progress by it.
                frameCount = imageFiles.length;

                if (frameCount > 0) {
                    progressText = this.activity
                            .getResources().getString(R.string.progress_text_generate_video);
                    org.ffmpeg.android.MediaDesc ffmpegOptions = new org.ffmpeg.android.MediaDesc();
                    // Named after the section id, e.g. section0-noaudio.mp4 for the single section
                    // built above.
                    f = new File(this.activity.Global().tempProjectFolder, "section" + section.id + "-noaudio.mp4");
                    ffmpegOptions.path = f.getCanonicalPath();
                    ffmpegOptions.qscale = "5";

                    // The encoder options get targetSize for both dimensions, while the frames
                    // were padded to videoWidth x videoHeight.
                    ffmpegOptions.width = targetSize;
                    ffmpegOptions.height = targetSize;

                    ffmpeg.a(
                            false,
                            null,
                            null,
                            ffmpegOptions,
                            frameRate,
                            defaultOut,
                            null,
                            null);

                    section.outputVideoFile = f;
                    // The duration is read back from ffmpegOptions after the call returns.
                    section.setDurationString(ffmpegOptions.duration);

                    outputFile = f;
                    // move f out side
                    File outFileTemp = new File(this.activity.Global().tempProjectFolder, "temp.mp4");
                    // The video is moved to temp.mp4 in the project folder; outputFile follows the
                    // new name and is what showResult passes on.
                    outputFile.renameTo(outFileTemp);
                    outputFile = outFileTemp;
                }

                File[] encodedFrames = this.activity.Global().tempSelectedFolder.listFiles(UtilsBellaLia.filterImage);
                // Encoded frames are removed so that a following section starts from an empty
                // folder.
                for (File frame : encodedFrames) {
                    frame.delete();
                }

            }
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            outputFile = null;
        } catch (IOException e) {
            // return no sapce
            e.printStackTrace();
            // Any IOException lands here, not only a full disk; the message is posted to the UI
            // thread because this code runs on the worker.
            outputFile = null;
            final String output = this.activity.getResources().getString(R.string.error_no_space);
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastCustomed.makeText(activity, output, Toast.LENGTH_LONG).show();
                }
            });
        } catch (InterruptedException e) {
            e.printStackTrace();
            outputFile = null;
        } catch (Exception e) {
            e.printStackTrace();
            outputFile = null;
        }

        // Runs after normal completion and after any caught exception, but not after the early
        // returns inside the try.
        File[] leftFiles = this.activity.Global().tempSelectedFolder.listFiles();

        for (File file : leftFiles) {
            file.delete();
        }

        return null;
    }


    /**
     * Draws the text half-transparent with a small black shadow in the bottom-right corner of c,
     * at most a quarter of the canvas width wide.
     */
    private void drawWatermark(String text, Canvas c, Paint textPaint) {

        textPaint.setShadowLayer(3f, 2, 1, Color.BLACK);
        textPaint.setAlpha(128);
        float textSize = c.getWidth() / 3f;

        textPaint.setTextSize(textSize);
        float textWidth = textPaint.measureText(text);
        // The size starts at a third of the width and shrinks in 10% steps: on a 960 px canvas it
        // starts at 320 and drops until the measured text is at most 240 px.
        while (textWidth * 4 > c.getWidth()) {
            textSize /= 1.1f;
            textPaint.setTextSize(textSize);
            textWidth = textPaint.measureText(text);
        }

        textPaint.ascent();
        float descent = textPaint.descent();
        // The right edge sits 10 px in from the canvas edge, and the baseline sits descent + 5 px
        // above the bottom, so descenders stay inside.
        c.drawText(text, c.getWidth() - textWidth - 10, c.getHeight() - descent
                + 5f - 10, textPaint);

        // Radius 0 removes the shadow again, so later uses of the paint draw without it.
        textPaint.setShadowLayer(0, 3f, 3f, Color.BLACK);
    }

    /**
     * Draws the opening title frame over a blurred copy of the first image
     * and saves it as the first frames of the movie.
     *
     * @param b                the bitmap the canvas draws into
     * @param c                the canvas to draw the frame into
     * @param textPaint        used to draw the text
     * @param matrix           the matrix for image transformations
     * @param firstFrameExtend how many frames the title is saved as
     * @param images           the source images, the first one is the background
     * @throws IOException
     * @return always null
     */
    private Bitmap drawTitleFrame(Bitmap b, Canvas c, Paint textPaint,
                                  Matrix matrix, int firstFrameExtend,
                                  ArrayList<File> images) throws IOException {

        // 背景用校准后的TI画面第一张
        textPaint.setColor(Color.BLACK);
        // Fills the whole title frame black first; the background image is then drawn at alpha
        // 128, so it appears darkened.
        textPaint.setAlpha(255);
        c.drawRect(0, 0, c.getWidth(), c.getHeight(), textPaint);


        Bitmap image = UtilsBellaLia.scaleImageToBitmap(images.get(0), 1200 * 1500);
        Bitmap blurImage = UtilsBellaLia.blurBitmap(image, 5, this.activity);
        // If blurring gives null, the unblurred image is drawn instead; whichever bitmap was drawn
        // is recycled afterwards.
        if (blurImage != null) {
            image.recycle();
            // Offsets of 0 center the image horizontally and align it to the top, as
            // drawFrameWithRotation places it.
            drawFrame(c, blurImage, matrix, textPaint, 128, 1.f,
                    0f, 0F, null, null);
            blurImage.recycle();
            blurImage = null;
        } else {
            drawFrame(c, image, matrix, textPaint, 128, 1.f,
                    0f, 0F, null, null);
            image.recycle();
            image = null;
        }


        textPaint.setAlpha(255);
        textPaint.setColor(Color.WHITE);
        textPaint.setShadowLayer(5, 0, 0, Color.BLACK);

        float textSize = c.getWidth() / 10f;
        textPaint.setTextSize(textSize);
        float textWidth = textPaint.measureText(this.activity.Global().video_title);

        // The title size starts at a tenth of the width and shrinks by 1.2 until the text plus 20%
        // fits: on a 960 px frame it starts at 96 and stops once the title measures at most 800
        // px.
        while (textWidth * 1.2 > c.getWidth()) {
            textSize /= 1.2f;
            textPaint.setTextSize(textSize);
            textWidth = textPaint.measureText(this.activity.Global().video_title);
        }


        // The title is centered horizontally, with its baseline half a text size above the middle
        // so a subtitle fits below it.
        float x = c.getWidth() / 2 - textWidth / 2;
        float y = c.getHeight() / 2 - textSize / 2;
        float x2 = x;
        float size2 = 0;
        float y2 = y;
        float size1 = textSize;

        // A subtitle gets the title size / 1.5 and a baseline one subtitle size below the middle;
        // e.g. title 96 gives a 64 px subtitle at height/2 + 64.
        if (this.activity.Global().video_subtitle == null || this.activity.Global().video_subtitle.isEmpty()) {
            y = c.getHeight() / 2 - textSize / 2;
        } else {
            textSize = textSize / 1.5f;
            textPaint.setTextSize(textSize);
            float w = textPaint.measureText(this.activity.Global().video_subtitle);
            y2 = c.getHeight() / 2 + textSize;
            x2 = c.getWidth() / 2 - w / 2;
            size2 = textSize;
        }

        //draw title/subtitle

        textPaint.setStyle(Style.FILL_AND_STROKE);
        textPaint.setColor(Color.argb(64, 0, 0, 0));
        textPaint.setStrokeWidth(2f);


        // The title size is set again because the subtitle branch changed the paint's size.
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(size1);
        c.drawText(this.activity.Global().video_title, x, y, textPaint);


        //draw subtitle
        if (this.activity.Global().video_subtitle != null && !this.activity.Global().video_subtitle.isEmpty()) {
            textPaint.setTextSize(size2);
            c.drawText(this.activity.Global().video_subtitle, x2, y2, textPaint);
        }
        textPaint.setStyle(Style.STROKE);
        textPaint.setStrokeWidth(2f);
        textPaint.setStyle(Style.FILL_AND_STROKE);

        // Clears shadow, transfer mode and shader so the paint can be reused for later drawing.
        textPaint.setShadowLayer(0, 0, 0, Color.BLACK);
        textPaint.setXfermode(null);
        textPaint.setShader(null);


        // expand the title into frames
        for (int i = 1; i <= firstFrameExtend; ++i) {
            // The same bitmap b, the one c draws into, is written once per frame number
            // 1..firstFrameExtend, so the title holds for that many frames; b is not recycled.
            UtilsBellaLia.saveBitmapToFileNoRecycle(b, new File(
                    this.activity.Global().tempSelectedFolder,
                    String.format("image-%09d.jpg", i)));
        }

        return null;
    }

    /**
     * Same as drawFrameWithRotation with no rotation.
     */
    public void drawFrame(Canvas c, Bitmap b, Matrix matrix, Paint textPaint,
                          int alpha, float scale, float xoffset, float yoffset,
                          RectF imageRect, Paint imagePaint) {
        drawFrameWithRotation(c, b, matrix, textPaint, alpha, scale, xoffset, yoffset,
                imageRect, imagePaint, 0f);

    }

    /**
     * Draws b onto c with the alpha set on textPaint. Scale and rotation act around the bitmap
     * center; the translation then centers it horizontally and puts its top at yoffset. With
     * imageRect given, a rectangle of the bitmap's size is drawn behind it with imagePaint and a
     * dark shadow, so imagePaint must then be non-null.
     */
    public static void drawFrameWithRotation(Canvas c, Bitmap b, Matrix matrix, Paint textPaint,
                                             int alpha, float scale, float xoffset, float yoffset,
                                             RectF imageRect, Paint imagePaint, float degrees) {
        // save/restore keeps the concatenated matrix from affecting later drawing on c.
        c.save();
        textPaint.setAlpha(alpha);
        matrix.reset();

        matrix.postScale(scale, scale, b.getWidth() / 2, b.getHeight() / 2);
        matrix.postRotate(degrees, b.getWidth() / 2, b.getHeight() / 2);

        // Integer division: a 640 px bitmap on a 960 px canvas gets x = 160 + xoffset.
        matrix.postTranslate((c.getWidth() - b.getWidth()) / 2 + xoffset,
                yoffset);
        c.concat(matrix); // set the matrix to the canvas

        // Bounds are in bitmap coordinates because the matrix is already applied to the canvas.
        if (imageRect != null) {// frame color & size
            imageRect.left = 0;
            imageRect.top = 0;
            imageRect.right = b.getWidth();
            imageRect.bottom = b.getHeight();

            imagePaint.setAlpha(alpha);
            imagePaint.setShadowLayer(8, 0, 0, Color.DKGRAY);
            c.drawRect(imageRect, imagePaint);
            imagePaint.setShadowLayer(0, 0, 0, Color.BLACK);// disable shadow
        }

        // draw the image to the canvas
        c.drawBitmap(b, 0, 0, textPaint);

        // return canvas to its original untranslated form
        c.restore();
    }


    /**
     * Helper method for generating the transition frames between the photos
     * submitted by the user.
     *
     * @param matrix       Image transformation matrix.
     * @param textPaint    Paint for the watermark text.
     * @throws IOException when a transition file cannot be generated.
     */
    private void generateTransitions(Matrix matrix, Paint textPaint) throws IOException {
        // generate in between fading frames
        File[] frameFiles = this.activity.Global().tempSelectedFolder.listFiles(UtilsBellaLia.filterImage);
        if (frameFiles.length > 1) { // cannot create inbetweening frames with only one file
            Arrays.sort(frameFiles, UtilsBellaLia.fileSorterNameAscending);

            int seq = frameFiles.length + 10000000; // start above the existing frame numbers
            Paint imagePaint = new Paint();
            // One reusable surface at the padded size; every output frame is drawn here and saved
            // from here.
            Bitmap bitmap = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            RectF imageRect = new RectF();

            Paint greyDotted = new Paint();
            greyDotted.setStrokeWidth(5);
            greyDotted.setColor(Color.WHITE); // border color
            greyDotted.setStyle(Style.STROKE);
            greyDotted.setAntiAlias(true);
            greyDotted.setDither(true);

            // In preview the view shows this same bitmap, so each later draw only needs an
            // invalidate through showPreviewFrame(null).
            if (previewImage != null) { //preview
                showPreviewFrame(bitmap);
            }

            // Visits frames in name order. Each moves to the next number in a high range starting
            // at length + 10,000,000, and its fade frames take the numbers after it, so everything
            // keeps its order when the folder is renumbered below. With 3 frames the first becomes
            // image-010000003.jpg.
            for (int i = 0; i < frameFiles.length; i++) {

                if (isCancelled()) {
                    return;
                }
                reportStageProgress(
                        (i * 100) / frameFiles.length,
                        ComicStep.PREPARE_FRAMES_AND_TRANSITION);

                String currentFade = UtilsBellaLia.getFrameTransitionTag(frameFiles[i].getName());
                // replace the "^", frame transition are distinguished by the
                // second fade file name
                currentFade = currentFade.replaceAll("\\^", "");

                // rename without fade tags to avoid overwriting invalid names
                File f = new File(this.activity.Global().tempSelectedFolder,
                        String.format("image-%09d.jpg", seq));
                // The rename drops the transition tag from the name. frameFiles still holds the old
                // File objects, so frameFiles[i + 1] below refers to the next file under its
                // original name.
                frameFiles[i].renameTo(f);

                ++seq;

                // load the image bitmap
                Bitmap curr = BitmapFactory.decodeFile(f.getAbsolutePath());
                Bitmap next = null;

                // set frame to initial rotation. first reset to default orientation
                matrix.reset();

                // The current frame is drawn at full opacity with no border rectangle.
                drawFrame(canvas, curr, matrix, imagePaint, 255, 1f,
                        0F, 0F, null, greyDotted);

                if (this.activity.Global().useWatermark()) {
                    drawWatermark("GalleZo", canvas, textPaint);
                }


                // In preview each frame is shown and held for one frame duration instead of being
                // saved.
                if (this.previewImage != null) {//preview
                    showPreviewFrame(null);
                } else if (this.activity.Global().useWatermark()) {
                    // With a watermark, the drawn canvas replaces the renamed file at seq - 1, the
                    // number it was just given; without one the renamed file stays as it is.
                    File file = new File(this.activity.Global().tempSelectedFolder,
                            String.format("image-%09d.jpg", seq - 1));
                    UtilsBellaLia.saveBitmapToFileNoRecycle(bitmap, file);
                }

                if ((currentFade == null || currentFade.isEmpty())
                        && currentFade.equals(this.activity.getResources().getString(R.string.fade_out))) {

                    // don't apply into the last file
                    if (i != frameFiles.length - 1) {
                        next = BitmapFactory.decodeFile(frameFiles[i + 1].getAbsolutePath());
                    }

                    // Fade-out frames: a black background, then the current image at falling
                    // alpha. With fadeSteps 4 the alphas are 255, 192, 128 and 64.
                    for (int k = 0; k < fadeSteps; k++) {

                        imagePaint.setColor(Color.BLACK);
                        imagePaint.setAlpha(255);
                        canvas.drawRect(0, 0, canvas.getWidth(),
                                canvas.getHeight(), imagePaint);

                        matrix.reset();
                        // 逐渐变透明
                        drawFrame(canvas, curr, matrix, imagePaint, 255
                                - ((((k) * 255) / (fadeSteps))), 1f, 0F, 0F, imageRect, greyDotted);

                        if (this.previewImage == null) {
                            // 这里只创建消失den帧
                            UtilsBellaLia.saveBitmapToFileNoRecycle(bitmap,
                                    new File(this.activity.Global().tempSelectedFolder,
                                            String.format(
                                                    "image-%09d.jpg",
                                                    seq)));
                        } else {
                            showPreviewFrame(null);
                        }

                        ++seq;
                        // Adds a fraction of one frame's share: with 4 frames and 4 steps, i = 1
                        // and k = 2 give 25 + 50 / 4 = 37.
                        reportStageProgress(
                                ((i * 100) / frameFiles.length) + ((k * 100) / frameFiles.length) / fadeSteps,
                                ComicStep.PREPARE_FRAMES_AND_TRANSITION);
                    }

                    // 渐现
                    if (next != null) {
                        for (int k = 0; k < fadeSteps; k++) {

                            imagePaint.setColor(Color.BLACK);
                            imagePaint.setAlpha(255);
                            canvas.drawRect(0, 0, canvas.getWidth(),
                                    canvas.getHeight(), imagePaint);

                            // bitmap为变透明中间的图
                            matrix.reset();

                            // Fade-in of the next image at rising alpha, 0, 63, 127 and 191 for 4
                            // steps, each saved under the next number.
                            drawFrame(canvas, next, matrix, imagePaint, (((k) * 255) / (fadeSteps)), 1f,
                                    0F, 0F, imageRect, greyDotted);

                            UtilsBellaLia.saveBitmapToFileNoRecycle(bitmap,
                                    new File(this.activity.Global().tempSelectedFolder,
                                            String.format(
                                                    "image-%09d.jpg",
                                                    seq)));
                            ++seq;

                        }

                    }
                }

                // recycle image frame resources
                if (curr != null && !curr.isRecycled()) {
                    // Both decoded bitmaps are freed every iteration; only the shared canvas
                    // bitmap lives across frames.
                    curr.recycle();
                }
                if (next != null && !next.isRecycled()) {
                    next.recycle();
                }
            }

            // replace the fade filenames to default names
            if (this.previewImage == null) {
                // Renames the sorted frames to 1..N. The loop above moved each listed frame into
                // the high range, so the low names assigned here are free; e.g.
                // 010000003..010000005 become 000000001..000000003.
                File[] sortedFrames = this.activity.Global().tempSelectedFolder
                        .listFiles(UtilsBellaLia.filterImage);
                Arrays.sort(sortedFrames, UtilsBellaLia.fileSorterNameAscending);
                seq = 1;
                int k = 0;
                while (k < sortedFrames.length) {
                    File f2 = new File(this.activity.Global().tempSelectedFolder,
                            String.format("image-%09d.jpg", seq));
                    sortedFrames[k].renameTo(f2);
                    ++seq;
                    ++k;
                }
            }
        }
    }

    //--------

    public void notifyStarted() {
        // Publishing 0 makes updateProgressUi show the loading views and reset the bar before work
        // starts.
        publishProgress(0);
    }


    public static final String TAG = "TaskCombineFramesToComicAnimation";

    /**
     * Parses the encoding time from an ffmpeg output line and reports the
     * video generation progress.
     *
     * Example output being parsed: frame=22 fps= 10 q=31.0 size= 379kB time=0:00:02.50 bitrate=1244.8kbits/s dup=13 drop=1 \r
     */
    public void parseEncodingTime(String line) {
        // The line must contain both "time=" and "bitrate", or substring throws, and only
        // NumberFormatException is caught. The time must have three colon-separated parts, so
        // "0:00:02.50" gives 2.5 seconds, i.e. 25 frames at 10 fps.
        int seconds = 0;

        String timeText = line.substring(line.indexOf("time="), line.indexOf("bitrate"))
                .replace("time=", "").trim();
        // parser time, example output 00:00:12.48
        String[] timeSplit = timeText.split(":");
        try {
            int len = timeSplit.length;
            if (len > 0) {

                double totalSeconds = Double
                        .parseDouble(timeSplit[0].trim()) * 60.d * 60.d
                        + Double.parseDouble(timeSplit[1].trim()) * 60.d
                        + Double.parseDouble(timeSplit[2].trim());

                seconds = (int) (totalSeconds / (frameDuration));
                // Two counters: progressFirst grows with the time until a lower value arrives,
                // after which every value goes into progressSecond; the percent is their sum over
                // 2 × frameCount.
                if (progressFirst <= seconds && progressSecond == 0) {
                    progressFirst = seconds;
                } else {
                    progressSecond = seconds;
                }

                // With frameCount 50, progressFirst 25 and progressSecond 0 this gives 25%, which
                // GENERATE_VIDEO maps to 20 + 80 × 0.25 = 40 overall.
                reportStageProgress((int) ((1.d * (progressFirst + progressSecond) / (frameCount * 2)) * 100),
                        ComicStep.GENERATE_VIDEO);
            }
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
    }

    /**
     * Maps the progress of a single stage onto its range of the overall progress.
     */
    private void reportStageProgress(int progress, ComicStep stage) {
        // Slices of the overall bar: comic images 0–3, copying 3–5, padding 5–15, frames and
        // transitions 15–20, video 20–100. CREATE_COMIC_IMAGES is tested on its own, then the
        // chain handles the rest; any other stage publishes nothing.
        if (stage == ComicStep.CREATE_COMIC_IMAGES) {
            publishRangeProgress(progress, 0, 3);
        }

        if (stage == ComicStep.COPY_FILE_TO_FOLDER) {
            publishRangeProgress(progress, 3, 5);
        } else if (stage == ComicStep.ADD_PADDING) {
            publishRangeProgress(progress, 5, 15);
        } else if (stage == ComicStep.PREPARE_FRAMES_AND_TRANSITION) {
            publishRangeProgress(progress, 15, 20);
        } else if (stage == ComicStep.GENERATE_VIDEO) {
            publishRangeProgress(progress, 20, 100);
        }
    }

    /**
     * Truncates toward zero: padding at 50% gives 10 × 50 / 100 = 5.0, published as 5 + 5 = 10.
     */
    private void publishRangeProgress(int subProgress, int lower, int upper) {
        // scale it between lower and upper
        double scaled = (1.d * (upper - lower) * subProgress / 100.d);
        publishProgress((int) scaled + lower);
    }


    /**
     * Encoding progress counters for parseEncodingTime; nothing in this class resets them, and an
     * AsyncTask instance executes only once.
     */
    private int progressFirst = 0, progressSecond = 0;

    //--------

    // This method is performed on the UI thread
    protected void updateProgressUi(Integer... progress) {

        // Preview mode hides the loading views, since frames are shown in previewImage instead.
        if (previewImage != null) {
            this.activity.loadingContainer.setVisibility(View.GONE);
        } else {

            this.activity.loadingContainer.setVisibility(View.VISIBLE);
            if (progressText != null) {
                this.activity.loadingText.setVisibility(View.VISIBLE);
                this.activity.loadingText.setText(progressText);
            }

            if (progress.length > 0) {

                this.activity.loadingProgress.setVisibility(View.VISIBLE);
                // Positive values go through Global.adjustProgress and are animated over 100 ms on
                // API 11 and later; 0 resets the bar; negative values are shown as their absolute
                // value, e.g. -40 as 40%.
                if (progress[0].intValue() > 0) {
                    int p = this.activity.Global().adjustProgress(progress[0]);
                    this.activity.loadingText.setText(progressText + "\n" + p + "%");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        ObjectAnimator animation = ObjectAnimator.ofInt(this.activity.loadingProgress, "progress", p);
                        animation.setDuration(100);
                        animation.setInterpolator(new LinearInterpolator());
                        animation.start();
                    } else {
                        this.activity.loadingProgress.setProgress(p);
                    }
                } else if (progress[0].intValue() == 0) {

                    this.activity.loadingProgress.setProgress(0);
                } else {//<0
                    int downloadingProgress = -progress[0];
                    this.activity.loadingText.setText(progressText + "\n" + downloadingProgress
                            + "%");
                    this.activity.loadingProgress.setProgress(downloadingProgress);
                }
            }
        }
    }

    /**
     * Hides the progress views and either shows the preview dialog or opens
     * the audio screen with the generated video.
     */
    protected void showResult(Long totalSize) {

        // Runs on the UI thread after combineFrames returns, and hides the loading views whatever
        // the outcome.
        this.activity.loadingContainer.setVisibility(View.GONE);
        this.activity.loadingProgress.setVisibility(View.GONE);
        this.activity.refreshControls();

        if (previewImage != null) {
            previewImage.setImageBitmap(null);
            previewImage.invalidate();

            try {
                if (!this.activity.isFinishing()) {
                    // The dialog is shown only while the activity is not finishing; any exception
                    // from showing it is ignored.
                    dialog.show();
                }
            } catch (Exception e) {

            }
        } else {
            // A non-null outputFile means encoding finished; the video URI and the section list go
            // to ActivityAudioAndMusic, the list as a Serializable extra.
            if (outputFile != null) {
                Intent intent = new Intent(this.activity, ActivityAudioAndMusic.class);
                intent.putExtra("uri", Uri.fromFile(outputFile));
                intent.putExtra("sections", sections);
                this.activity.startActivity(intent);
                this.activity.overridePendingTransition(R.anim.fragment_slide_left_enter,
                        R.anim.fragment_slide_left_exit);
            } else {
                ToastCustomed.makeText(this.activity, "Something wrong... Try again?", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
