/*
 * Runs a slideshow editor screen on top of ActivityMain, made of a three-column grid of picture
 * files that can be reordered by dragging, per-item edit actions, a video trim view, and the
 * parent's create-video dialog set up for slideshow styles. Tapping a grid cell sets selectedPos,
 * which enables the edit buttons. Each action reads imageFiles.get(selectedPos), changes files and
 * the videos or texts maps keyed by file name, and most actions then call
 * saveOrderFromDynamicGrid, which copies the adapter's order back into imageFiles. Trimming runs
 * in a fixed order: trimVideo shows the trim view and loads the video, the prepared callback sets
 * the seek bar range and posts a Handler loop that keeps playback inside trimStart..trimEnd, and
 * trimvideodone stops the loop and writes the range onto the selected video entry. The style
 * buttons pass a SlideShowAnimation and a preview flag to runTaskCombine, and some exports are
 * gated by purchase flags.
 */
package tv.bellalia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.askerov.dynamicgrid.DynamicGridView;
import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

import tv.bellalia.Global.SlideShowAnimation;
import tv.bellalia.cn.R;
import tv.bellalia.model.VideoSelection;
import tv.bellalia.view.RangeSeekBar;
import tv.bellalia.view.ToastCustomed;

/**
 * Screen subclass that reuses the parent's layout and hides the parts it does not use. It shares
 * imageFiles, imageSelecteds, videos, texts, adapterGrid and gridview with the parent, and the
 * selectedPos field ties the grid selection to every edit action.
 */
public class ActivityMainSlideshow extends ActivityMain {

	public static final String TAG = "ActivityMainSlideshow";

	/**
	 * The six edit buttons are enabled and disabled as a group by the grid listeners and by
	 * deletePhoto, then narrowed by item type: pictures lose trim and speed, video thumbnails lose
	 * rotate, and unavailable videos keep only delete.
	 */
	public View delete_photo_button;
	public View duplicate_photo_button;
	public View rotate_photo_button;
	public View set_text_button;
    public View change_video_speed_button;
    public View trim_video_button;
    /**
     * The videos entry for the selected thumbnail, set by trimVideo, changeVideoSpeed and
     * trimvideodone. The prepared callback reads its stored range, and the speed dialog writes its
     * speed in place.
     */
    VideoSelection currentVideo;
    /**
     * Its visibility is the only trim-mode flag: the back handlers and trimvideodone check it to
     * decide whether to close the view and whether to store a range.
     */
    public View trimvideoContainer;
    public VideoView videoview;
    /**
     * The current trim range in milliseconds. The prepared callback and the seek bar listener fill
     * it, the polling runnable reads it, and trimvideodone writes it to the video entry.
     */
    public int trimStart = 0;
    public int trimEnd = 0;
    /**
     * Duration in milliseconds of the prepared video, used as the denominator when a thumb
     * position is turned into a fraction of the bar.
     */
    public int trimVideoDuration;
    /**
     * One-shot allowance for the polling runnable to seek back to trimStart. Every explicit seek
     * sets it and the runnable clears it after its own seek, so a position still short of
     * trimStart does not trigger repeated seeks.
     */
    public boolean videoRequireSeeking;
    /**
     * True from each seekTo call until onSeekComplete runs; while it is set, the runnable skips
     * its position checks so it does not act on a position read before the seek.
     */
    public boolean videoIsSeeking;

    public TextView trimvideo_start_text;
    public TextView trimvideo_end_text;
    /**
     * Built in onCreate rather than inflated, then added to the seek bar container; its absolute
     * range is replaced with 0..duration each time a video is prepared.
     */
    public RangeSeekBar<Integer> trimVideoSeekBar;
    /**
     * Posts trimVideoRunnable, which reposts itself with no end; only
     * removeCallbacksAndMessages(null) in the back handlers and in trimvideodone stops it.
     */
    public Handler trimVideoHandler;
    public Runnable trimVideoRunnable;
    MediaController controller;
    /**
     * Adapter position of the selected grid cell, or -1 when nothing is selected; every action
     * checks that it is non-negative before indexing imageFiles.
     */
    int selectedPos = -1;

    /**
     * Back while the trim view is open stops playback, ends the polling loop and hides the view
     * without storing trimStart and trimEnd, unlike trimvideodone; otherwise the parent handles
     * Back.
     */
    @Override
    public void onBackPressed() {

        if (trimvideoContainer.getVisibility() == View.VISIBLE) {
            if (videoview != null)
                videoview.stopPlayback();
            // Without this the runnable would keep reposting itself every 100 ms after the view is
            // gone.
            trimVideoHandler.removeCallbacksAndMessages(null);
            trimvideoContainer.setVisibility(View.GONE);
        } else
            super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume closes the trim view and stops the polling loop; a trim view left open
        // stores its trimStart/trimEnd on the selected video, if it has a video entry.
        trimvideodone(null);
    }

    /**
     * Builds the slideshow layout from the parent's views, then wires the trim player, its
     * controller, the range seek bar and the polling runnable, and finally swaps in the dynamic
     * grid adapter and its listeners. The prepared listener refers to trimVideoSeekBar, controller
     * and trimVideoRunnable before they are assigned; it only fires after trimVideo sets a URI,
     * which happens after onCreate has returned.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.question_mark_button).setVisibility(View.INVISIBLE);
        findViewById(R.id.question_mark_button).setEnabled(false);

        // All six buttons start disabled because selectedPos starts at -1.
        delete_photo_button = findViewById(R.id.delete_photo_button);
        delete_photo_button.setEnabled(false);
        duplicate_photo_button = findViewById(R.id.duplicate_photo_button);
        duplicate_photo_button.setEnabled(false);
        rotate_photo_button = findViewById(R.id.rotate_photo_button);
        rotate_photo_button.setEnabled(false);
        set_text_button = findViewById(R.id.set_text_button);
        set_text_button.setEnabled(false);
        // On devices whose reported primary ABI is "x86", the text button is removed from the
        // layout; the selection code below still toggles its enabled state, but it stays
        // invisible.
        if(Build.CPU_ABI.equals("x86" )) {
            set_text_button.setVisibility(View.GONE);
        }
        trim_video_button = findViewById(R.id.trim_video_button);
        trim_video_button.setEnabled(false);
        change_video_speed_button = findViewById(R.id.change_video_speed_button);
        change_video_speed_button.setEnabled(false);

        // No pager
        findViewById(R.id.pager_container).setVisibility(View.GONE);
        // No top-2 control
        findViewById(R.id.top_controls2).setVisibility(View.GONE);

        // Padding of 5dp on every side
        findViewById(R.id.maincontrols)
                .setPadding(UtilsBellaLia.dpToPx(appResources, 5),
                        UtilsBellaLia.dpToPx(appResources, 5),
                        UtilsBellaLia.dpToPx(appResources, 5),
                        UtilsBellaLia.dpToPx(appResources, 5));

        // Show bottom controls
        findViewById(R.id.bottom_controls).setVisibility(View.VISIBLE);

        // No static gridview
        findViewById(R.id.gridview).setVisibility(View.GONE);
        // Replace static grid view by dynamic gridview
        findViewById(R.id.gridview_dynamic).setVisibility(View.VISIBLE);


        ((TextView) findViewById(R.id.activity_main_title)).setText(getResources().getString(R.string.select_pictures_slideshow));

        // The VideoView, its time labels and the trim container come from the parent's layout;
        // only the seek bar is built in code.
        trimvideo_start_text = (TextView) findViewById(R.id.trimvideo_start_text);
        trimvideo_end_text = (TextView) findViewById(R.id.trimvideo_end_text);
        videoview = (VideoView) findViewById(R.id.playvideo);
        trimvideoContainer = findViewById(R.id.trimvideocontainer);
        trimvideoContainer.setVisibility(View.GONE);

        // Runs once the URI set by trimVideo is prepared. It sizes the seek bar to the video,
        // picks the range, seeks to its start and starts the polling loop; playback itself
        // restarts in onSeekComplete.
        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                trimVideoSeekBar.setAbsoluteMinValue(0);
                trimVideoSeekBar.setAbsoluteMaxValue(videoview.getDuration());
                trimVideoDuration = videoview.getDuration();
                // A negative trimStart on the entry means no stored range, so the whole video is
                // used. Example: a stored 2000..7000 on a 12000 ms video keeps that range, while a
                // stored start of -1 gives 0..12000.
                if (currentVideo != null && currentVideo.trimStart >= 0) {
                    trimStart = currentVideo.trimStart;
                    trimEnd = currentVideo.trimEnd;
                } else {
                    trimStart = 0;
                    trimEnd = videoview.getDuration();
                }
                // A trimEnd of zero or less also means "to the end", so a stored range of 3000..0
                // becomes 3000..duration.
                if (trimStart < 0)
                    trimStart = 0;
                if (trimEnd <= 0)
                    trimEnd = videoview.getDuration();

                // Warns when the kept range is 20 seconds or more; with values in milliseconds,
                // 0..25000 triggers the toast and 0..19999 does not.
                if ((trimEnd - trimStart) >= 20 * 1000)
                    ToastCustomed.makeText(
                            ActivityMainSlideshow.this,
                            getString(R.string.bestbit_long_video_warning), Toast.LENGTH_LONG)
                            .show();

                trimVideoSeekBar.setSelectedMinValue(trimStart);
                trimVideoSeekBar.setSelectedMaxValue(trimEnd);
                // The thumb takes a fraction of the full duration. Multiplying by 1.0f forces
                // float division, so 3000 of 12000 gives 0.25 instead of an integer 0.
                trimVideoSeekBar.setCurrentThumb((trimStart * 1.0f) / trimVideoDuration);
                trimvideo_start_text.setText(UtilsBellaLia.milliseconds2TimeString(trimStart));
                trimvideo_end_text.setText(UtilsBellaLia.milliseconds2TimeString(trimEnd));
                Log.i(TAG, "OnPreparedListener seekTo");
                // Seeking sets both flags: the runnable ignores positions until the seek
                // completes, and it may seek once more if it finds playback before trimStart.
                videoview.seekTo(trimStart);
                videoIsSeeking = true;
                videoRequireSeeking = true;

                controller.hide();
                // Starts the polling loop; trimvideodone and the back handlers remove it again.
                trimVideoHandler.post(trimVideoRunnable);

                // Installed on this MediaPlayer at every prepare. Each seek completion, whether
                // from here, the seek bar or the runnable, restarts playback and lets the runnable
                // resume its position checks.
                mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mediaPlayer) {
                        videoview.start();
                        videoIsSeeking = false;
                    }
                });

            }
        });


        // Controller for the trim player. Its hide, show and setMediaPlayer pass straight to
        // MediaController, and key handling is replaced below.
        controller = new MediaController(this, true) {
            @Override
            public void hide() {
                super.hide();
            }

            @Override
            public void show() {
                super.show();
            }

            @Override
            public void setMediaPlayer(MediaPlayerControl media_play_ctrl) {
                super.setMediaPlayer(media_play_ctrl);
            }

            // Back while the trim view is open closes it the same way as onBackPressed and stores
            // no range. The method returns true for every key without calling super, so the
            // controller consumes each key event that reaches it.
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                        && trimvideoContainer.getVisibility() == View.VISIBLE) {
                    if (videoview != null)
                        videoview.stopPlayback();
                    trimVideoHandler.removeCallbacksAndMessages(null);
                    controller.hide();
                    trimvideoContainer.setVisibility(View.GONE);
                }
                return true;
            }
        };


        // Links the VideoView and the controller in both directions, with the controller anchored
        // over the video.
        videoview.setMediaController(controller);
        controller.setMediaPlayer(videoview);
        controller.setAnchorView(videoview);

        // The initial bounds of 0..100 only fix the bar's value type; onPrepared sets the real
        // 0..duration bounds.
        trimVideoSeekBar = new RangeSeekBar<Integer>(0, 100, this);
        // Values are reported during drags, so the time labels and trimStart/trimEnd follow the
        // thumbs live.
        trimVideoSeekBar.setNotifyWhileDragging(true);
        trimVideoSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            // While dragging, only the labels and the range change; on release the player seeks to
            // the new start, so the preview replays from the range start. Example: releasing the
            // left thumb at 4000 calls seekTo(4000), and playback restarts in onSeekComplete.
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue, boolean isDragging) {
                trimvideo_start_text.setText(UtilsBellaLia.milliseconds2TimeString(minValue));
                trimvideo_end_text.setText(UtilsBellaLia.milliseconds2TimeString(maxValue));
                trimStart = minValue;
                trimEnd = maxValue;
                if (!isDragging) {
                    Log.i(TAG, "onRangeSeekBarValuesChanged");
                    videoview.seekTo(minValue);
                    videoIsSeeking = true;
                    videoRequireSeeking = true;
                }
            }
        });

        RelativeLayout.LayoutParams rel_btn = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The seek bar is centred in its container.
        rel_btn.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        // The seek bar fills this container, which comes from the parent's layout.
        ViewGroup layout_Seekbar = (ViewGroup) findViewById(R.id.trimvideoseekbarcontainer);
        layout_Seekbar.addView(trimVideoSeekBar, rel_btn);

        // Keeps playback inside the trim range and moves the seek bar thumb
        trimVideoHandler = new Handler();
        // Polling loop that keeps playback inside the trim range. While the player is playing and
        // not mid-seek, it reads the position. Before trimStart it seeks back once and pins the
        // thumb at the start; at or past trimEnd it pins the thumb at the end and pauses; inside
        // the range the thumb tracks playback. It reposts itself every 40 ms while playing and
        // every 100 ms otherwise.
        trimVideoRunnable = new Runnable() {
            int current;

            @Override
            public void run() {
                if (videoview.isPlaying()) {
                    if (!videoIsSeeking) {
                        current = videoview.getCurrentPosition();
                        // Example with range 5000..9000 and position 1200: the first tick seeks to
                        // 5000 and clears videoRequireSeeking. Later ticks that still read below
                        // 5000 only pin the thumb until another explicit seek sets the flag again.
                        if (trimStart > current) {
                            if (videoRequireSeeking) {
                                Log.i(TAG, "trimVideoRunnable videoRequireSeeking");
                                videoview.seekTo(trimStart);
                                videoIsSeeking = true;
                                videoRequireSeeking = false;
                            }
                            trimVideoSeekBar.setCurrentThumb((trimStart * 1.0f) / trimVideoDuration);
                            Log.i(TAG, "videoview [trimStart > current] trimStart = " + trimStart + " || getCurrentPosition = " + current);

                        } else if (trimEnd <= current) {
                            // pause the video
                            trimVideoSeekBar.setCurrentThumb((trimEnd * 1.0f) / trimVideoDuration);
                            // Pausing makes isPlaying false, so the loop drops to the 100 ms
                            // branch; playback resumes only after another seek completes or play
                            // is pressed on the controller. Example: with range 5000..9000, a
                            // position of 9020 pauses at once and puts the thumb at 9000/duration.
                            videoview.pause();
                            Log.i(TAG, "videoview [trimEnd <= current] trimStart = " + trimStart + " || getCurrentPosition = " + current);

                        } else if (trimStart <= current && current <= trimEnd) {
                            // Inside the range the thumb follows playback; a position of 6000 in a
                            // 12000 ms video puts it at 0.5.
                            trimVideoSeekBar.setCurrentThumb((current * 1.0f) / trimVideoDuration);
                            Log.i(TAG, "videoview [trimStart <= current <= trimEnd] trimStart = " + trimStart + " || getCurrentPosition = " + current);
                        }
                    }

                    // About 25 updates a second while playing; a paused or stopped player is
                    // checked less often.
                    trimVideoHandler.postDelayed(this, 40);
                } else {
                    trimVideoHandler.postDelayed(this, 100);
                }
            }
        };


        // The inherited gridview field now holds the dynamic grid, so parent code that uses
        // gridview works on it.
        gridview = (DynamicGridView) findViewById(R.id.gridview_dynamic);

        // Three columns; the adapter's items are the picture Files, and its order is what
        // saveOrderFromDynamicGrid copies into imageFiles.
        adapterGrid = new ImageGridDynamicAdapter(this, 3);

        gridview.setAdapter(adapterGrid);

        // The pager container was hidden above, so it gets no adapter.
        pager.setAdapter(null);


        ((DynamicGridView) gridview).setOnDropListener(new DynamicGridView.OnDropListener() {
            // After a drag and drop, the grid leaves edit mode and the new order is written back
            // into imageFiles and saved.
            @Override
            public void onActionDrop() {
                ((DynamicGridView) gridview).stopEditMode();
                saveOrderFromDynamicGrid();
            }
        });

        ((DynamicGridView) gridview).setOnDragListener(new DynamicGridView.OnDragListener() {
            @Override
            public void onDragStarted(int position) {
            }

            @Override
            public void onDragPositionsChanged(int oldPosition, int newPosition) {
            }
        });

        // Long click hands the item to the grid's drag mode and clears the selection
        gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            // A long press starts drag mode at that cell and clears the selection, disabling every
            // edit button, since moving items changes the positions that selectedPos refers to.
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                ((DynamicGridView) gridview).startEditMode(position);
                selectedPos = -1;

                delete_photo_button.setEnabled(false);
                duplicate_photo_button.setEnabled(false);
                rotate_photo_button.setEnabled(false);
                set_text_button.setEnabled(false);
                trim_video_button.setEnabled(false);
                change_video_speed_button.setEnabled(false);

                return false;
            }
        });

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            }
        });

        // Tapping a cell selects it, and tapping the selected cell again clears the selection. The
        // selected cell shows selected_mask, and the enabled buttons depend on whether the file is
        // a video thumbnail.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Log.v(TAG, "clicked pos: " + position);

                // clear the mask on the previously selected item
                if (selectedPos >= 0) {
                    View o_v = getViewFromGridViewByPosition(selectedPos);
                    if (o_v != null) {
                        RelativeLayout o_r = (RelativeLayout) o_v;
                        o_r.findViewById(R.id.selected_mask).setVisibility(View.GONE);
                    }
                }

                if (selectedPos != position) {
                    selectedPos = position;

                    RelativeLayout r = (RelativeLayout) v;
                    // set selected_mask to true
                    r.findViewById(R.id.selected_mask).setVisibility(View.VISIBLE);

                    delete_photo_button.setEnabled(true);
                    duplicate_photo_button.setEnabled(true);
                    rotate_photo_button.setEnabled(true);
                    set_text_button.setEnabled(true);
                    trim_video_button.setEnabled(true);
                    change_video_speed_button.setEnabled(true);

                    // A name ending in ".mp4.jpg" marks a video thumbnail, and its entry in videos
                    // is keyed by that name; video thumbnails cannot be rotated.
                    String fname = imageFiles.get(selectedPos).getName();
                    if (fname.endsWith(".mp4.jpg")) {

                        rotate_photo_button.setEnabled(false);

                        fname = imageFiles.get(selectedPos).getName();
                        // When the entry is missing or its video file no longer exists, a toast
                        // says so and only delete stays enabled.
                        if (!videos.containsKey(fname) || !(new File(videos.get(fname).path).exists())) {
                            ToastCustomed.makeText(
                                    ActivityMainSlideshow.this,
                                    getString(R.string.video_is_not_available),
                                    Toast.LENGTH_SHORT)
                                    .show();
                            duplicate_photo_button.setEnabled(false);
                            set_text_button.setEnabled(false);
                            trim_video_button.setEnabled(false);
                            change_video_speed_button.setEnabled(false);

                        }

                    } else {
                        // Pictures cannot be trimmed or have their speed changed, so only trim and
                        // speed are turned off again.
                        trim_video_button.setEnabled(false);
                        change_video_speed_button.setEnabled(false);
                        rotate_photo_button.setEnabled(true);
                    }

                } else {
                    // Tapping the selected cell again deselects it; its mask was already hidden
                    // above.
                    selectedPos = -1;

                    delete_photo_button.setEnabled(false);
                    duplicate_photo_button.setEnabled(false);
                    rotate_photo_button.setEnabled(false);
                    set_text_button.setEnabled(false);
                    trim_video_button.setEnabled(false);
                    change_video_speed_button.setEnabled(false);

                }
            }
        });
    }

    /**
     * Returns the visible child view for an adapter position, or null when that position is off
     * screen; -1 gives a negative index and therefore also null.
     */
    public View getViewFromGridViewByPosition(int position) {
        final int first_position = gridview.getFirstVisiblePosition(); //This is the same as child #0
        final int desired_position = position;

        final int wanted_child_index = desired_position - first_position;

        // Say, first visible position is 8, you want position 10, wantedChild will now be 2
        // So that means your view is child #2 in the ViewGroup:
        if (wanted_child_index >= 0 &&
                wanted_child_index < gridview.getChildCount()) {

            final View wantedView = gridview.getChildAt(wanted_child_index);
            return wantedView;
        } else {
            // The item is not currently displayed on screen
            Log.w(TAG,
                    "Unable to get view for desired position, because it's not being displayed on screen.");
            return null;
        }
    }

    /**
     * Asks for confirmation, then deletes the selected file, drops it from imageSelecteds and the
     * adapter, and resyncs imageFiles; nothing happens when no item is selected.
     */
    public void deletePhoto(View v) {
        if (selectedPos >= 0) {
            AlertDialog.Builder alert = new AlertDialog.Builder(ActivityMainSlideshow.this)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setMessage(
                            getResources().getString(R.string.delete_photo_button) + "?")
                    .setPositiveButton(
                            getResources().getString(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Order matters here: imageFiles holds the old list until
                                    // saveOrderFromDynamicGrid replaces it, so
                                    // imageFiles.get(selectedPos) in the adapter removal still
                                    // finds the deleted file. After the rebuild, imageFiles
                                    // matches the adapter without that file.
                                    imageFiles.get(selectedPos).delete();
                                    imageSelecteds.remove(selectedPos);
                                    ((ImageGridDynamicAdapter) adapterGrid)
                                            .remove(imageFiles.get(selectedPos));

                                    saveOrderFromDynamicGrid();
                                    saveSelects();
                                    adapterGrid.notifyDataSetChanged();

                                    // The deleted cell is gone, so the selection and all buttons
                                    // are reset.
                                    selectedPos = -1;
                                    delete_photo_button.setEnabled(false);
                                    duplicate_photo_button.setEnabled(false);
                                    rotate_photo_button.setEnabled(false);
                                    set_text_button.setEnabled(false);
                                    trim_video_button.setEnabled(false);
                                    change_video_speed_button.setEnabled(false);
                                }
                            })
                    .setNegativeButton(
                            getResources().getString(R.string.cancel),
                            null);
            alert.show();
        }
    }

    /**
     * Rotates the selected picture by -90 degrees through UtilsBellaLia.rotateBitmap and writes
     * the result as a new JPEG in the temp project folder. The new file replaces the old one in
     * the grid, the texts map and the saved order.
     */
    public void rotatePhoto(View v) {
        if (selectedPos >= 0) {
            File original_file = imageFiles.get(selectedPos);
            // Loads a scaled bitmap, passing the limit 1800000 to scaleImageToBitmap. A null
            // result from loading or rotating shows the rotate_failed toast and leaves everything
            // unchanged.
            Bitmap scaled = UtilsBellaLia.scaleImageToBitmap(original_file, 1800000);

            if (scaled == null) {
                ToastCustomed.makeText(ActivityMainSlideshow.this, appResources.getString(R.string.rotate_failed), Toast.LENGTH_SHORT).show();
                return;
            }

            Bitmap rotated = UtilsBellaLia.rotateBitmap(scaled, -90);
            if (rotated == null) {
                ToastCustomed.makeText(ActivityMainSlideshow.this, appResources.getString(R.string.rotate_failed), Toast.LENGTH_SHORT).show();
                return;
            }

            // Every ".jpg" in the name becomes "-left.jpg", so "a.jpg" becomes "a-left.jpg", and
            // rotating that again gives "a-left-left.jpg".
            File new_file = new File(Global().tempProjectFolder, original_file.getName().replace(".jpg", "-left.jpg"));

            try {
                UtilsBellaLia.saveBitmapToFile(rotated, new_file);

                // Both bitmaps are recycled only after the file has been written.
                if (!scaled.isRecycled()) {
                    scaled.recycle();
                }
                if (!rotated.isRecycled()) {
                    rotated.recycle();
                }

                // The original is deleted only after the save succeeded; an IOException from
                // saving skips this and every later step, so the original stays in place.
                original_file.delete();
                // Any caption moves from the old name to the new one and is saved.
                if (texts.containsKey(original_file.getName())) {
                    texts.put(new_file.getName(), texts.get(original_file.getName()));
                    texts.remove(original_file.getName());
                    saveText();
                }
                ((ImageGridDynamicAdapter) adapterGrid).remove(original_file);
                ((ImageGridDynamicAdapter) adapterGrid).add(selectedPos, new_file);

                // The new file took the original's adapter position, so the resync keeps the grid
                // order; afterwards every item is marked selected and selectAllAndSave runs.
                saveOrderFromDynamicGrid();
                if (imageSelecteds != null) {
                    imageSelecteds.clear();
                    imageSelecteds = null;
                }

                imageSelecteds = new ArrayList<>();

                for (int i = 0; i < imageFiles.size(); i++)
                    imageSelecteds.add(Global.trueObject);
                selectAllAndSave();

            } catch (IOException e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the selected item into the temp project folder and inserts the copy right after it.
     * For a video thumbnail it also adds a videos entry that points at the same video path, with
     * the same trim, audio and speed settings.
     */
    public void duplicatePhoto(View v) {
        if (selectedPos >= 0) {
            File original_file = imageFiles.get(selectedPos);
            File new_file;

            if (videos.containsKey(original_file.getName())) {
                VideoSelection original_video = videos.get(original_file.getName());
                File original_video_file = new File(original_video.path);
                // The name is six characters from getRandomString, a dash, the video file name and
                // ".jpg". For "clip.mp4" that gives six characters followed by "-clip.mp4.jpg",
                // which keeps the ".mp4.jpg" suffix, so the copy is treated as a video thumbnail.
                new_file = new File(Global().tempProjectFolder, UtilsBellaLia.getRandomString(6) + "-" +
                            original_video_file.getName() + ".jpg");
                try {
                    UtilsBellaLia.copyFile(original_file, new_file);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed copy returns before videos, texts or the grid are touched.
                    return;
                }
                // The duplicate shares the source video file but has its own entry, so trimming or
                // changing the speed of one leaves the other as it is.
                VideoSelection duplicateVideo = new VideoSelection(original_video.path);
                duplicateVideo.setTrim(original_video.trimStart, original_video.trimEnd);
                duplicateVideo.keepAudio = original_video.keepAudio;
                duplicateVideo.speed = original_video.speed;

                videos.put(new_file.getName(), duplicateVideo);
                saveVideos();

            } else {
                // For pictures, the first eight characters of the original name are dropped and
                // replaced by the random prefix and a dash, so "12345678photo.jpg" becomes the six
                // characters followed by "-photo.jpg". A name shorter than eight characters makes
                // substring throw.
                new_file = new File(Global().tempProjectFolder, UtilsBellaLia.getRandomString(6) +
                        "-" +
                        original_file.getName().substring(8));

                try {
                    UtilsBellaLia.copyFile(original_file, new_file);
                } catch (IOException e) {

                    e.printStackTrace();
                    return;
                }
            }

            // The caption is copied rather than moved, so both items keep the same text under
            // their own names.
            if (texts.containsKey(original_file.getName())) {
                texts.put(new_file.getName(), texts.get(original_file.getName()));
                saveText();
            }

            ((ImageGridDynamicAdapter) adapterGrid).add(selectedPos + 1, new_file);

            // The copy sits at selectedPos + 1 and selectedPos still points at the original. The
            // order is written back, every item is marked selected and selectAllAndSave runs.
            saveOrderFromDynamicGrid();
            if (imageSelecteds != null) {
                imageSelecteds.clear();
                imageSelecteds = null;
            }

            imageSelecteds = new ArrayList<>();

            for (int i = 0; i < imageFiles.size(); i++)
                imageSelecteds.add(Global.trueObject);
            selectAllAndSave();
        }
    }

    /**
     * Opens a dialog whose slider edits currentVideo.speed live. OK persists the change with
     * saveVideos, and Cancel restores the speed held before opening. It does nothing unless the
     * selected item is a video thumbnail whose file exists.
     */
    public void changeVideoSpeed(View v) {
        if (selectedPos >= 0 && videos != null) {
            String fname = imageFiles.get(selectedPos).getName();
            if (videos.containsKey(fname)) {
                currentVideo = videos.get(fname);
                if (!(new File(currentVideo.path).exists()))
                    return;

                final Dialog dialog = new Dialog(ActivityMainSlideshow.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_set_speed_video);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(true);

                final TextView speed_text = (TextView) dialog.findViewById(R.id.set_speed_text);
                final SeekBar s = ((SeekBar) dialog.findViewById(R.id.set_speed));
                final String speedBefore = currentVideo.speed;
                // The slider is placed from the stored speed, then the speed is rewritten from the
                // slider's progress, so it already holds a value the slider mapping produces
                // before the user moves it.
                s.setProgress(UtilsBellaLia.getProgressFromVideoSpeedProgress(currentVideo.speed));

                currentVideo.speed = UtilsBellaLia.mapChangedVideoSpeedProgressToString(s.getProgress());
                speed_text.setText(currentVideo.speed);

                s.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        currentVideo.speed = UtilsBellaLia.mapChangedVideoSpeedProgressToString(progress);
                        speed_text.setText(currentVideo.speed);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });


                // OK only saves the videos data, since the slider has already applied the new
                // speed to the entry.
                Button dialog_ok = (Button) dialog.findViewById(R.id.button_set_speed);
                dialog_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        saveVideos();
                    }
                });
                Button dialog_cancel = (Button) dialog.findViewById(R.id.button_set_speed_cancel);
                dialog_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        currentVideo.speed = speedBefore;
                    }
                });


                // Closing by touching outside or pressing Back runs neither button: the entry
                // keeps the last slider value in memory, and saveVideos is not called.
                dialog.show();

            }
        }
    }

    /**
     * Opens the trim view for the selected video and loads it; the prepared listener sets up the
     * range, the seek and the polling loop once loading finishes. Pictures, missing entries and
     * missing files leave the view closed.
     */
    public void trimVideo(View v) {
        if (selectedPos >= 0 && videos != null) {
            String fname = imageFiles.get(selectedPos).getName();
            if (videos.containsKey(fname)) {
                currentVideo = videos.get(fname);
                File f = new File(currentVideo.path);
                if (f.exists()) {
                    trimvideoContainer.setVisibility(View.VISIBLE);
                    videoview.setVideoURI(Uri.fromFile(f));
                    videoview.start();
                }
            }
        }
    }

    /**
     * Closes the trim view and stores the current range on the selected video. It also runs from
     * onResume with a null view. Nothing is stored when the trim view was closed, no item is
     * selected or the selected file has no entry in videos.
     */
    public void trimvideodone(View v) {
        // Read before the view is hidden, because this visibility is the only sign that trimming
        // was in progress; the onResume call with the view already closed therefore stores
        // nothing.
        boolean trimming = trimvideoContainer.getVisibility() == View.VISIBLE;
        if (videoview != null)
            videoview.stopPlayback();
        videoview.setVideoURI(null);
        // Ends the polling loop, which would otherwise keep reposting itself.
        trimVideoHandler.removeCallbacksAndMessages(null);
        controller.hide();
        trimvideoContainer.setVisibility(View.GONE);

        if (trimming && selectedPos >= 0 && videos != null) {
            String fname = imageFiles.get(selectedPos).getName();
            if (videos.containsKey(fname)) {
                // save trim into videos data
                currentVideo = videos.get(fname);
                // The stored range is whatever the seek bar last reported, or the values set when
                // the video was prepared.
                currentVideo.setTrim(trimStart, trimEnd);
                Log.d(TAG, "==> save trim for " + currentVideo.path);
                Log.d(TAG, "==> start: " + trimStart + ", end: " + trimEnd);
                saveVideos();
            }
        }
    }

    /**
     * Edits the caption of the selected item in a single-line dialog limited to 50 characters.
     * Saving a blank or whitespace-only value removes the caption; any other value is stored as
     * typed.
     */
    public void setText(View v) {
        if (selectedPos >= 0 && texts != null) {
            // The file name is captured when the dialog opens, and the save goes to that name.
            String fname = imageFiles.get(selectedPos).getName();

            AlertDialog.Builder alert = new AlertDialog.Builder(ActivityMainSlideshow.this);

            alert.setTitle(getResources().getString(R.string.set_photo_text));
            // Set an EditText view to get user input
            final EditText input = new EditText(ActivityMainSlideshow.this);
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            input.setMaxLines(1);
            input.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(50)
            });
            if (texts.containsKey(fname)) {
                input.setText(texts.get(fname));
            }
            alert.setView(input);

            alert.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    String value = input.getText().toString();
                    // A value such as "  " trims to empty, so the entry is removed rather than
                    // stored as spaces.
                    if (value.trim().isEmpty()) {
                        texts.remove(fname);
                    } else {
                        texts.put(fname, value);
                    }
                    saveText();
                }
            });

            alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Canceled.
                    dialog.cancel();
                }
            });

            AlertDialog inputDlg = alert.show();

            // The listener is installed before requestFocus, so the soft keyboard is requested as
            // soon as the field gains focus.
            input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        inputDlg.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            });
            input.requestFocus();
        }
    }

    /**
     * Caches the child views of one grid cell; it is stored as the cell's tag so recycled cells
     * skip the lookups.
     */
    static class GridViewHolder {
        ImageView imageView;
        TextView frameNumber;
        View selected_mask;
        View transition;
        View text_on_photo;
        View video_mask;
        View edit;
        View video_mask_not_available;

    }

    /**
     * Adapter over the picture Files; its item order is the grid order that
     * saveOrderFromDynamicGrid copies into imageFiles.
     */
    public class ImageGridDynamicAdapter extends BaseDynamicGridAdapter {

        /**
         * Default constructor
         *
         * @param context The current context.
         * @param columnCount The columns count.
         */
        public ImageGridDynamicAdapter(Context context, int columnCount) {
            super(context, columnCount);
        }


        /**
         * Binds a cell from its File: the image, the selection mask from selectedPos, the video
         * and not-available masks, and the caption marker. Every mask is set on each call because
         * recycled views keep their old state.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            GridViewHolder holder;

            if (view == null) {
                holder = new GridViewHolder();
                view = getLayoutInflater().inflate(R.layout.item_grid_image, parent, false);
                holder.imageView = (ImageView) view.findViewById(R.id.image);
                holder.frameNumber = (TextView) view.findViewById(R.id.frame_number);
                holder.selected_mask = view.findViewById(R.id.selected_mask);
                holder.transition = view.findViewById(R.id.frame_transition);
                holder.text_on_photo = view.findViewById(R.id.text_on_photo);
                holder.video_mask = view.findViewById(R.id.video_mask);
                holder.video_mask_not_available = view.findViewById(R.id.video_mask_not_available);
                holder.edit = view.findViewById(R.id.frame_edit);
                // The edit marker is hidden once at inflation and never shown again.
                holder.edit.setVisibility(View.GONE);

                view.setTag(holder);
            } else {
                holder = (GridViewHolder) view.getTag();
            }


            File file = (File) getItem(position);

            imageLoader.displayImage("file://" + file.getAbsolutePath(), holder.imageView, imageloaderOptions);

            if (selectedPos == position) {
                holder.selected_mask.setVisibility(View.VISIBLE);
            } else {
                holder.selected_mask.setVisibility(View.GONE);
            }

            // Reset on each bind; it is turned back on below only for a video thumbnail whose
            // entry or file is missing.
            holder.video_mask_not_available.setVisibility(View.GONE);
            if (file.getName().contains(".mp4.jpg")) {
                holder.video_mask.setVisibility(View.VISIBLE);
                String fname = file.getName();
                // This is the same test as in the click handler: no entry in videos, or a missing
                // video file, marks the cell unavailable.
                if (!videos.containsKey(fname) || !(new File(videos.get(fname).path).exists())) {
                    // this video is not available
                    holder.video_mask_not_available.setVisibility(View.VISIBLE);
                }
            } else
                holder.video_mask.setVisibility(View.GONE);

            if (texts.containsKey(file.getName())) {
                holder.text_on_photo.setVisibility(View.VISIBLE);
            } else {
                holder.text_on_photo.setVisibility(View.GONE);
            }

            // Transition marker is always hidden
            holder.transition.setVisibility(View.GONE);

            // The text is still set to the position counted from 1, so position 0 shows "1",
            // though the view stays hidden.
            holder.frameNumber.setVisibility(View.GONE);
            holder.frameNumber.setText("" + (position + 1));

            return view;
        }
    }

    /**
     * Adapts the parent's create-video dialog for slideshows and wires each style button. Export
     * buttons call runTaskCombine with false and preview buttons with true, and each is followed
     * by a trackEvent carrying numSelected. Previews have no purchase check. Exports of
     * slidyrandom, zoomy2, slidy2, slidyup2, slidyrandom2 and swingy need Global().hasPro, and
     * shaky, shiny, shinyzoom, darky and random need the style-pack flag or enableProForDebug.
     */
    @Override
    public Dialog showDialogCreateVideo() {
        Dialog dialog = super.showDialogCreateVideo();

        create_video_title.setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.create_slideshow_container).setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.slideshow_buttons).setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.shape_container).setVisibility(View.GONE);

        // The duration field may be absent, so it is only hidden when present.
        if (create_video_duration != null)
            create_video_duration.setVisibility(View.GONE);

        dialog.findViewById(R.id.font_hint).setVisibility(View.VISIBLE);

        ((Button) dialog.findViewById(R.id.button_startCreateVideo)).setText(R.string.button_export_video_for_slideshow);
        // Both GIF outputs are hidden on this screen.
        dialog.findViewById(R.id.button_startCreateGIF).setVisibility(View.GONE);
        dialog.findViewById(R.id.button_startCreateGifImage).setVisibility(View.GONE);

        ((Button) dialog.findViewById(R.id.button_startCreateSlideshowZoomy)).setOnClickListener(new View.OnClickListener() {
            // Zoomy export has no purchase check; the task starts before the event is tracked.
            @Override
            public void onClick(View v) {
                runTaskCombine(dialog, false, SlideShowAnimation.zoomy);
                trackEvent(
                        "create-slideshow",
                        "create-slideshow-zoomy",
                        "create-slideshow-zoomy-numberOfPictures",
                        numSelected
                );
            }
        });

        ((Button) dialog.findViewById(R.id.button_startCreateSlideshowSlidy)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runTaskCombine(dialog, false, SlideShowAnimation.slidy);
                trackEvent(
                        "create-slideshow",
                        "create-slideshow-slidy",
                        "create-slideshow-slidy-numberOfPictures",
                        numSelected
                );
            }
        });

        ((Button) dialog.findViewById(R.id.button_startCreateSlideshowSlidyUp)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runTaskCombine(dialog, false, SlideShowAnimation.slidyup);
                trackEvent(
                        "create-slideshow",
                        "create-slideshow-slidyup",
                        "create-slideshow-slidyup-numberOfPictures",
                        numSelected
                );
            }
        });

        ((Button) dialog.findViewById(R.id.button_startCreateSlideshowSlidyRandom)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without hasPro the upgrade dialog appears and nothing is created.
                if (!Global().hasPro)
                    popDialogForUpgrade();
                else {
                    runTaskCombine(dialog, false, SlideShowAnimation.slidyrandom);
                    trackEvent(
                            "create-slideshow",
                            "create-slideshow-slidyrandom",
                            "create-slideshow-slidyrandom-numberOfPictures",
                            numSelected
                    );
                }
            }
        });

        ((Button) dialog.findViewById(R.id.button_startCreateSlideshowZoomy2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Global().hasPro) {
                    popDialogForUpgrade();
                } else {
                    runTaskCombine(dialog, false, SlideShowAnimation.zoomy2);
                    trackEvent(
                            "create-slideshow",
                            "create-slideshow-zoomy2",
                            "create-slideshow-zoomy2-numberOfPictures",
                            numSelected
                    );
                }
            }
        });

        ((Button) dialog.findViewById(R.id.button_startCreateSlideshowSlidy2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Global().hasPro) {
                    popDialogForUpgrade();
                } else {
                    runTaskCombine(dialog, false, SlideShowAnimation.slidy2);
                    trackEvent(
                            "create-slideshow",
                            "create-slideshow-slidy2",
                            "create-slideshow-slidy2-numberOfPictures",
                            numSelected
                    );
                }
            }
        });

        ((Button) dialog.findViewById(R.id.button_startCreateSlideshowSlidyUp2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Global().hasPro) {
                    popDialogForUpgrade();
                } else {
                    runTaskCombine(dialog, false, SlideShowAnimation.slidyup2);
                    trackEvent(
                            "create-slideshow",
                            "create-slideshow-slidyup2",
                            "create-slideshow-slidyup2-numberOfPictures",
                            numSelected
                    );
                }
            }
        });

        ((Button) dialog.findViewById(R.id.button_startCreateSlideshowSlidyRandom2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Global().hasPro) {
                    popDialogForUpgrade();
                } else {
                    runTaskCombine(dialog, false, SlideShowAnimation.slidyrandom2);
                    trackEvent(
                            "create-slideshow",
                            "create-slideshow-slidyrandom2",
                            "create-slideshow-slidyrandom2-numberOfPictures",
                            numSelected
                    );
                }
            }
        });

        ((Button) dialog.findViewById(R.id.button_startCreateSlideshowSwingy)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Global().hasPro) {
                    popDialogForUpgrade();
                } else {
                    runTaskCombine(dialog, false, SlideShowAnimation.swingy);
                    trackEvent(
                            "create-slideshow",
                            "create-slideshow-swingy",
                            "create-slideshow-swingy-numberOfPictures",
                            numSelected
                    );
                }
            }
        });

        ((Button) dialog.findViewById(R.id.button_startCreateSlideshowShaky)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These styles check only the style-pack flag and the debug flag, so hasPro alone
                // does not unlock them.
                if (!Global().hasBestBitStylePack2 && !enableProForDebug) {
                    popDialogForPurchaseBestBitStylePack();
                } else {
                    runTaskCombine(dialog, false, SlideShowAnimation.shaky);
                    trackEvent(
                            "create-slideshow",
                            "create-slideshow-shaky",
                            "create-slideshow-shaky-numberOfPictures",
                            numSelected
                    );
                }
            }
        });

        ((Button) dialog.findViewById(R.id.button_startCreateSlideshowShiny)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Global().hasBestBitStylePack2 && !enableProForDebug) {
                    popDialogForPurchaseBestBitStylePack();
                } else {
                    runTaskCombine(dialog, false, SlideShowAnimation.shiny);
                    trackEvent(
                            "create-slideshow",
                            "create-slideshow-shiny",
                            "create-slideshow-shiny-numberOfPictures",
                            numSelected
                    );
                }
            }
        });

        ((Button) dialog.findViewById(R.id.button_startCreateSlideshowShinyZoom)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Global().hasBestBitStylePack2 && !enableProForDebug) {
                    popDialogForPurchaseBestBitStylePack();
                } else {
                    runTaskCombine(dialog, false, SlideShowAnimation.shinyzoom);
                    trackEvent(
                            "create-slideshow",
                            "create-slideshow-shinyzoom",
                            "create-slideshow-shinyzoom-numberOfPictures",
                            numSelected
                    );
                }
            }
        });

        ((Button) dialog.findViewById(R.id.button_startCreateSlideshowDarky)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Global().hasBestBitStylePack2 && !enableProForDebug) {
                    popDialogForPurchaseBestBitStylePack();
                } else {
                    runTaskCombine(dialog, false, SlideShowAnimation.darky);
                    trackEvent(
                            "create-slideshow",
                            "create-slideshow-darky",
                            "create-slideshow-darky-numberOfPictures",
                            numSelected
                    );
                }
            }
        });

        ((Button) dialog.findViewById(R.id.button_startCreateSlideshowRandom)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Global().hasBestBitStylePack2 && !enableProForDebug) {
                    popDialogForPurchaseBestBitStylePack();
                } else {
                    runTaskCombine(dialog, false, SlideShowAnimation.random);
                    trackEvent(
                            "create-slideshow",
                            "create-slideshow-random",
                            "create-slideshow-random-numberOfPictures",
                            numSelected
                    );
                }
            }
        });

        ((Button) dialog.findViewById(R.id.button_startCreateSlideshowZoomyPreview)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zoomy preview; as with the other previews, no purchase check runs, even for
                // styles whose export is gated.
                runTaskCombine(dialog, true, SlideShowAnimation.zoomy);
                trackEvent(
                        "create-slideshow",
                        "create-slideshow-zoomy-Preview",
                        "create-slideshow-zoomy-Preview-numberOfPictures",
                        numSelected
                );
            }
        });

        ((Button) dialog.findViewById(R.id.button_startCreateSlideshowSlidyPreview)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runTaskCombine(dialog, true, SlideShowAnimation.slidy);
                trackEvent(
                        "create-slideshow",
                        "create-slideshow-slidy-Preview",
                        "create-slideshow-slidy-Preview-numberOfPictures",
                        numSelected
                );
            }
        });

        ((Button) dialog.findViewById(R.id.button_startCreateSlideshowSlidyUpPreview)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runTaskCombine(dialog, true, SlideShowAnimation.slidyup);
                trackEvent(
                        "create-slideshow",
                        "create-slideshow-slidyup-Preview",
                        "create-slideshow-slidyup-Preview-numberOfPictures",
                        numSelected
                );
            }
        });

        ((Button) dialog.findViewById(R.id.button_startCreateSlideshowSlidyRandomPreview)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runTaskCombine(dialog, true, SlideShowAnimation.slidyrandom);
                trackEvent(
                        "create-slideshow",
                        "create-slideshow-slidyrandom-Preview",
                        "create-slideshow-slidyrandom-Preview-numberOfPictures",
                        numSelected
                );
            }
        });

        ((Button) dialog.findViewById(R.id.button_startCreateSlideshowZoomy2Preview)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runTaskCombine(dialog, true, SlideShowAnimation.zoomy2);
                trackEvent(
                        "create-slideshow",
                        "create-slideshow-zoomy2-Preview",
                        "create-slideshow-zoomy2-Preview-numberOfPictures",
                        numSelected
                );
            }
        });

        ((Button) dialog.findViewById(R.id.button_startCreateSlideshowSlidy2Preview)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runTaskCombine(dialog, true, SlideShowAnimation.slidy2);
                trackEvent(
                        "create-slideshow",
                        "create-slideshow-slidy2-Preview",
                        "create-slideshow-slidy2-Preview-numberOfPictures",
                        numSelected
                );
            }
        });

        ((Button) dialog.findViewById(R.id.button_startCreateSlideshowSlidyUp2Preview)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runTaskCombine(dialog, true, SlideShowAnimation.slidyup2);
                trackEvent(
                        "create-slideshow",
                        "create-slideshow-slidyup2-Preview",
                        "create-slideshow-slidyup2-Preview-numberOfPictures",
                        numSelected
                );
            }
        });

        ((Button) dialog.findViewById(R.id.button_startCreateSlideshowSlidyRandom2Preview)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runTaskCombine(dialog, true, SlideShowAnimation.slidyrandom2);
                trackEvent(
                        "create-slideshow",
                        "create-slideshow-slidyrandom2-Preview",
                        "create-slideshow-slidyrandom2-Preview-numberOfPictures",
                        numSelected
                );
            }
        });

        ((Button) dialog.findViewById(R.id.button_startCreateSlideshowShakyPreview)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runTaskCombine(dialog, true, SlideShowAnimation.shaky);
                trackEvent(
                        "create-slideshow",
                        "create-slideshow-shaky-Preview",
                        "create-slideshow-shaky-Preview-numberOfPictures",
                        numSelected
                );
            }
        });

        ((Button) dialog.findViewById(R.id.button_startCreateSlideshowShinyPreview)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runTaskCombine(dialog, true, SlideShowAnimation.shiny);
                trackEvent(
                        "create-slideshow",
                        "create-slideshow-shiny-Preview",
                        "create-slideshow-shiny-Preview-numberOfPictures",
                        numSelected
                );
            }
        });

        ((Button) dialog.findViewById(R.id.button_startCreateSlideshowShinyZoomPreview)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runTaskCombine(dialog, true, SlideShowAnimation.shinyzoom);
                trackEvent(
                        "create-slideshow",
                        "create-slideshow-shinyzoom-Preview",
                        "create-slideshow-shinyzoom-Preview-numberOfPictures",
                        numSelected
                );
            }
        });

        ((Button) dialog.findViewById(R.id.button_startCreateSlideshowDarkyPreview)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runTaskCombine(dialog, true, SlideShowAnimation.darky);
                trackEvent(
                        "create-slideshow",
                        "create-slideshow-darky-Preview",
                        "create-slideshow-darky-Preview-numberOfPictures",
                        numSelected
                );
            }
        });

        ((Button) dialog.findViewById(R.id.button_startCreateSlideshowSwingyPreview)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runTaskCombine(dialog, true, SlideShowAnimation.swingy);
                trackEvent(
                        "create-slideshow",
                        "create-slideshow-swingy-Preview",
                        "create-slideshow-swingy-Preview-numberOfPictures",
                        numSelected
                );
            }
        });

        ((Button) dialog.findViewById(R.id.button_startCreateSlideshowRandomPreview)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runTaskCombine(dialog, true, SlideShowAnimation.random);
                trackEvent(
                        "create-slideshow",
                        "create-slideshow-random-Preview",
                        "create-slideshow-random-Preview-numberOfPictures",
                        numSelected
                );
            }
        });


        return dialog;
    }

    /**
     * Rebuilds imageFiles from the adapter's current item order and saves it. It runs after drops,
     * deletes, rotations and duplicates, so the order of imageFiles matches the grid.
     */
    public void saveOrderFromDynamicGrid() {
        List<Object> allItems = ((ImageGridDynamicAdapter) adapterGrid).getItems();
        ArrayList<File> allFiles = new ArrayList<File>();
        for (Object o : allItems) {
            allFiles.add((File) o);
        }

        // The old list is emptied before the field is replaced, so any other reference to it then
        // sees an empty list.
        if (imageFiles != null) {
            imageFiles.clear();
            imageFiles = null;
        }
        imageFiles = allFiles;

        saveOrder();
    }
}
