/*
 * Builds the finished movie in the background from a source video, an optional voice recording and
 * an optional music file. When an ending is wanted, it first draws animated logo and music-credit
 * frames into the scratch folder, turns them into ending.mp4 and joins that after the video. Then
 * it either copies the video as it is or prepares one sound track, adding fade marks around long
 * video sections before putting that track onto the video. The endingVideo field carries the
 * result from doInBackground to onPostExecute, which opens the share screen or shows a failure
 * toast. Progress for each step is mapped into one band of a single bar that onProgressUpdate
 * draws.
 */
package tv.bellalia;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import com.crashreport.reporting.CrashReporter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import org.ffmpeg.android.FfmpegController;
import org.ffmpeg.android.MediaDesc;

import tv.bellalia.cn.R;
import tv.bellalia.model.VideoSection;
import tv.bellalia.view.ToastCustomed;

/**
 * Takes the video Uri and the optional recording and music files at construction; the Uri
 * arguments given to execute are not read, so all input comes from the fields.
 */
public class TaskCombineAudioAndMovie extends AsyncTask<Uri, Float, Long> {

    private static final String TAG = "TaskCombineAudioAndMovie";
    /**
     * The activity supplies the temp folders, the section list, the progress views and event
     * tracking; cleanup does nothing when it is null.
     */
    ActivityAudioAndMusic context;
    Uri recordingUri;
    File recordingFile;
    Uri musicUri;
    File musicFile;
    Uri video;
    /**
     * First holds the generated ending clip, then on every successful path the final
     * temp-audio.mp4 in the project folder; the catch blocks null it, and onPostExecute opens the
     * share screen only when it is non-null.
     */
    File endingVideo;

    /**
     * Steps appear in the code in declaration order, but the ending and mixing steps can be
     * skipped, so the bar may jump from one band to a later one.
     */
    enum Step {CREATE_ENDING, CONCAT_ENDING, MIX_TWO_AUDIOS, FADE_IN_OUT_AUDIO, MIX_FADED_TO_ORIGINAL, COMBINE_AUDIO_VIDEO}

    public TaskCombineAudioAndMovie(ActivityAudioAndMusic context, Uri video, File recordingFile, File musicFile) {
        this.video = video;
        // Uri.fromFile is only called for a non-null file, so a task without a recording or music
        // keeps a null Uri.
        if (recordingFile != null) recordingUri = Uri.fromFile(recordingFile);
        this.recordingFile = recordingFile;
        if (musicFile != null) musicUri = Uri.fromFile(musicFile);
        this.musicFile = musicFile;

        this.context = context;
    }

    @Override
    protected Long doInBackground(Uri... params) {
        // Shows the progress overlay at 0% before any work, since the first onProgressUpdate call
        // reveals the hidden views.
        update();
        try {

            // Empties the scratch folder first so leftovers from an earlier run, such as old frame
            // images or out_mixall_audio.aac, cannot be picked up; the audios.exists() check
            // further down depends on this.
            cleanup();

            context.trackEvent("task", "task-CombineAudioAndMovie", null, 1L);
            // The label carries the day count since install, e.g. "when-add-audio-3".
            context.trackEvent("when", "when-add-audio", "when-add-audio-" + UtilsBellaLia.getDaysSinceInstall(context), 1L);

            FfmpegController ffmpeg = new FfmpegController(context, context.Global().tempSelectedFolder);
            MediaDesc videoInput = new MediaDesc();
            videoInput.path = video.getPath();
            // The width and height of this descriptor are read afterwards to size the ending
            // frames and the ending output, so they must be set by the time the ending step runs.
            ffmpeg.a(videoInput);

            //ENDING
            boolean skipEnding = UtilsBellaLia.getPreferenceRemoveEndingLogo(context);
            // A music file whose name maps to a known URL turns the ending back on even when the
            // preference removes it, so its credits get shown.
            if (musicFile != null && Global.getMusicUrlFromFilename(musicFile.getName()) != null) {
                skipEnding = false;
            }

            File tempVideo2 = null;
            if (!skipEnding) {
                publishProgressInStep(0, Step.CREATE_ENDING);
                // Writes the frame images numbered from 1000000, the same number passed as a
                // string to the ending call below, so this has to run before that call.
                addMusicCreditsToEndingFrames(videoInput.width, videoInput.height);
                ShellOutputParser shellOutputParser = new ShellOutputParser();
                FfmpegController ffmpegEnding = new FfmpegController(context, context.Global().tempSelectedFolder);
                MediaDesc videoOutput = new MediaDesc();
                endingVideo = new File(context.Global().tempSelectedFolder, "ending.mp4");
                videoOutput.path = endingVideo.getCanonicalPath();
                videoOutput.qscale = "5";
                // The ending is given the source video's size so both clips can be joined into one
                // stream.
                videoOutput.width = videoInput.width;
                videoOutput.height = videoInput.height;
                publishProgressInStep(50, Step.CREATE_ENDING);
                if (context.Global().framerate_video != null) {
                    ffmpegEnding.a(false, null, null, videoOutput, 25 + "", shellOutputParser, "" + 1000000, null);
                } else {
                    ffmpegEnding.a(false, null, null, videoOutput, 25 + "", shellOutputParser, "" + 1000000, null);
                }

                //concat to video an ending.
                File concatFile = new File(context.Global().tempSelectedFolder, "concat.txt");
                // One "file '<path>'" line per clip, the original video first and the ending
                // second, the line format of an ffmpeg concat list.
                PrintWriter pw = new PrintWriter(concatFile);
                pw.println("file '" + video.getPath() + "'");
                pw.println("file '" + endingVideo.getAbsolutePath() + "'");
                // Closing flushes the list to disk before its path is handed on.
                pw.close();

                ShellOutputParser shellOutputParser2 = new ShellOutputParser();
                FfmpegController ffmpegFinal = new FfmpegController(context, context.Global().tempSelectedFolder);
                MediaDesc output = new MediaDesc();
                // This joined file stays in the scratch folder; it is only an intermediate and is
                // deleted by the final cleanup.
                tempVideo2 = new File(context.Global().tempSelectedFolder, "temp+ending.mp4");
                output.path = tempVideo2.getPath();
                output.qscale = "5";
                publishProgressInStep(50, Step.CONCAT_ENDING);
                ffmpegFinal.a(output, concatFile.getAbsolutePath(), shellOutputParser2);
            }

            //AUDIO
            FfmpegController ffmpeg2 = new FfmpegController(context, context.Global().tempSelectedFolder);
            ShellOutputParser shellOutputParser = new ShellOutputParser();
            // With neither a recording nor music the video is only copied, preferring the version
            // with the ending when it was built.
            if (recordingFile == null && musicFile == null) {
                //No audio
                if (context.Global().isBestBit()) {
                    publishProgressInStep(90, Step.COMBINE_AUDIO_VIDEO);
                    // The copy goes to temp-audio.mp4 in the project folder, outside the scratch
                    // folder that cleanup empties, so it survives for the share screen.
                    endingVideo = new File(context.Global().tempProjectFolder, "temp-audio.mp4");
                    // Falls back to the plain source video when the ending was skipped or its file
                    // is missing.
                    if (!skipEnding && tempVideo2 != null && tempVideo2.exists()) UtilsBellaLia.copyFile(tempVideo2, endingVideo);
                    else UtilsBellaLia.copyFile(new File(video.getPath()), endingVideo);

                } else {
                    //BellaLia no audio.
                    publishProgressInStep(90, Step.COMBINE_AUDIO_VIDEO);
                    endingVideo = new File(context.Global().tempProjectFolder, "temp-audio.mp4");
                    if (!skipEnding && tempVideo2 != null && tempVideo2.exists()) UtilsBellaLia.copyFile(tempVideo2, endingVideo);
                    else UtilsBellaLia.copyFile(new File(video.getPath()), endingVideo);
                }
            } else {

                //AUDIO RECORDING or MUSIC
                //mix audios first.
                Log.i(TAG, "video duration: " + context.Global().duration_video + ", audio duration: " + context.Global().duration_audio);

                // Ends up as the recording alone, the music alone, or a new recording+music.aac
                // when both exist; this branch is only reached with at least one of them present.
                File audio = null;

                if (recordingFile != null && musicFile == null) audio = recordingFile;
                if (recordingFile == null && musicFile != null) audio = musicFile;

                if (recordingFile != null && musicFile != null) {
                    //Mix audios in one Audio.
                    audio = new File(context.Global().tempSelectedFolder, "recording+music.aac");
                    MediaDesc i1 = new MediaDesc();
                    i1.path = recordingFile.getCanonicalPath();
                    MediaDesc i2 = new MediaDesc();
                    i2.path = musicFile.getCanonicalPath();
                    MediaDesc o1 = new MediaDesc();
                    o1.path = audio.getCanonicalPath();
                    // Duration in seconds: duration_video divided by 1000 plus 3, e.g. 12000 gives
                    // "15", and by integer division 12500 also gives "15".
                    o1.duration = "" + (context.Global().duration_video / 1000 + 3);
                    publishProgressInStep(50, Step.MIX_TWO_AUDIOS);
                    ffmpeg2.a(i1, "1.0", i2, "0.5", o1, shellOutputParser);
                }

                //MIX the previous audio (audio) with the audio of the video sections
                File audios = new File(context.Global().tempSelectedFolder, "out_mixall_audio.aac");
                // Runs only with more than one section or a single section that has a video. An
                // empty section list skips it, so audios never exists and the plain audio is used
                // at the end.
                if (context.sections.size() > 1 || (context.sections.size() == 1 && context.sections.get(0).video != null)) {
                    MediaDesc inputAudio = new MediaDesc();
                    inputAudio.path = audio.getAbsolutePath();
                    ArrayList<Integer> timesFadeOut = new ArrayList<Integer>();
                    double time = 0.0;
                    // Walks the sections in order, summing their durations in seconds. A video
                    // section longer than 3 seconds adds its start and end second, truncated to
                    // int, to timesFadeOut. Example: a 2.0 s photo, a 5.0 s video and a 2.0 s
                    // video give time 9.0 and marks [2, 7]; the short video adds none.
                    for (VideoSection section : context.sections) {
                        // Sections without a video only move the clock forward.
                        if (section.video == null) {
                            time = time + section.durationDouble;
                        } else {
                            if (section.durationDouble > 3.0) {
                                timesFadeOut.add((int) time);
                                time = time + section.durationDouble;
                                timesFadeOut.add((int) time);
                            } else {
                                time = time + section.durationDouble;
                            }
                        }
                    }
                    MediaDesc outputAudio = new MediaDesc();
                    outputAudio.path = new File(context.Global().tempSelectedFolder, "out_fadeinout_audio.aac").getCanonicalPath();
                    // Three seconds beyond the summed section time, e.g. 9.0 gives "12.0".
                    outputAudio.duration = "" + (3.0 + time);
                    publishProgressInStep(50, Step.FADE_IN_OUT_AUDIO);
                    // The marks come in pairs, each pair bracketing one long video section.
                    ffmpeg2.a(inputAudio, outputAudio, timesFadeOut, "0.8", shellOutputParser);

                    MediaDesc tempVideoInput = new MediaDesc();
                    // temp.mp4 from the project folder is passed first with "1.0", and the faded
                    // track second with "0.8".
                    tempVideoInput.path = new File(context.Global().tempProjectFolder, "temp.mp4").getCanonicalPath();
                    MediaDesc output = new MediaDesc();
                    output.path = audios.getCanonicalPath();
                    output.duration = "" + (3.0 + time);
                    publishProgressInStep(50, Step.MIX_FADED_TO_ORIGINAL);
                    ffmpeg2.a(tempVideoInput, "1.0", outputAudio, "0.8", output, shellOutputParser);
                }

                MediaDesc outputAudio = new MediaDesc();
                // The video with the ending is used only when the ending was wanted and its file
                // really exists; its duration then gets 3000 added for the ending.
                if (!skipEnding && tempVideo2 != null && tempVideo2.exists()) {
                    outputAudio.path = tempVideo2.getPath();
                    outputAudio.duration = "" + (Global.duration_video + 3000);
                } else {
                    outputAudio.path = video.getPath();
                    outputAudio.duration = "" + Global.duration_video;
                }
                MediaDesc inputAudio = new MediaDesc();
                inputAudio.path = audio.getPath();
                // The mixed track replaces the plain audio only when the section mix ran in this
                // task, since the opening cleanup removed any older file.
                if (audios.exists()) inputAudio.path = audios.getAbsolutePath();
                inputAudio.duration = "" + Global.duration_audio;

                //Add the merged audios to the video.
                MediaDesc output = new MediaDesc();
                endingVideo = new File(context.Global().tempProjectFolder, "temp-audio.mp4");
                output.path = endingVideo.getCanonicalPath();
                // The video stream is passed with codec "copy" while the audio is set to AAC at
                // 128, so only the sound is re-encoded.
                output.videoCodec = "copy";
                output.audioCodec = "aac";
                output.audioBitrate = 128;
                output.qscale = "5";
                publishProgressInStep(50, Step.COMBINE_AUDIO_VIDEO);
                // The final boolean is the opposite of skipEnding: true when the ending clip is
                // part of the video.
                if (skipEnding) {
                    ffmpeg2.a(outputAudio, inputAudio, output, shellOutputParser, false);
                } else {
                    ffmpeg2.a(outputAudio, inputAudio, output, shellOutputParser, true);
                }

            }

        } catch (FileNotFoundException e) {
            // Every failure is logged and swallowed. onPostExecute decides success only from
            // endingVideo, since the return value is always null, so a failure clears it.
            endingVideo = null;
            CrashReporter.logException(e);
            e.printStackTrace();
        } catch (IOException e) {
            endingVideo = null;
            CrashReporter.logException(e);
            e.printStackTrace();
        } catch (InterruptedException e) {
            endingVideo = null;
            CrashReporter.logException(e);
            e.printStackTrace();
        } catch (Exception e) {
            endingVideo = null;
            CrashReporter.logException(e);
            e.printStackTrace();
        }
        // Runs after success and after failure, removing frames, ending.mp4, the concat list and
        // intermediate audio; the output in the project folder stays.
        cleanup();

        return null;
    }

    /**
     * Deletes each entry directly inside the scratch folder without recursing, so a subfolder that
     * still holds files stays. It runs at the start and end of the background work and again in
     * onPostExecute.
     */
    private void cleanup() {
        if (context == null) return;
        File[] listToDelete = context.Global().tempSelectedFolder.listFiles();
        for (File file : listToDelete) {
            file.delete();
        }
    }


    /**
     * Renders the ending as JPEG frames in the scratch folder, numbered from image-001000000.jpg.
     * There are 26 animated frames, f from 0 to 25, where the project's last frame fades under a
     * growing logo and the credits appear, then 50 copies of the final frame. Width and height are
     * the source video's size. A cancelled task returns early without writing the remaining
     * frames.
     */
    private void addMusicCreditsToEndingFrames(int width, int height) throws IOException {
        String musicUrl = null;
        String musicAuthor = null;
        String musicTitle = null;
        // Credits exist only when a music file was chosen; with none, musicUrl stays null and no
        // text is drawn.
        if (musicFile != null) {
            musicAuthor = Global.getMusicArtistFromFilename(musicFile.getName());
            musicUrl = Global.getMusicUrlFromFilename(musicFile.getName());
            musicTitle = Global.getMusicTitleFromFilename(musicFile.getName());
            // "BellaLia - Song.mp3" becomes "Song". A title like "[Tag] Song - Artist" becomes
            // "Song".
            if (musicTitle.startsWith("BellaLia -")) musicTitle = musicTitle.replace("BellaLia - ", "").replace(".mp3", "");
            if (musicTitle.contains("[") && musicTitle.contains("]")) {
                musicTitle = musicTitle.substring(musicTitle.indexOf("]") + 1).trim();
                if (musicTitle.contains(" - ")) musicTitle = musicTitle.substring(0, musicTitle.indexOf(" - ")).trim();
            }
            // A filename without "SoundCloud" has its URL line replaced by a Creative Commons
            // attribution line, so such music always gets the text block.
            if (!musicFile.getName().contains("SoundCloud")) {
                musicUrl = "Licensed under Creative Commons: By Attribution 3.0";
            }
        }
        // Built even without music, but drawn only when musicUrl is set.
        String musicLineTitle = "Music: \"" + musicTitle + "\"";
        String musicLineAuthor = null;
        if (musicAuthor != null) musicLineAuthor = "by " + musicAuthor;

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(context.getResources().getColor(R.color.white));
        paint.setAntiAlias(true);
        paint.setTypeface(Global.getTypefaceGlobal(context));

        // One ARGB bitmap of the video size is redrawn for every frame and saved after each pass.
        Bitmap bitmapVideoFramesToDraw = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapVideoFramesToDraw);

        Matrix matrix = new Matrix();
        matrix.reset();
        Bitmap temp = null;
        // An existing user logo file wins; otherwise the bundled logo_big_to_draw drawable is
        // decoded, and the event label tells which app variant is running.
        String ownLogoPath = UtilsBellaLia.getPreferenceLogoPath(context);
        if (ownLogoPath != null && new File(ownLogoPath).exists()) {
            Log.i(TAG, "ownLogoPath: " + ownLogoPath);
            temp = UtilsBellaLia.scaleImageToBitmap(new File(ownLogoPath), 900000);
            context.trackEvent("endinglogo", "endinglogo-ownlogo", null);
        } else {
            if (!context.Global().isBestBit()) {
                temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_big_to_draw);
                context.trackEvent("endinglogo", "endinglogo-bellalia", null);
            } else {
                temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_big_to_draw);
                context.trackEvent("endinglogo", "endinglogo-bestbit", null);
            }
        }
        final Bitmap endingLogo = temp;

        int imageIndex = 1000000;


        Bitmap last = null;
        // If the project's last frame image exists, it is padded to the video size and drawn
        // behind the logo; otherwise the background stays black.
        File fileLast = new File(context.Global().tempProjectFolder, "last.jppppg");
        if (fileLast != null && fileLast.exists()) {
            last = UtilsBellaLia.addPaddingToImage(context.Global(), fileLast, width, height, 0);
        }



        for (int f = 0; f <= 25; f++) {
            if (isCancelled()) return;

            // The whole frame is painted black first because the reused bitmap still holds the
            // previous frame.
            paint.setColor(Color.BLACK);
            canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
            if (last != null) {
                double percentRemaining = 1.0 * (25 - f) / 25;

                //the last frame fades out under the logo.
                double originalAlpha2 = (percentRemaining * (200.0 * percentRemaining));
                // The last frame's alpha is 55 + 200·r², with r the remaining share: f=0 gives
                // 255, f=12 gives r=0.52 and 109, and f=25 gives 55, so it never fully disappears.
                originalAlpha2 = 55 + originalAlpha2;
                int originalAlpha = (int)originalAlpha2;
                TaskCombineFramesToMovie.drawBitmapToCanvas(canvas, last, matrix, paint, originalAlpha, 1.0f, 0.0f, 0.0f, null, null, 0.0f);
            }


            // setColor with an opaque colour resets the paint's alpha, so the logo opacity set
            // below starts fresh each frame.
            paint.setColor(Color.WHITE);

            matrix.reset();
            // Moves the logo's centre to the origin so later scaling and rotation pivot on it; the
            // last translate puts it at the canvas centre.
            matrix.postTranslate((-endingLogo.getWidth() / 2), (-endingLogo.getHeight() / 2));
            // The target logo width is the frame height divided by 2.5, e.g. 720 gives 288. A
            // wider logo is scaled down to it and a narrower one keeps its own width; that width
            // also sets where the text starts.
            int endingLogoWidth = (int)((1.0 * canvas.getHeight()) / 2.5);
            if (endingLogo.getWidth() > endingLogoWidth) {
                matrix.postScale((1.0f * endingLogoWidth * 1) / (endingLogo.getWidth()), (1.0f * endingLogoWidth * 1) / (endingLogo.getWidth()), 0, 0);
            } else {
                endingLogoWidth = endingLogo.getWidth();
            }
            // The linear progress f/25 goes through easeInOutQuint and then serves both as logo
            // opacity and as the animated scale.
            double percentCompleted = f * (1.0 / 25);
            percentCompleted = UtilsBellaLia.easeInOutQuint(percentCompleted, 1.0, 0, 1);
            paint.setAlpha((int)(255.0 * percentCompleted));
            // Without a user logo and outside the two named variants, the logo spins two full
            // turns times the eased progress while growing to full size. Every other case grows to
            // twice the eased size without rotation, reaching 2× at the last frame.
            if (ownLogoPath == null) {
                if (!context.Global().isStopmotionCN() && !context.Global().isBestBit()) {
                    matrix.postRotate((float)(360.0 * percentCompleted * 2), 0, 0);
                    matrix.postScale((float)percentCompleted, (float)percentCompleted, 0, 0);
                } else {
                    matrix.postScale((float)percentCompleted * 2, (float)percentCompleted * 2, 0, 0);
                }
            } else {
                matrix.postScale((float)percentCompleted * 2, (float)percentCompleted * 2, 0, 0);
            }
            matrix.postTranslate((canvas.getWidth() / 2), (canvas.getHeight() / 2));
            canvas.drawBitmap(endingLogo, matrix, paint);


            if (musicUrl != null) {
                // Starts at a tenth of the frame width, e.g. 128 px for 1280, and divides by 1.3
                // until the URL is no wider than width/1.3 (about 985 px); that size is used for
                // all three lines.
                float fontSize = canvas.getWidth() / 10.0f;
                paint.setTextSize(fontSize);
                //shrink the text until the url fits into the frame.
                while (paint.measureText(musicUrl) > canvas.getWidth() / 1.3) {
                    fontSize = fontSize / 1.3f;
                    paint.setTextSize(fontSize);
                }
                float widthMusicLineName = paint.measureText(musicLineTitle);
                // Lines stack below the logo: the title sits 40 px under centre plus half the logo
                // width, the author one font size lower and the URL two lower, each centred by its
                // measured width. The URL keeps its place even without an author line.
                canvas.drawText(musicLineTitle, (canvas.getWidth() / 2) - (widthMusicLineName / 2), (canvas.getHeight() / 2) + endingLogoWidth / 2 + 40, paint);

                if (musicLineAuthor != null) {
                    float widthFontAuthor = paint.measureText(musicLineAuthor);
                    canvas.drawText(musicLineAuthor, (canvas.getWidth() / 2) - (widthFontAuthor / 2), (canvas.getHeight() / 2) + endingLogoWidth / 2 + 40 + fontSize, paint);
                }

                float widthMusicLineName2 = paint.measureText(musicUrl);
                canvas.drawText(musicUrl, (canvas.getWidth() / 2) - (widthMusicLineName2 / 2), (canvas.getHeight() / 2) + endingLogoWidth / 2 + 40 + fontSize * 2, paint);
            }

            // %09d zero-pads to nine digits, so index 1000000 gives image-001000000.jpg and the
            // names sort in frame order.
            File fileToSave = new File(context.Global().tempSelectedFolder, String.format("image-%09d.jpg", imageIndex));
            UtilsBellaLia.saveBitmapToFileNoRecycle(bitmapVideoFramesToDraw, fileToSave);

            imageIndex++;
        }

        // The 50 copies hold the finished logo and credits on screen after the animation.
        for (int i = 0; i < 50; i++) {
            File fileToSave = new File(context.Global().tempSelectedFolder, String.format("image-%09d.jpg", imageIndex));
            imageIndex++;
            UtilsBellaLia.saveBitmapToFileNoRecycle(bitmapVideoFramesToDraw, fileToSave);
        }

        // These large bitmaps are created in this method and recycled here once every frame is
        // saved.
        if (bitmapVideoFramesToDraw != null && !bitmapVideoFramesToDraw.isRecycled()) bitmapVideoFramesToDraw.recycle();
        if (endingLogo != null && !endingLogo.isRecycled()) endingLogo.recycle();
        if (last != null && !last.isRecycled()) last.recycle();
    }


    public void update() {
        // Zero is the only value that sets the bar directly instead of animating it.
        publishProgress(0f);
    }

    public void update(String message) {

    }

    /**
     * Turns a 0–100 value within a step into the overall bar, using each step's own band.
     */
    private void publishProgressInStep(int progressInStep, Step step) {
        if (step == Step.CREATE_ENDING) publishProgressWithStartEnd(progressInStep, 5, 20);
        else if (step == Step.CONCAT_ENDING) publishProgressWithStartEnd(progressInStep, 20, 40);
        else if (step == Step.MIX_TWO_AUDIOS) publishProgressWithStartEnd(progressInStep, 40, 60);
        else if (step == Step.FADE_IN_OUT_AUDIO) publishProgressWithStartEnd(progressInStep, 60, 70);
        else if (step == Step.MIX_FADED_TO_ORIGINAL) publishProgressWithStartEnd(progressInStep, 70, 80);
        else if (step == Step.COMBINE_AUDIO_VIDEO) publishProgressWithStartEnd(progressInStep, 80, 100);
    }

    /**
     * Computes start + (end − start)·progress/100 as a float: 50 in CREATE_ENDING gives 5 + 15·0.5
     * = 12.5, and 90 in COMBINE_AUDIO_VIDEO gives 80 + 20·0.9 = 98.
     */
    private void publishProgressWithStartEnd(int progress, int start, int end) {
        int range = end - start;
        double percentage = 1.0 * range * progress / 100.0;
        float progressToShow = (float)percentage + start;
        publishProgress(progressToShow);
    }

    @Override
    protected void onProgressUpdate(final Float... value) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The first update finds the overlay hidden and reveals it with an empty countdown
                // text; later updates only change the numbers.
                if (context.loading.getVisibility() == View.GONE) {
                    context.audio_record_countdown.setText("");
                    context.audio_record_countdown.setVisibility(View.VISIBLE);

                    context.loading.setVisibility(View.VISIBLE);
                    context.loading_progress.setVisibility(View.VISIBLE);
                    context.loading_progress_percentage.setVisibility(View.VISIBLE);
                }

                if (value.length > 0) {
                    // The label shows the whole-number part, so 12.5 reads "12%".
                    context.loading_progress_percentage.setText(value[0].intValue() + "%");

                    if (value[0] > 0) {
                        // On Honeycomb and later the bar animates linearly to the new value over
                        // 100 ms, while older versions set it directly; a value of 0 or less
                        // resets it to 0 at once.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                            ObjectAnimator animation = ObjectAnimator.ofInt(context.loading_progress, "progress", value[0].intValue());
                            animation.setDuration(100);
                            animation.setInterpolator(new LinearInterpolator());
                            animation.start();
                        } else {
                            context.loading_progress.setProgress(value[0].intValue());
                        }
                    } else {
                        context.loading_progress.setProgress(0);
                    }

                }

            }
        });


    }

    @Override
    protected void onPostExecute(Long result) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The overlay is hidden in every case before the outcome is checked.
                context.audio_record_countdown.setVisibility(View.GONE);
                context.loading.setVisibility(View.GONE);
                context.loading_progress.setVisibility(View.GONE);
                context.loading_progress_percentage.setVisibility(View.GONE);

                // endingVideo is set on the normal paths, so a null here means the task never
                // reached the output stage or failed.
                if (endingVideo != null) {
                    Intent intentShare = new Intent(context, ActivityShare.class);
                    // The final file goes to the share screen as a file Uri under the "uri" extra.
                    intentShare.putExtra("uri", Uri.fromFile(endingVideo));
                    context.startActivity(intentShare);
                    context.overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
                } else {
                    ToastCustomed.makeText(context, context.getResources().getString(R.string.combine_audio_fail), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Empties the scratch folder once more after the result has been handled.
        cleanup();
    }

}
