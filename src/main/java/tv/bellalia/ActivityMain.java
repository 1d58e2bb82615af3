/*
 * Shows a project's frames in a grid and a swipeable preview, lets the user select, reorder,
 * paint, rotate, duplicate and remove them, and starts building a video or GIF from the selected
 * ones. The frames live in two parallel lists, imageFiles and imageSelecteds, that share indexes,
 * while numSelected counts the true flags and serves as the preview pager's page count. After a
 * change to these lists, most handlers rewrite order.txt and select.txt in the project folder
 * through saveOrder and saveSelects, then notify both adapters. onCreate picks the source of the
 * frames from the intent extras and hands it to a loading task. The create-video dialog collects
 * title, size, speed and squaring, and runTaskCombine passes them to TaskCombineFramesToMovie.
 */
package tv.bellalia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.crashreport.reporting.CrashReporter;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Scanner;

import org.ffmpeg.android.FfmpegController;

import tv.bellalia.Global.SlideShowAnimation;
import tv.bellalia.cn.R;
import tv.bellalia.instagram.TaskDownloadSocialImages;
import tv.bellalia.model.VideoSection;
import tv.bellalia.model.VideoSelection;
import tv.bellalia.view.ToastCustomed;

/**
 * Global(), trackEvent, popDialogForUpgrade, removeAdViewTop, imageLoader and imageloaderOptions
 * are used throughout but not declared here, so they come from ActivityIAPBase or its ancestors.
 */
public class ActivityMain extends ActivityIAPBase {
	public static final String TAG = "ActivityMain";

	public View loadingContainer;
	public ProgressBar loadingProgress;
	public View loadingStop;
	public TextView loadingText;
	
	/**
	 * Cached in onCreate; onActionSingleFrameClick compares each menu button's tag with strings
	 * read through it.
	 */
	public Resources appResources;
	
	public GridView gridview;
	public ViewPager pager;
    public View select_frame_hint;
    public View preview_window_hint;

	/**
	 * Frames in display order. saveOrder writes their bare names to order.txt. The list stays null
	 * until a loading task or readOrder fills it, so most handlers check for null first.
	 */
	public ArrayList<File> imageFiles;
	/**
	 * Parallel to imageFiles: entry i says whether frame i goes into the preview and the video.
	 * Each insert, removal, reversal or paste on imageFiles is made at the same index here, so the
	 * two lists stay the same length.
	 */
	public ArrayList<Boolean> imageSelecteds = null;
	/**
	 * Number of true flags in imageSelecteds, kept up to date by hand at each change rather than
	 * recounted. The pager uses it as its page count and the preview loop as its end.
	 */
	public int numSelected = 0;
	/**
	 * Count of selected frames whose name carries a transition tag, cached; -1 means it must be
	 * recounted, which calculateNumTransition does only in that case. Renames that add or clear a
	 * transition set it back to -1.
	 */
	public int numTransition = -1;
	public HashMap<String, String> texts = null;
	public HashMap<String, VideoSelection> videos = null;
	/**
	 * Progress value of the speed seek bar. updateSpeed turns it into a per-frame duration and a
	 * frame rate, and the preview loop uses the same mapping to time each page.
	 */
	public int speedCurrent = 80;

	public BaseAdapter adapterGrid;
	public ImagePagerAdapter adapterPager;

	/**
	 * The last create-video dialog made. updateSpeed shows or hides its slideshow buttons, and the
	 * field is not cleared when the dialog is dismissed.
	 */
	public Dialog dialogCreateVideo;

	/**
	 * Views from whichever speed or create-video dialog is open. The dismiss listeners set them
	 * back to null, and updateSpeed writes to the labels only while they are non-null.
	 */
	TextView create_video_duration;
	public TextView create_video_title;
	TextView create_slideshow_duration;
	public EditText video_title;
	public EditText video_subtitle;
	public SeekBar setVideoSpeed;
	public TextView set_video_speed_text;
	public Spinner spinner_size_video;
	public Spinner spinner_size;
	public SeekBar setExtractSpeed;
	public TextView set_extract_speed_text;
	public ImageView slideshow_preview;
	public Button slideshow_preview_stop;
	public View slideshow_preview_loading_container;

	/**
	 * onStopTasks reads these two to stop a running extraction or combine.
	 */
	public FfmpegController ffmpegExtract;
	public FfmpegController ffmpegCombine;

	/**
	 * Delete, duplicate, reverse and remove shift it so that it keeps pointing at the same file.
	 */
	public int cut_image_position = -1;	// -1: no cut; otherwise, position of the cut.

	/**
	 * Index of the frame the single-frame menu acts on. A long click or a cell's edit button sets
	 * it, and onActivityResult uses it to place a painted frame next to its original.
	 */
	public int long_click_position;

	/**
	 * Enabled in the menu only while a cut is pending.
	 */
	Button paste_before;
	Button paste_after;
	
	/**
	 * Page of the pager that the preview loop shows next; it counts pages, not indexes into
	 * imageFiles.
	 */
	int previewCurrent = 0;
	
	Handler previewHandler;
	Runnable previewRunnable;
	/**
	 * Built once and reattached to the seek bar of each new speed or create-video dialog.
	 */
	public SeekBar.OnSeekBarChangeListener setSpeedListener;
	public SeekBar.OnSeekBarChangeListener setExtractSpeedListener;
	
	/**
	 * Kept so that stopSlideshowPreview and onStopTasks can cancel the build that is running.
	 */
	public TaskCombineFramesToMovie taskCombineFramesToMovie = null;

	/**
	 * Looked up lazily by previewStop and onPreviewClick, since the runnable can reach previewStop
	 * before any click.
	 */
	ImageView preview_play = null;
	boolean isPreviewing = false;
	
	/**
	 * A single listener instance serves both number labels of every pager page.
	 */
	OnClickListener previewSyncListener = 
			new OnClickListener() {

				/**
				 * A tap on a page's number scrolls the grid to that frame: the tag holds the
				 * frame's index as text.
				 */
				@Override
				public void onClick(View v) {
					if (v.getTag() != null) {
						// The tag is a String set by ImagePagerAdapter; joining it with "" makes
						// the value a String before parsing.
						gridview.smoothScrollToPosition(Integer.parseInt("" + v.getTag()));
					}
				}

			};

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Stops the preview loop so no page change is posted while the activity is paused.
		previewHandler.removeCallbacksAndMessages(null);
		// Writes select.txt so that the current selection survives if the process is killed in the
		// background.
		saveSelects();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Closes without calling super, so the slide-right exit animation set on the next line is
		// the one that plays.
		finish();
		overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
	}

	/**
	 * The on-screen back button first closes a visible slideshow preview. Otherwise it calls
	 * super.onBackPressed, which skips this class's onBackPressed override and its animation.
	 */
	public void onBackClick(View button) {
		if (slideshow_preview != null && slideshow_preview.getVisibility() == View.VISIBLE) {
			stopSlideshowPreview(null);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Cancels the running combine task and hides the preview views and hint. It relies on
	 * taskCombineFramesToMovie being set, which holds while the preview is visible, because
	 * runTaskCombine creates the task before it shows those views.
	 */
	public void stopSlideshowPreview(View v) {
		taskCombineFramesToMovie.cancel(true);
		slideshow_preview.setVisibility(View.GONE);
		slideshow_preview_stop.setVisibility(View.GONE);
		slideshow_preview_loading_container.setVisibility(View.GONE);
		findViewById(R.id.slideshow_preview_hint).setVisibility(View.GONE);
		
		removeAdViewTop();
	}

	/**
	 * Starts a video, GIF or preview build from the create-video dialog. updateSpeed runs first so
	 * that Global().framerate_video and animation_len match speedCurrent. A preview only hides the
	 * dialog, so it can be shown again, and hands the preview view to the task. Any other build
	 * dismisses it, which also runs its dismiss listener and nulls the dialog's fields. A null
	 * animation means no animation.
	 */
	public void runTaskCombine(Dialog dialog, boolean preview, SlideShowAnimation animation) {
		updateSpeed();
		
		// 0 means no square, 1 fit, 2 crop. Crop is tested last, so it would win if both were
		// ticked, though the dialog's listeners untick one when the other is clicked.
		int isSquare = 0;
		if(((CheckBox)dialog.findViewById(R.id.checkbox_square_fit)).isChecked()) isSquare = 1;
		if(((CheckBox)dialog.findViewById(R.id.checkbox_square_crop)).isChecked()) isSquare = 2;
		trackEvent("square", "createVideo-square", "createVideo-square" + isSquare, 1L);
		
		// saving title and sub-title (author)
		try {
			Global().video_title = video_title.getText().toString();
			Global().video_subtitle = video_subtitle.getText().toString();
		} catch (Exception e) {
			CrashReporter.logException(e);
		}
		if (Global().video_title != null) {
			// Captured before saveProjectTitle, so the loop can recognise files that sat in the
			// old folder and point them at the same name under the current tempProjectFolder.
			File folder = Global().tempProjectFolder;
			UtilsBellaLia.saveProjectTitle(Global(), Global().video_title);
			// the title renames the project folder: the frames follow it
			for (int i = 0; imageFiles != null && i < imageFiles.size(); i++) {
				if (imageFiles.get(i).getParentFile().equals(folder))
					imageFiles.set(i, new File(Global().tempProjectFolder, imageFiles.get(i).getName()));
			}
		}
		if (Global().video_subtitle != null) {
			UtilsBellaLia.setDirectedBy(this, Global().video_subtitle);
		}

		// A dismissed dialog cannot be shown again and its fields are nulled; a hidden one keeps
		// its views for the preview.
		if (!preview) {
			dialog.dismiss();
		} else {
			dialog.hide();
		}
		// A new task is made for each run; the field lets the stop handlers reach it.
		taskCombineFramesToMovie = new TaskCombineFramesToMovie(this);
		if (animation != null) {
			// Set before execute, so the task can read which mode it runs in.
			Global().usingAnimationInSlideshow = true;
		} else {
			Global().usingAnimationInSlideshow = false;
		}
		if (preview) {					
			slideshow_preview.setVisibility(View.VISIBLE);
			slideshow_preview_stop.setVisibility(View.VISIBLE);
			slideshow_preview_loading_container.setVisibility(View.VISIBLE);
			// The hint shows only for the isBestBit case, and stopSlideshowPreview hides it again
			// in every case.
			if (Global().isBestBit()) {
				findViewById(R.id.slideshow_preview_hint).setVisibility(View.VISIBLE);
			}
			taskCombineFramesToMovie.setPreview(slideshow_preview, dialog);
		}

		// Square mode and animation have to be set before execute starts the task.
		taskCombineFramesToMovie.setSquare(isSquare);
		taskCombineFramesToMovie.setAnimation(animation);
		taskCombineFramesToMovie.execute();
	}
	
	public void onHelpClick(View v) {
		trackEvent("help", "help-selectPictures", null);
		// Opens the help page in ActivityWebView, passing its address in the "url" extra.
		Intent i = new Intent(this, ActivityWebView.class);
		i.putExtra("url", "http://blog.videoapp.example/help-select-pictures");
		startActivity(i);
	}
	
	/**
	 * Wires the views and both adapters, then chooses where the frames come from, using the first
	 * intent extra present in this order: a previous project's URI, social image URLs, local file
	 * paths, otherwise the extract dialog for the "uri" extra. The preview handler and runnable
	 * are created only after that, and onPause uses them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		// so you don't see the bottom control panel
		findViewById(R.id.bottom_controls).setVisibility(View.GONE);
		
		appResources = getResources();

		// Keeps the screen on while extraction and encoding run.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		UtilsBellaLia.applicationInit(this);

		// readVideos returns an empty map when the project has no videos.hashmap.
		videos = readVideos(Global());
		
		// slide show preview
		slideshow_preview = (ImageView)findViewById(R.id.slideshow_preview);
		slideshow_preview_stop = (Button)findViewById(R.id.slideshow_preview_stop);
		slideshow_preview_loading_container = findViewById(R.id.slideshow_preview_loading_container);
		
		// loading things
		loadingContainer = findViewById(R.id.loading_container);
		loadingStop = findViewById(R.id.loading_stop_tasks);
		loadingProgress = (ProgressBar)findViewById(R.id.loading_progress);
		loadingText = (TextView)findViewById(R.id.loading_text);
		
		// The stop button, progress bar and text stay hidden until a task shows them.
		loadingStop.setVisibility(View.GONE);
		loadingProgress.setVisibility(View.GONE);
		loadingText.setVisibility(View.GONE);

		// grid view
		gridview = (GridView) findViewById(R.id.gridview);
		adapterGrid = new ImageGridAdapter(this);
		gridview.setAdapter(adapterGrid);
		gridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Clicks that arrive before the frames are loaded are ignored.
				if (imageSelecteds != null) {
					if(imageSelecteds.get(position)) {	// selected -> not selected
						imageSelecteds.set(position, Global.falseObject);
						numSelected--;
					} else {	// not selected -> selected
						imageSelecteds.set(position, Global.trueObject);
						numSelected++;
					}
					// hide/show warning to select at least one frame
					setSelectAtLeastOneFrameHint();
					// select.txt is rewritten on every toggle. The pager is notified as well,
					// because its page count is numSelected.
					saveSelects();
					adapterGrid.notifyDataSetChanged();
					adapterPager.notifyDataSetChanged();
				}
			}
		});
		gridview.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				// Records the frame for the action menu, which reads long_click_position when a
				// button is picked.
				long_click_position = position;
				showDialogEditSinglePhoto();
				// Returning true consumes the long click, so the item-click handler does not also
				// toggle the selection.
				return true;
			}
		});

		// pager view
		pager = (ViewPager)findViewById(R.id.pager);
        adapterPager = new ImagePagerAdapter(this);
        pager.setAdapter(adapterPager);
		pager.setCurrentItem(0);
        // Replaces the default slide with the cross-fade in PreviewPageTransformer.
        pager.setPageTransformer(true, new PreviewPageTransformer(this));

        select_frame_hint = findViewById(R.id.select_frame_hint);
        preview_window_hint = findViewById(R.id.preview_window_hint);

		ArrayList<String> filepathlist = getIntent().getStringArrayListExtra("social-image");
		ArrayList<String> urlstolist = getIntent().getStringArrayListExtra("social-image-urls");
		ArrayList<String> videourlstolist = getIntent().getStringArrayListExtra("social-video-urls");

		if (Global().isBestBit()) {
			speedCurrent = 75;
		} else {
			speedCurrent = 75;
		}

		// Only the first source found is used; the branches are exclusive.
		Uri previousProjectUri = (Uri)getIntent().getParcelableExtra("previous_project_uri");
		if (previousProjectUri != null) {
			(new TaskExtractFrames(this)).execute(null, previousProjectUri);
		} else if (urlstolist != null) {
			// Hidden while social images download.
			loadingStop.setVisibility(View.GONE);
			(new TaskDownloadSocialImages(this, urlstolist, videourlstolist)).execute();
		} else if (filepathlist !=  null) {
			(new TaskCopyPhotosToProject(this)).execute(filepathlist);
		} else {
			loadingStop.setVisibility(View.VISIBLE);
			showDialogExtractFrames();
		}

		previewHandler = new Handler();
		previewRunnable = new Runnable() {

			@Override
			public void run() {
				// Shows the page previewCurrent, then the next one after the chosen duration of
				// each frame (e.g. "0.5 secs" gives 500 ms). After the last selected frame it goes
				// back to the first page and stops.
				if (numSelected > 0 && previewCurrent >= 0 && previewCurrent < numSelected) {
					pager.setCurrentItem(previewCurrent, true);
					previewCurrent++;
					// The same mapping that updateSpeed uses, called with false as its third
					// argument.
					String s = UtilsBellaLia.mapVideoSpeedProgressToDuration(Global(), speedCurrent, false, Global().secString, Global().secsString);
					previewHandler.postDelayed(previewRunnable, (long) (1000D * UtilsBellaLia.parseFraction(s)));
				} else {
					previewCurrent = 0;
					pager.setCurrentItem(previewCurrent, false);
					previewStop();
				}
			}
			
		};
		
		// Shows the paint-feature announcement once per install.
		popupDialogNewFeaturePaintPhoto();
	}
	
	/**
	 * Shows the action menu for the frame at long_click_position. Every Button or ImageButton in
	 * the layout, at any depth, gets a listener that closes the menu and passes the button to
	 * onActionSingleFrameClick, which picks the action by the button's tag.
	 */
	protected void showDialogEditSinglePhoto() {
		final Dialog dialog = new Dialog(this, R.style.DialogLongClickFrame);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater factory = dialog.getLayoutInflater();
		View menu_layout = factory.inflate(R.layout.dialog_action_single_frame, null);
		dialog.setContentView(menu_layout);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;   // 去掉Dialog的默认阴影
		window.setAttributes(lp);
		lp.alpha = 0.97f;
		dialog.show();

		paste_before = (Button) menu_layout.findViewById(R.id.paste_before);
		paste_after = (Button) menu_layout.findViewById(R.id.paste_after);

		paste_before.setEnabled(false);
		paste_after.setEnabled(false);
		
		// Pasting needs a pending cut, which cut_image_position holds as a frame index.
		if (cut_image_position >= 0) {
			paste_before.setEnabled(true);
			paste_after.setEnabled(true);
		}

		setActionSingleFrameButtonsClickListeners(dialog, (ViewGroup)menu_layout);
		trackEvent("selectPictures", "selectPictures-editphoto", null, 1L);
	}
	
	public void previewStart() {
		// Pending callbacks are cleared first so two preview loops never run at once. run() shows
		// the current page and schedules the next. preview_play must already be set by the caller.
		previewHandler.removeCallbacksAndMessages(null);
		// Playback starts from the page the user is currently on.
		previewCurrent = pager.getCurrentItem();
		previewRunnable.run();
		isPreviewing = true;
		preview_play.setImageResource(R.drawable.pause2);
	}
	
	public void previewStop() {
		// Lazy lookup, because the runnable can stop playback before onPreviewClick has fetched
		// the button.
		if (preview_play == null) {
			preview_play = (ImageView) findViewById(R.id.preview_play);
		}
		previewHandler.removeCallbacksAndMessages(null);
		isPreviewing = false;
		preview_play.setImageResource(R.drawable.play2);
	}
	
	/**
	 * Both hints are visible exactly when nothing is selected.
	 */
	public void setSelectAtLeastOneFrameHint() {
		if (numSelected > 0) {
			select_frame_hint.setVisibility(View.GONE);
			preview_window_hint.setVisibility(View.GONE);
		} else {
			select_frame_hint.setVisibility(View.VISIBLE);
			preview_window_hint.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Toggles between play and pause. With nothing selected it only refreshes the hints and
	 * returns, so the loop never starts on an empty pager.
	 */
	public void onPreviewClick(View view) {
		if (preview_play == null) {
			preview_play = (ImageView) findViewById(R.id.preview_play);
		}
		setSelectAtLeastOneFrameHint();
		if (numSelected == 0) return;
		if (!isPreviewing) {	// preview
			previewStart();
		} else {	// pause
			previewStop();
		}
	}
	
	/**
	 * Returns to the first page and pauses; does nothing when no frame is selected.
	 */
	public void onPreviewResetClick(View view) {
		if (numSelected == 0) return;
		previewCurrent = 0;
		pager.setCurrentItem(previewCurrent, true);
		previewStop();
	}
	
	/**
	 * After a confirmation, reverses the order of the frames. Both lists are reversed together, so
	 * each frame keeps its selection flag.
	 */
	public void onRerverseFramesClick(View v) {
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
		.setTitle(getResources().getString(R.string.reverse_frames_title))
		.setMessage(getResources().getString(R.string.reverse_frames_msg))
		.setPositiveButton(getResources().getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (imageFiles == null || imageSelecteds == null) return;
						
						trackEvent("selectPictures", "selectPictures-reverse", null, 1L);
						
						Collections.reverse(imageFiles);
						Collections.reverse(imageSelecteds);
						// The cut follows its frame into the mirrored index: with 10 frames, a cut
						// at 2 moves to 10 - 1 - 2 = 7.
						if (cut_image_position >= 0) cut_image_position = imageFiles.size() - 1 - cut_image_position;
						saveOrder();
						saveSelects();
						adapterGrid.notifyDataSetChanged();
						adapterPager.notifyDataSetChanged();
					}
				})
		.setNegativeButton(getResources().getString(R.string.cancel), null)
		.show();
	}
	
	public void popupDialogNewFeaturePaintPhoto() {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// The flag is stored before the dialog is shown, so the announcement never returns, even
		// if it is dismissed without a tap.
		boolean hasPopupDialogNewFeaturePaintPhoto = sharedPref.getBoolean("hasPopupDialogNewFeaturePaintPhoto", false);
		if (!hasPopupDialogNewFeaturePaintPhoto) {
			UtilsBellaLia.setPreference(this, "hasPopupDialogNewFeaturePaintPhoto", true);

			final Dialog dialog;
			
			dialog = new Dialog(this, R.style.DialogCreateVideo);
			
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_new_paint_feature);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setCancelable(true);

			Button button_allow = (Button)dialog.findViewById(R.id.new_feature_paint_button);
			
			button_allow.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					trackEvent("selectPictures", "selectPictures-paint", null, 1L);
					
					dialog.dismiss();
					// While the frames are still loading there is no frame to paint yet.
					if (imageFiles == null || imageSelecteds == null) return;
					// Painting needs either the draw-on-photos purchase or Pro; otherwise the
					// upgrade dialog opens.
					if (!Global().hasDrawOnPhotos && !Global().hasPro) {
						popDialogForUpgrade(true);
					} else {
						Intent i = new Intent(ActivityMain.this, ActivityPaint.class);
						// long_click_position keeps its initial 0 until a frame is long-clicked,
						// so from this popup it normally names the first frame.
						i.putExtra("MARK_INTENT_PAINT_PHOTO", imageFiles.get(long_click_position).getAbsolutePath());
						// The result comes back to onActivityResult under the same request code.
						startActivityForResult(i, 3649000);
						overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
					}
				}
			});

			dialog.show();
		}
	}
	
	/**
	 * Runs the menu action whose string resource equals the clicked view's tag, so each button's
	 * tag in the layout must match one of these strings exactly. Each branch acts on
	 * long_click_position and, when the list changes, saves order and selection and refreshes the
	 * adapters.
	 */
	public void onActionSingleFrameClick(View view) {
		String tag = (String) view.getTag();
		if (appResources.getString(R.string.paint_image).equals(tag)) {
			if (imageFiles == null || imageSelecteds == null) return;

			if (!Global().hasDrawOnPhotos && !Global().hasPro) {
				popDialogForUpgrade(true);
			} else {
				File newFile = imageFiles.get(long_click_position);
				Intent i = new Intent(this, ActivityPaint.class);
				i.putExtra("MARK_INTENT_PAINT_PHOTO", newFile.getAbsolutePath());
				trackEvent("selectPictures", "selectPictures-paint", null);
				startActivityForResult(i, 3649000);
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			}
		} else if (appResources.getString(R.string.delete_image).equals(tag)) {
			if (imageFiles == null || imageSelecteds == null) return;
			// The file is removed from disk as well as from the list.
			imageFiles.get(long_click_position).delete();
			imageFiles.remove(long_click_position);
			// A selected frame takes its page out of the preview.
			if (imageSelecteds.remove(long_click_position)) {
				numSelected--;
			}
			saveOrder();
			saveSelects();
			// Keeps the cut on its file. Deleting frame 2 with the cut at 5 moves it to 4.
			// Deleting the cut frame clears it, and deleting a frame after the cut leaves it
			// unchanged.
			if (cut_image_position >= 0) {
				if (long_click_position == cut_image_position) {
					cut_image_position = -1;
				} else if (long_click_position <= cut_image_position) {
					cut_image_position--;
				}
			} 
			adapterGrid.notifyDataSetChanged();
			adapterPager.notifyDataSetChanged();
		} else if (appResources.getString(R.string.duplicate_image).equals(tag)) {
			// Saved before the copy is made, so the selection on disk is current even if
			// duplication fails.
			saveSelects();
			File newFile = UtilsBellaLia.duplicateImageInProject(imageFiles.get(long_click_position), Global().tempProjectFolder);
			if (newFile == null) {
				ToastCustomed.makeText(this, appResources.getString(R.string.duplicate_image_failed),
						Toast.LENGTH_SHORT).show();				
			} else {
				if (imageFiles == null || imageSelecteds == null) return;
				// The copy goes right after its original and starts unselected, so numSelected is
				// unchanged.
				imageFiles.add(long_click_position + 1, newFile);
				imageSelecteds.add(long_click_position + 1, Global.falseObject);
				saveOrder();
				saveSelects();
				adapterGrid.notifyDataSetChanged();
				adapterPager.notifyDataSetChanged();
				// Duplicating frame 2 with the cut at 5 moves the cut to 6. Duplicating the cut
				// frame itself leaves it in place, because the copy lands after it.
				if (cut_image_position >= 0) {
					if (long_click_position == cut_image_position) {
						// do nothing
					} else if (long_click_position <= cut_image_position) {
						cut_image_position++;
					}
				} 
			}
		} else if (appResources.getString(R.string.cut_image).equals(tag)) {
			// Only records the index; the paste buttons are enabled the next time the menu opens.
			cut_image_position = long_click_position;
		} else if (appResources.getString(R.string.paste_before).equals(tag)) {
			// Does nothing when no cut is pending or when pasting onto the cut frame itself.
			if (cut_image_position == -1 || cut_image_position == long_click_position) return;
			// Paste before passes the target index itself, and paste after passes target + 1. Both
			// lists go to UtilsBellaLia.updatePaste together, so the flags move with the files.
			UtilsBellaLia.updatePaste(imageFiles, imageSelecteds, cut_image_position, long_click_position);
			
			saveOrder();
			saveSelects();
			adapterGrid.notifyDataSetChanged();
			adapterPager.notifyDataSetChanged();
			
			cut_image_position = -1;
			
		} else if (appResources.getString(R.string.paste_after).equals(tag)) {
			if (cut_image_position == -1 || cut_image_position == long_click_position) return;
			// An IndexOutOfBoundsException from the move is reported with a toast. The cut is
			// cleared in either case.
			try {
				UtilsBellaLia.updatePaste(imageFiles, imageSelecteds, cut_image_position, long_click_position + 1);			
				saveOrder();
				saveSelects();
				adapterGrid.notifyDataSetChanged();
				adapterPager.notifyDataSetChanged();
			} catch (IndexOutOfBoundsException e) {
				ToastCustomed.makeText(this, appResources.getString(R.string.paste_fail),
						Toast.LENGTH_SHORT).show();
			}
			cut_image_position = -1;
		} else if (appResources.getString(R.string.save_image_to_gallery).equals(tag)) {
			UtilsBellaLia.saveImageToGallery(this, imageFiles.get(long_click_position));
		} else if (appResources.getString(R.string.fade_out).equals(tag)) {
			// A transition is stored in the file name as ^tag^ just before .jpg. Any existing
			// ^...^ part is cut out first, so img5^A^.jpg becomes img5.jpg, then img5^B^.jpg with
			// the new tag B.
			String oldName = imageFiles.get(long_click_position).getName();
			String newName;
			if (oldName.contains("^"))	// already has a transition
				newName = oldName.substring(0, oldName.indexOf("^")) + oldName.substring(oldName.lastIndexOf("^") + 1);
			else 
				newName = oldName;
			newName = newName.replace(".jpg", "^" + tag + "^" + ".jpg");
			File newFile = new File(imageFiles.get(long_click_position).getParentFile(), newName);
			// The list is updated only if the rename on disk succeeds.
			if (imageFiles.get(long_click_position).renameTo(newFile)) {
				imageFiles.set(long_click_position, newFile);
				saveOrder();
				saveSelects();
				adapterGrid.notifyDataSetChanged();
			}
			
			// The rename may change how many selected frames have transitions, so the cached count
			// is marked stale.
			numTransition = -1;
			
			ToastCustomed.makeText(this, appResources.getString(R.string.use_frame_transition_warning),
					Toast.LENGTH_LONG).show();

			// A frame with a transition needs at least the transition's minimum speed progress, so
			// a slower setting is raised to it.
			if (speedCurrent < UtilsBellaLia.getFrameTransitionMinProgress()) {
				speedCurrent = UtilsBellaLia.getFrameTransitionMinProgress();
			}

		} else if (appResources.getString(R.string.clear_transition).equals(tag)) {
			String oldName = imageFiles.get(long_click_position).getName();
			// Strips the ^...^ part, turning img5^A^.jpg back into img5.jpg; names without "^" are
			// left alone.
			if (oldName.contains("^")) {	// old has a transition
				String newName = oldName.substring(0, oldName.indexOf("^")) + oldName.substring(oldName.lastIndexOf("^") + 1);
				File newFile = new File(imageFiles.get(long_click_position).getParentFile(), newName);
				if (imageFiles.get(long_click_position).renameTo(newFile)) {
					imageFiles.set(long_click_position, newFile);
					saveOrder();
					saveSelects();
					adapterGrid.notifyDataSetChanged();
				}
				numTransition = -1;
			}
		} else if (appResources.getString(R.string.rotate_left).equals(tag)) {
			// The frame is decoded scaled by scaleImageToBitmap, rotated by -90, and saved as a
			// new file in the project folder. The old file is deleted only after the save
			// succeeds, then replaced in the list at the same index, so the selection flag stays
			// with it.
			Bitmap tobitmap = UtilsBellaLia.scaleImageToBitmap(imageFiles.get(long_click_position), 1800000);
			if (tobitmap == null) {
				ToastCustomed.makeText(this, appResources.getString(R.string.rotate_failed),
						Toast.LENGTH_SHORT).show();
				return;
			}
			Bitmap bitmap = UtilsBellaLia.rotateBitmap(tobitmap, -90);
			if (bitmap == null) {
				ToastCustomed.makeText(this, appResources.getString(R.string.rotate_failed),
						Toast.LENGTH_SHORT).show();
				return;
			}
			File newFile = new File(Global().tempProjectFolder, 
					imageFiles.get(long_click_position).getName().replace(".jpg", "-left.jpg"));
			try {
				UtilsBellaLia.saveBitmapToFile(bitmap, newFile);
				if (!tobitmap.isRecycled()) {
					tobitmap.recycle();
				}
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
				
				imageFiles.get(long_click_position).delete();
				imageFiles.set(long_click_position, newFile);
				saveOrder();
				saveSelects();
				adapterGrid.notifyDataSetChanged();
				adapterPager.notifyDataSetChanged();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}  else if (appResources.getString(R.string.rotate_right).equals(tag)) {
			// Same steps as the branch above, with a +90 rotation.
			Bitmap tobitmap = UtilsBellaLia.scaleImageToBitmap(imageFiles.get(long_click_position), 1800000);
			if (tobitmap == null) {
				ToastCustomed.makeText(this, appResources.getString(R.string.rotate_failed),
						Toast.LENGTH_SHORT).show();
				return;
			}
			Bitmap bitmap = UtilsBellaLia.rotateBitmap(tobitmap, 90);
			if (bitmap == null) {
				ToastCustomed.makeText(this, appResources.getString(R.string.rotate_failed),
						Toast.LENGTH_SHORT).show();
				return;
			}
			File newFile = new File(Global().tempProjectFolder, 
					imageFiles.get(long_click_position).getName().replace(".jpg", "-left.jpg"));
			try {
				UtilsBellaLia.saveBitmapToFile(bitmap, newFile);
				if (!tobitmap.isRecycled()) {
					tobitmap.recycle();
				}
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
				
				imageFiles.get(long_click_position).delete();
				imageFiles.set(long_click_position, newFile);
				saveOrder();
				saveSelects();
				adapterGrid.notifyDataSetChanged();
				adapterPager.notifyDataSetChanged();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * Walks the view tree recursively. Each Button or ImageButton closes the dialog before the
	 * action runs, and any ViewGroup, including one that is also a button, is searched further.
	 */
	public void setActionSingleFrameButtonsClickListeners(final Dialog dialog, ViewGroup viewgroup) {
		for (int i = 0; i < viewgroup.getChildCount(); i++) {
			View child = viewgroup.getChildAt(i);
			if (child instanceof Button || child instanceof ImageButton) {
				child.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						onActionSingleFrameClick(v);
					}
				});
			}
			if (child instanceof ViewGroup) {
				setActionSingleFrameButtonsClickListeners(dialog, (ViewGroup)child);
			}
		}
	}
	
	/**
	 * The tapped button's tag gives the interval: 0 selects none, 1 all, 2 every other frame and 3
	 * every third frame, always starting at the first. All flags are cleared first. For example,
	 * interval 3 over 7 frames selects indexes 0, 3 and 6, and numSelected ends at 3.
	 */
	public void onSelectFramesIntervalClick(View v) {
			if (imageSelecteds != null) {
				int interval = Integer.parseInt((String)v.getTag());
				
				numSelected = 0;
				
				for (int i = 0; i < imageSelecteds.size(); i++) {
					imageSelecteds.set(i, Global.falseObject);
				}
				
				numSelected = 0;
				
				if (interval == 0) {
					// none
					for (int i = 0; i < imageSelecteds.size(); i++) {
						imageSelecteds.set(i, Global.falseObject);
					}
					numSelected = 0;
				} else if (interval == 1) {
					// all
					for (int i = 0; i < imageSelecteds.size(); i++) {
						imageSelecteds.set(i, Global.trueObject);
					}
					numSelected = imageSelecteds.size();
				} else if (interval == 2) {
					// interval-2
					for (int i = 0; i < imageSelecteds.size(); i += 2) {
						imageSelecteds.set(i, Global.trueObject);
						numSelected++;
					}
				} else if (interval == 3) {
					// interval-3
					for (int i = 0; i < imageSelecteds.size(); i += 3) {
						imageSelecteds.set(i, Global.trueObject);
						numSelected++;
					}
				}
				setSelectAtLeastOneFrameHint();
				adapterGrid.notifyDataSetChanged();
				adapterPager.notifyDataSetChanged();
			}
	}
	
	/**
	 * Like setActionSingleFrameButtonsClickListeners, but only plain Buttons get the listener,
	 * which routes to onSelectFramesIntervalClick.
	 */
	public void setSelectFramesButtonsClickListeners(final Dialog dialog, ViewGroup viewgroup) {
		for (int i = 0; i < viewgroup.getChildCount(); i++) {
			View child = viewgroup.getChildAt(i);
			if (child instanceof Button) {
				child.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						onSelectFramesIntervalClick(v);
					}
				});
			}
			if (child instanceof ViewGroup) {
				setSelectFramesButtonsClickListeners(dialog, (ViewGroup)child);
			}
		}
	}
	
	/**
	 * Shows the interval choices; the listeners are attached after show.
	 */
	public void showDialogSelectFrames(View v) {
		final Dialog dialog;
		LayoutInflater inflater;
		
		dialog = new Dialog(this);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		inflater = dialog.getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_select_frames, null);
		dialog.setContentView(layout);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
				
		dialog.show();
		
		setSelectFramesButtonsClickListeners(dialog, (ViewGroup)layout);
	}
	
	/**
	 * Offers two ways to add frames, each of which closes this dialog and then runs its own gated
	 * flow.
	 */
	public void showDialogAddPhotos(View v) {
		final Dialog dialog;
		LayoutInflater inflater;
		
		dialog = new Dialog(this);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		inflater = dialog.getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_add_photos, null);
		dialog.setContentView(layout);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		
		dialog.show();
		
		final Button button_add_local_photos = (Button)layout.findViewById(R.id.add_local_photos);
		button_add_local_photos.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				addMorePhotos(null);				
			}
		});
		final Button button_add_timelapse_photos = (Button)layout.findViewById(R.id.add_timelapse_photos);
		button_add_timelapse_photos.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				addMorePhotosTimeLapse(null);				
			}
		});
	}

	public void addMorePhotosTimeLapse(View v) {
		// Allowed with Pro or when getUseAddingForFree allows it; otherwise the upgrade dialog
		// opens and the refusal is tracked.
		if (!Global().hasPro && !UtilsBellaLia.getUseAddingForFree(this)) {
			popDialogForUpgrade();
			trackEvent("selectPictures", "selectPictures-addMore", "selectPictures-addMorePhotosTimeLapse-NO");
		} else {
			Intent i = new Intent(this, ActivityTimeLapse.class);
			i.putExtra("MARK_INTENT_ADD_PHOTOS", "MARK_INTENT_ADD_PHOTOS");
			// When frames exist, the last frame's File and the frame count are sent as extras.
			if (imageFiles != null && imageFiles.size() > 0) {
				i.putExtra("last_frame", imageFiles.get(imageFiles.size() - 1));
				i.putExtra("frames_length", imageFiles.size());
			}
			trackEvent("selectPictures", "selectPictures-addMore", "selectPictures-addMorePhotosTimeLapse-YES");
			// The new frames come back to onActivityResult under the same request code.
			startActivityForResult(i, 3649885);
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		}
	}

	public void addMorePhotos(View v) {
		if (!Global().hasPro && !UtilsBellaLia.getUseAddingForFree(this)) {
			popDialogForUpgrade();
			trackEvent("selectPictures", "selectPictures-addMore", "selectPictures-addMorePhotos-NO");
		} else {
			Intent i = new Intent(this, ActivitySelectPhotos.class);
			i.putExtra("MARK_INTENT_ADD_PHOTOS", "MARK_INTENT_ADD_PHOTOS");
			
			trackEvent("selectPictures", "selectPictures-addMore", "selectPictures-addMorePhotos-YES");
			// The chosen paths come back as the "social-image" list under this request code.
			startActivityForResult(i, 3649887);
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		}
	}
	
	/**
	 * Handles three kinds of result. Photos added from the picker (3649887 or 3649886) are copied
	 * into the project by TaskCopyPhotosToProject. Time-lapse frames (3649885) are appended to the
	 * lists as given. A painted frame (3649000) is placed next to long_click_position. super is
	 * called last in every case.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		if ((requestCode == 3649887 || requestCode == 3649886) && resultCode == RESULT_OK) {
			ArrayList<String> addedimages = data.getStringArrayListExtra("social-image");
			Log.i(TAG, "addedimages result");
			if (addedimages != null) {
				Log.i(TAG, "addedimages size: " + addedimages.size());
			}
			(new TaskCopyPhotosToProject(this, true)).execute(addedimages);
		}
		
		if (requestCode == 3649885 && resultCode == RESULT_OK) {
			ArrayList<String> addedimages = data.getStringArrayListExtra("social-image");
			Log.i(TAG, "addedimages result");
			if (addedimages != null && addedimages.size() > 0) {
				Log.i(TAG, "addedimages size: " + addedimages.size());
				// If the list is not loaded yet, it is rebuilt from order.txt, and an empty list
				// is used when that fails too.
				if (imageFiles == null) {
					readOrder();
					if (imageFiles == null) {
						imageFiles = new ArrayList<File>();
					}
				}
				if (imageSelecteds == null) {
					imageSelecteds = new ArrayList<Boolean>();
				}
				for (String filepath : addedimages) {
					File newFile = new File(filepath);
					// New frames go to the end unselected, so numSelected and the pager's page
					// count stay the same.
					imageFiles.add(newFile);
					imageSelecteds.add(Global.falseObject);
				}
				saveOrder();
				saveSelects();
				adapterGrid.notifyDataSetChanged();
				adapterPager.notifyDataSetChanged();
			}
		}
		
		if (requestCode == 3649000 && resultCode == RESULT_OK) {
			String paintedFile = data.getStringExtra("MARK_INTENT_PAINT_PHOTO");
			Log.i(TAG, "paintedFilePath: " + paintedFile);
			if (paintedFile != null) {
				if (imageFiles == null) {
					readOrder();
					if (imageFiles == null) {
						imageFiles = new ArrayList<File>();
					}
				}
				if (imageSelecteds == null) {
					imageSelecteds = new ArrayList<Boolean>();
				}

				// Without overwrite, the painted copy goes in right after the original,
				// unselected. With overwrite it takes the original's place: it is inserted at +1
				// with the original's flag, then the original is deleted from disk and removed
				// from both lists, which moves the copy down to the original's index.
				boolean overwrite = data.getBooleanExtra("MARK_INTENT_PAINT_PHOTO_OVERWRITE", false);
				if (!overwrite) {
					imageFiles.add(long_click_position + 1, new File(paintedFile));
					imageSelecteds.add(long_click_position + 1, Global.falseObject);
					saveOrder();
					saveSelects();
				} else {
					imageFiles.add(long_click_position + 1, new File(paintedFile));
					imageSelecteds.add(long_click_position + 1, imageSelecteds.get(long_click_position));
					imageFiles.get(long_click_position).delete();
					imageFiles.remove(long_click_position);
					imageSelecteds.remove(long_click_position);
					saveOrder();
					saveSelects();
				}
				
				adapterGrid.notifyDataSetChanged();
				adapterPager.notifyDataSetChanged();
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Asks for the extraction size and rate, then runs TaskExtractFrames on the "uri" intent
	 * extra. The dialog ignores outside touches, so only the back key or the start button closes
	 * it.
	 */
	public void showDialogExtractFrames() {
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(R.string.extract_dialog_title);
		dialog.setContentView(R.layout.dialog_extract_frames);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);

		spinner_size = (Spinner) dialog.findViewById(R.id.size);
		// Without Pro, picking a non-360p size returns the spinner to its first item.
		spinner_size.setOnItemSelectedListener(new SpinnerSizeExtractOnItemSelectedListener(this));

		Button button_startExtraction = (Button) dialog.findViewById(R.id.button_startExtraction);
		button_startExtraction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = (Uri)getIntent().getParcelableExtra("uri");
				dialog.dismiss();
				(new TaskExtractFrames(ActivityMain.this)).execute(new Uri[] {
					uri
				});
			}
		});
		
		// The loading views stay hidden while the dialog waits for a choice.
		loadingContainer.setVisibility(View.GONE);
		loadingStop.setVisibility(View.GONE);
		
		setExtractSpeed = (SeekBar)dialog.findViewById(R.id.extract_speed);
		set_extract_speed_text = (TextView)dialog.findViewById(R.id.set_extract_speed_text);
		// The listener is created once and reused if the dialog opens again.
		if (setExtractSpeedListener == null) {
			setExtractSpeedListener = new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// When the drag ends, the label switches to the "one frame out of N" form
					// computed from the progress.
					set_extract_speed_text.setText(appResources.getString(R.string.select_one_frame_out_of) +
							UtilsBellaLia.mapExtractSpeedProgressToCount(seekBar.getProgress(), Global().frameExtractStart));
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// The chosen rate is what TaskExtractFrames extracts at; while dragging, the
					// label shows it after the hint.
					Global().framerate_extract = UtilsBellaLia.mapExtractSpeedProgressToFramerate(progress, Global().secString, Global().secsString);
					set_extract_speed_text.setText(appResources.getString(R.string.extract_speed_hint) + " " + Global().framerate_extract);
				}
			};
		}
		// The listener is attached before setProgress, so moving the bar to 20 fills the label
		// and the extract rate.
		setExtractSpeed.setOnSeekBarChangeListener(setExtractSpeedListener);
		setExtractSpeed.setProgress(20);
		
		dialog.show();
	}

	/**
	 * Counts the selected frames whose name gives a non-empty transition tag, but only while
	 * numTransition is -1; otherwise the cached value is kept. Code that renames frames sets it to
	 * -1 so that the next call recounts.
	 */
	public void calculateNumTransition() {
		if (imageFiles != null && imageSelecteds != null && numTransition == -1) {
			numTransition = 0;
			for (int i = 0; i < imageFiles.size(); i++) {
				if (imageSelecteds.get(i) && !UtilsBellaLia.getFrameTransitionTag(imageFiles.get(i).getName()).isEmpty()) {
					numTransition++;
				}
			}
		}
	}

	/**
	 * Turns speedCurrent into a per-frame duration text, then into Global().framerate_video and
	 * animation_len. It then shows the estimated video length and the duration label in whichever
	 * dialog views are open.
	 */
	public void updateSpeed() {
		String timeper = UtilsBellaLia.mapVideoSpeedProgressToDuration(Global(), speedCurrent, true,
				Global().secString, Global().secsString);
		Global().framerate_video = UtilsBellaLia.mapDurationToFrameRate(timeper, Global().secString, Global().secsString);

		int frameDuration = UtilsBellaLia.mapFrameRateToDuration(Global().framerate_video);
		// animation_len is the per-frame duration from mapFrameRateToDuration plus 2.
		Global().animation_len = frameDuration + 2;

		// One second is counted with no title and three with one, since the title adds 2.
		int titlestatic = 1;	// video-title takes some seconds
		if (video_title != null && video_title.getText().toString() != null
				&& !video_title.getText().toString().isEmpty()) {
			titlestatic += 2;
		}

		// video slideshow length
		calculateNumTransition();

		int slideshow_length = 0;
		String duration = appResources.getString(R.string.video_length_hint) + " ";
		
		// This branch is taken only when framerate_video is not written as a "1/..." fraction.
		// When isBestBit() is true, updateSpeed shows or hides the slideshow buttons of
		// dialogCreateVideo, once that dialog has been made.
		if (Global().isBestBit() && !Global().framerate_video.contains("1/")) {
			// The estimate is selected frames divided by the parsed rate, plus 2 seconds per
			// transition, plus the title seconds. For 12 frames at a rate that parses to 2, with
			// one transition and a title, that is 6 + 2 + 3 = 11.
			slideshow_length = (int) (numSelected / (UtilsBellaLia.parseFraction(Global().framerate_video)) + numTransition * 2 + titlestatic);
			duration = "    Non-animated video is about " + slideshow_length + " " + Global().secsString
					+ " plus embeded videos."; slideshow_length = titlestatic + numSelected * (Global().animation_len - 1);
			duration += "\nWith any animation, minimum picture duration is 1 second, so video is about " + slideshow_length + " "
					+ Global().secsString;
			if (dialogCreateVideo != null) dialogCreateVideo.findViewById(R.id.slideshow_buttons).setVisibility(View.GONE);
		} else {
			// The same formula as above; here the length is added to the video_length_hint prefix.
			slideshow_length = (int) (numSelected / (UtilsBellaLia.parseFraction(Global().framerate_video)) + numTransition * 2 + titlestatic);
			duration += slideshow_length + " " + Global().secsString;
			if (Global().isBestBit() && dialogCreateVideo != null) {
				dialogCreateVideo.findViewById(R.id.slideshow_buttons).setVisibility(View.VISIBLE);
			}
		}

		if (Global().isBestBit()) {
			duration += " plus embeded videos.";
		}
		
		// Null when no dialog with these labels is open.
		if (create_video_duration != null) {
			create_video_duration.setText(duration);
		}
		if (set_video_speed_text != null) {
			set_video_speed_text.setText(appResources.getString(R.string.duration_of_each_frame) + "\n" + timeper);
		}
	}

	/**
	 * Attaches the shared listener to the current dialog's seek bar, then moves the bar to
	 * speedCurrent. Because the listener is attached first, that move fires onProgressChanged when
	 * the value differs, so updateSpeed fills the labels.
	 */
	public void setSpeedListener() {
		if (setVideoSpeed != null) {
			if (setSpeedListener == null) {
				setSpeedListener = new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						// While any selected frame has a transition, the speed stays at least at
						// the transition minimum, even if the bar shows less.
						calculateNumTransition();
						if (numTransition > 0 && progress < UtilsBellaLia.getFrameTransitionMinProgress()) {
							progress = UtilsBellaLia.getFrameTransitionMinProgress();
						}
						// The adjusted value, not the bar's own position, becomes speedCurrent.
						speedCurrent = progress;
						updateSpeed();
					}
				};
			}
			setVideoSpeed.setOnSeekBarChangeListener(setSpeedListener);
			setVideoSpeed.setProgress(speedCurrent);
		}
	}
	
	/**
	 * A small dialog with only the speed bar and the duration estimate; the button simply closes
	 * it.
	 */
	public void onSpeedClick(View v) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_set_speed);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Saves the selection when the dialog closes, whichever way it is closed.
				saveSelects();
				// Drops this dialog's views, so that later calls treat the dialog as closed.
				setVideoSpeed = null;
				set_video_speed_text = null;
				create_video_duration = null;
			}
		});

		// These fields are shared with showDialogCreateVideo, so only one of the two dialogs
		// should be open at a time.
		set_video_speed_text = (TextView)dialog.findViewById(R.id.set_speed_text);
		create_video_duration = 
				(TextView)dialog.findViewById(R.id.create_video_duration);
		setVideoSpeed = (SeekBar)dialog.findViewById(R.id.set_speed);
		setSpeedListener();
		
		Button button_set_speed = (Button) dialog.findViewById(R.id.button_set_speed);
		button_set_speed.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}
	
	/**
	 * Builds the create-video dialog and stores it in dialogCreateVideo before wiring it, so that
	 * updateSpeed, run near the end, can reach its slideshow buttons. Five buttons start a build
	 * through runTaskCombine: animated, without animation, with small animation, a preview, and a
	 * GIF. The caller stores the returned dialog as well.
	 */
	public Dialog showDialogCreateVideo() {
		final Dialog dialog;
		
		dialog = new Dialog(this, R.style.DialogCreateVideo);
		dialogCreateVideo = dialog;
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_create_video);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Saves the selection when the dialog closes, however it is closed.
				saveSelects();
				// Drops every view of this dialog, so that later calls treat it as closed.
				setVideoSpeed = null;
				video_title = null;
				video_subtitle = null;
				set_video_speed_text = null;
				create_video_duration = null;
				create_slideshow_duration = null;
			}
		});

		dialog.findViewById(R.id.font_hint).setVisibility(View.GONE);
		
		Button button_better_quality = (Button) dialog.findViewById(R.id.button_better_quality);
		// The better-quality button, which opens the upgrade dialog, is shown only without Pro in
		// stop-motion mode.
		if (!Global().hasPro && Global().isStopmotion()) {
			button_better_quality.setVisibility(View.VISIBLE);
			button_better_quality.setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							popDialogForUpgrade();
							trackEvent("better-quality-button", "better-quality-button-click", null, 1L);
						}
					});
		} else {
			button_better_quality.setVisibility(View.GONE);
		}
		
		set_video_speed_text = (TextView)dialog.findViewById(R.id.set_speed_text);
		setVideoSpeed = (SeekBar)dialog.findViewById(R.id.set_speed);
		setSpeedListener();
		
		create_video_title = 
				(TextView)dialog.findViewById(R.id.create_video_title);
		create_video_title.setVisibility(View.GONE);
		
		// Hidden by default; updateSpeed shows these buttons when isBestBit() is true and the
		// frame rate is written as a fraction.
		dialog.findViewById(R.id.slideshow_buttons).setVisibility(View.GONE);

		spinner_size_video = (Spinner) dialog.findViewById(R.id.size_video);
		spinner_size_video.setOnItemSelectedListener(new SpinnerSizeVideoOnItemSelectedListener(this));

		video_title = (EditText) dialog.findViewById(R.id.video_title);
		video_subtitle = (EditText) dialog.findViewById(R.id.video_subtitle);
		
		// The subtitle is shown only once a title exists, and the TextWatcher below keeps that
		// rule while the user types.
		video_subtitle.setVisibility(View.GONE);
		String projectTitle = UtilsBellaLia.getProjectTitle(Global());
		if (projectTitle != null) {
			video_title.setText(projectTitle);
			video_subtitle.setVisibility(View.VISIBLE);
		}
		
		String directedBy = UtilsBellaLia.getDirectedBy(this);
		if (directedBy != null) {
			video_subtitle.setText(directedBy);
		}
		
		final CheckBox square_crop = (CheckBox)dialog.findViewById(R.id.checkbox_square_crop);
		final CheckBox square_fit = (CheckBox)dialog.findViewById(R.id.checkbox_square_fit);
		// The two square options are exclusive: ticking one unticks the other.
		square_fit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				square_crop.setChecked(false);
			}
			
		});
		square_crop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				square_fit.setChecked(false);
			}
			
		});
		
		video_title.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s == null || s.length() == 0) {
					video_subtitle.setVisibility(View.GONE);
				} else {
					video_subtitle.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		create_video_duration =
				(TextView)dialog.findViewById(R.id.create_video_duration);
		create_slideshow_duration =
				(TextView)dialog.findViewById(R.id.create_slideshow_duration);

		dialog.findViewById(R.id.create_video_container).setVisibility(View.VISIBLE);
		dialog.findViewById(R.id.create_slideshow_container).setVisibility(View.VISIBLE);
		
		 ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
         // Each spinner row has "Name" and "Image" keys. The loop runs over fontTexts and reads
         // fontImages at the same index, so the two arrays must be the same length.
         for(int i = 0; i < FontSpinnerAdapter.fontTexts.length; i++) {
                 HashMap<String,Object> images = new HashMap<String, Object>();
                 images.put("Name", FontSpinnerAdapter.fontTexts[i]);
                 images.put("Image", FontSpinnerAdapter.fontImages[i]);
                 list.add(images);
         }
		Spinner spinnerImageText = (Spinner)dialog.findViewById(R.id.spinnerFonts);
        FontSpinnerAdapter adapterSpinner = new FontSpinnerAdapter(this, list, 
        		R.layout.spinner_fonts, 
                FontSpinnerAdapter.fontTexts, FontSpinnerAdapter.fontImages);
        spinnerImageText.setAdapter(adapterSpinner);
        spinnerImageText.setOnItemSelectedListener(new SpinnerFontOnItemSelectedListener(this));
        
        // Run after the labels are found, so the estimate shows at once.
        updateSpeed();
        
        // Cleared each time the dialog opens; only the GIF button sets it.
        Global().toMakeGif = false;
		
		Button button_startCreateVideo = (Button) dialog.findViewById(R.id.button_startCreateVideo);
		button_startCreateVideo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				trackEvent("createVideo", "createVideo-generateVideo", null);
				// Hidden first; runTaskCombine then dismisses it, because these builds are not
				// previews.
				dialog.hide();
				runTaskCombine(dialog, false, SlideShowAnimation.KENNARIBURNS_NORMAL);
			}
		});
		
		Button button_startCreateNoAnimationVideo = (Button) dialog.findViewById(R.id.button_startCreateNoAnimationPreview);
		button_startCreateNoAnimationVideo.setVisibility(View.VISIBLE);
		button_startCreateNoAnimationVideo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				trackEvent("createVideo", "createVideo-generateNoAnimation", null);
				dialog.hide();
				runTaskCombine(dialog, false, null);				
			}
		});
		
		Button button_startCreateLowAnimationVideo = (Button) dialog.findViewById(R.id.button_startCreateGIF);
		button_startCreateLowAnimationVideo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				trackEvent("createVideo", "createVideo-generateLowAnimation", null);
				dialog.hide();
				runTaskCombine(dialog, false, SlideShowAnimation.KENNARIBURNS_SMALL);				
			}
		});

		Button button_startCreatePreview = (Button) dialog.findViewById(R.id.button_startCreatePreview);
		button_startCreatePreview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Not hidden here, because runTaskCombine hides the dialog itself when preview is
				// true.
				runTaskCombine(dialog, true, null);
				trackEvent("selectPictures", "selectPictures-noanimation-Preview", "selectPictures-noanimation-Preview-numberOfPictures", numSelected);
			}
		});

		Button button_startCreateGifImage = (Button) dialog.findViewById(R.id.button_startCreateGifImage);
		button_startCreateGifImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The build makes temp.gif and ends in ActivityShareGif. The flag is cleared again
				// when the dialog next opens.
				Global().toMakeGif = true;
				runTaskCombine(dialog, false, null);
				trackEvent("selectPictures", "selectPictures-createGIF", "selectPictures-createGIF-numberOfPictures", numSelected);
			}
		});

		dialog.show();
		
		return dialog;
	}

	/**
	 * Offers two removals: the positive button deletes the unselected frames, the neutral one the
	 * selected frames. Both remove files from disk as well as from the lists.
	 */
	public void onRemoveFramesClick(View view) {
		if (imageFiles == null || imageSelecteds == null) return;
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(getResources().getString(R.string.remove_frames_title))
				.setMessage(getResources().getString(R.string.remove_frames_msg))
				.setPositiveButton(getResources().getString(R.string.remove_unselected),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								int n = 0;
								// the cut is kept on its frame, or dropped with it
								File cut = cut_image_position >= 0 ? imageFiles.get(cut_image_position) : null;
								
								// walk backwards so removals don't shift the remaining indexes
								for (int i = imageFiles.size() - 1; i >= 0; --i) {
									if (!imageSelecteds.get(i)) {
										n++;
										imageFiles.get(i).delete();
										imageFiles.remove(i);
										imageSelecteds.remove(i);
									}
								}
								
								ToastCustomed.makeText(ActivityMain.this, String.format(
										getResources().getString(R.string.remove_unselected_msg_after_delete),
										n), Toast.LENGTH_SHORT).show();
								
								// indexOf gives the cut frame's new index, or -1 when it was
								// removed or no cut was pending.
								cut_image_position = imageFiles.indexOf(cut);
								saveOrder();
								saveSelects();
								// texts.hashmap is rewritten only when texts has been loaded.
								saveText();
								// Every frame left after this loop was selected, so the count
								// equals the list size. It is set before the pager is notified,
								// which reads it as its page count.
								numSelected = imageSelecteds.size();
								adapterGrid.notifyDataSetChanged();
								adapterPager.notifyDataSetChanged();
								setSelectAtLeastOneFrameHint();
								// With no frames left, the project folder is deleted and the screen closed.
								if (imageFiles.size() == 0) {
									UtilsBellaLia.deleteDirectory(Global().tempProjectFolder);
									onBackPressed();
								}
							}
						})
				.setNeutralButton(getResources().getString(R.string.remove_selected),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								int n = 0;
								// the cut is kept on its frame, or dropped with it
								File cut = cut_image_position >= 0 ? imageFiles.get(cut_image_position) : null;
								
								// walk backwards so removals don't shift the remaining indexes
								for (int i = imageFiles.size() - 1; i >= 0; --i) {
									if (imageSelecteds.get(i)) {
										n++;
										imageFiles.get(i).delete();
										imageFiles.remove(i);
										imageSelecteds.remove(i);
									}
								}
								
								ToastCustomed.makeText(ActivityMain.this, String.format(
										getResources().getString(R.string.remove_selected_msg_after_delete),
										n), Toast.LENGTH_SHORT).show();
								
								cut_image_position = imageFiles.indexOf(cut);
								saveOrder();
								saveSelects();
								saveText();
								// Only unselected frames remain after this loop, so the count is
								// 0. It is set before the pager is notified, which reads it as its
								// page count.
								numSelected = 0;
								adapterGrid.notifyDataSetChanged();
								adapterPager.notifyDataSetChanged();
								setSelectAtLeastOneFrameHint();
								// As with the other button, an empty project is deleted and the
								// screen closed.
								if (imageFiles.size() == 0) {
									UtilsBellaLia.deleteDirectory(Global().tempProjectFolder);
									onBackPressed();
								}
							}
						}).show();
	}
	
	/**
	 * Opens the create-video dialog only if at least one frame is selected, deciding by a scan of
	 * imageSelecteds rather than by numSelected; otherwise a warning toast appears.
	 */
	public void onCreateVideoClick(View v) {
		if (imageSelecteds != null) {
			boolean hasSelects = false;
			for(Boolean selected : imageSelecteds) {
				if (selected) {
					hasSelects = true;
					break;
				}
			}
			if (hasSelects) {
				dialogCreateVideo = showDialogCreateVideo();
			} else {
				ToastCustomed.makeText(ActivityMain.this, appResources.getString(R.string.create_video_warning),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Stops an extraction when ffmpegExtract is set; otherwise it cancels the combine task and
	 * stops ffmpegCombine. The loading overlay is hidden in every case.
	 */
	public void onStopTasks(View v) {
		if (ffmpegExtract != null && ffmpegExtract.c != null) {
			ffmpegExtract.c.destroy();
		} else if (taskCombineFramesToMovie != null) {
			taskCombineFramesToMovie.cancel(true);
			if (ffmpegCombine != null && ffmpegCombine.c != null) {
				ffmpegCombine.c.destroy();
			}
		}
		loadingContainer.setVisibility(View.GONE);
	}
	
	public void selectAllAndSave() {
		if (imageFiles != null) {
			for (int i  = 0; i < imageSelecteds.size(); i++) {
				imageSelecteds.set(i, Global.trueObject);
			}
			// Every frame is now selected, so the count equals the list size.
			numSelected = imageFiles.size();
			saveSelects();
			adapterGrid.notifyDataSetChanged();
			adapterPager.notifyDataSetChanged();
			setSelectAtLeastOneFrameHint();
		}
	}
	
	/**
	 * Writes the names of the selected frames, one per line, to select.txt, replacing the old
	 * file. It returns without writing when the list is not loaded or the project folder is
	 * missing. Flags past the end of imageSelecteds count as unselected.
	 */
	public void saveSelects() {
		if (imageFiles == null) return;
		Log.i(TAG, "save selects");
		try {
			if (Global().tempProjectFolder == null || !Global().tempProjectFolder.exists()) return;
			File select = new File(Global().tempProjectFolder, "select.txt");
			PrintWriter writer = new PrintWriter(select);
			for (int i = 0; i < imageFiles.size(); i++) {
				if (imageSelecteds != null 
						&& imageSelecteds.size() > i
						&& imageSelecteds.get(i)) {
					writer.println(imageFiles.get(i).getName());
				}
			}
			writer.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes every frame's bare name to order.txt in list order; readOrder later resolves the
	 * names against tempProjectFolder.
	 */
	public void saveOrder() {
		try {
			File select = new File(Global().tempProjectFolder, "order.txt");
			PrintWriter writer = new PrintWriter(select);
			for (int i = 0; i < imageFiles.size(); i++) {
				writer.println(imageFiles.get(i).getName());
				Log.i(TAG, "saveOrder " + i + ": " + imageFiles.get(i).getName());
			}
			writer.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds imageFiles from order.txt, each name resolved inside the current project folder,
	 * then refreshes the views. If the file is missing, imageFiles keeps its old value.
	 * imageSelecteds is left as it is.
	 */
	public void readOrder() {
		try {
			File select = new File(Global().tempProjectFolder, "order.txt");
			Scanner scanner = new Scanner(select);
			
			ArrayList<File> nfiles = new ArrayList<File>();
			
			while(scanner.hasNextLine()) {
				String fileName = scanner.nextLine();
				File newFile = new File(Global().tempProjectFolder, fileName);
				nfiles.add(newFile);
			}
	        scanner.close();
	        
	        imageFiles = nfiles;
			adapterGrid.notifyDataSetChanged();
			adapterPager.notifyDataSetChanged();
			setSelectAtLeastOneFrameHint();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Serializes texts to texts.hashmap with Java object streams; does nothing when texts is null.
	 */
	public void saveText() {
		if (texts == null) return;
		try {
			FileOutputStream fout = new FileOutputStream(new File(Global().tempProjectFolder, "texts.hashmap"));
			ObjectOutputStream oos = new ObjectOutputStream(fout);
			oos.writeObject(texts);
			oos.close();
			fout.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Static so it works from any Global. A missing file returns a new empty map, and an I/O or
	 * class error is printed and also gives an empty map.
	 */
	@SuppressWarnings("unchecked")
	public static HashMap<String, String> readText(Global global) {
		HashMap<String, String> text;
		try {
			File textFile = new File(global.tempProjectFolder, "texts.hashmap");
			if (!textFile.exists()) {
				return new HashMap<String, String>();
			}
			FileInputStream fin = new FileInputStream(textFile);
			ObjectInputStream ois = new ObjectInputStream(fin);
			text = (HashMap<String, String>) ois.readObject();
			ois.close();
			fin.close();
		} catch (IOException e) {
			e.printStackTrace();
			text = new HashMap<String, String>();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			text = new HashMap<String, String>();
		}
		return text;
	}
	
	/**
	 * Serializes videos to videos.hashmap; does nothing when videos is null.
	 */
	public void saveVideos() {
		if (videos == null) return;
		try {
			FileOutputStream fout = new FileOutputStream(new File(Global().tempProjectFolder, "videos.hashmap"));
			ObjectOutputStream oos = new ObjectOutputStream(fout);
			oos.writeObject(videos);
			oos.close();
			fout.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same pattern as readText, for videos.hashmap; a missing or unreadable file gives an empty
	 * map.
	 */
	@SuppressWarnings("unchecked")
	public static HashMap<String, VideoSelection> readVideos(Global global) {
		HashMap<String, VideoSelection> videos;
		try {
			File videoFile = new File(global.tempProjectFolder, "videos.hashmap");
			if (!videoFile.exists()) {
				return new HashMap<String, VideoSelection>();
			}
			FileInputStream fin = new FileInputStream(videoFile);
			ObjectInputStream ois = new ObjectInputStream(fin);
			videos = (HashMap<String, VideoSelection>) ois.readObject();
			ois.close();
			fin.close();
		} catch (IOException e) {
			e.printStackTrace();
			videos = new HashMap<String, VideoSelection>();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			videos = new HashMap<String, VideoSelection>();
		}
		return videos;
	}

	/**
	 * Serializes the sections list to sections.hashmap; a null list is skipped.
	 */
	public void saveSections(ArrayList<VideoSection> sections) {
		if (sections == null) return;
		try {
			FileOutputStream fout = new FileOutputStream(new File(Global().tempProjectFolder, "sections.hashmap"));
			ObjectOutputStream oos = new ObjectOutputStream(fout);
			oos.writeObject(sections);
			oos.close();
			fout.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same pattern as readText, for sections.hashmap; a missing or unreadable file gives an empty
	 * list.
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<VideoSection> readSections(Global global) {
		ArrayList<VideoSection> sections;
		try {
			File sectionFile = new File(global.tempProjectFolder, "sections.hashmap");
			if (!sectionFile.exists()) {
				return new ArrayList<VideoSection>();
			}
			FileInputStream fin = new FileInputStream(sectionFile);
			ObjectInputStream ois = new ObjectInputStream(fin);
			sections = (ArrayList<VideoSection>) ois.readObject();
			ois.close();
			fin.close();
		} catch (IOException e) {
			e.printStackTrace();
			sections = new ArrayList<VideoSection>();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			sections = new ArrayList<VideoSection>();
		}
		return sections;
	}

	/**
	 * Resolves a content URI to a file path through the MediaStore DATA column. With no cursor it
	 * returns the URI's own path, and any exception is logged and gives null.
	 */
	public static String getRealPathFromURI(Activity activity, Uri contentUri) {
		Log.i(TAG, contentUri.toString());
		Log.i(TAG, contentUri.getAuthority());
		Log.i(TAG, contentUri.getPath());
	    String s;
	    try {
	    	Uri checkUri = contentUri;
			if ("com.google.android.apps.photos.contentprovider".equals(contentUri.getAuthority())) {
				String p = contentUri.getPath();
				int start = p.indexOf("content");
				int end = p.lastIndexOf("/ACTUAL");
				p = p.substring(start, end);
				checkUri = Uri.parse(p);
			}
	        Cursor cursor = activity.getContentResolver().query(checkUri, null, null, null, null);
	    	if (cursor == null) {
	    		s = checkUri.getPath();
	    	} else {
	    		cursor.moveToFirst();
	    		int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
	    		s = cursor.getString(column_index);
	    		cursor.close();
	    	}
		} catch (Exception e) {
			CrashReporter.logException(e);
			s = null;
		}
	    return s;
	}

	/**
	 * Turns the chosen size label into Global().sizeExtract. The text from " - " on and any "
	 * [Pro]" are dropped, and a label without "x" becomes "1234 x " plus the label with "p"
	 * removed. For example, "720p [Pro] - HD" becomes "720p [Pro]", then "720p", then "1234 x
	 * 720".
	 */
	public class SpinnerSizeExtractOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		final ActivityMain activity;

		public SpinnerSizeExtractOnItemSelectedListener(ActivityMain the_activity) {
			activity = the_activity;
		}

		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			String sel = parent.getItemAtPosition(pos).toString();
			// Without Pro, any label not starting with 360p returns the spinner to its first item
			// and opens the upgrade dialog.
			if (!activity.Global().hasPro && !sel.startsWith("360p")) {
				activity.spinner_size.setSelection(0);
				activity.popDialogForUpgrade();
			}
			activity.Global().sizeExtract = parent.getItemAtPosition(pos).toString();
			if (activity.Global().sizeExtract.contains(" - ")) {
				activity.Global().sizeExtract = activity.Global().sizeExtract.substring(0, activity.Global().sizeExtract.indexOf(" - "));
			}
			if (activity.Global().sizeExtract.contains(" [Pro]")) {
				activity.Global().sizeExtract = activity.Global().sizeExtract.replace(" [Pro]", "");
			}
			if (!activity.Global().sizeExtract.contains("x")) {
				activity.Global().sizeExtract = "1234 x " + activity.Global().sizeExtract.replace("p", "");
			}
			Log.i("ActivityMain", "SpinnerSizeExtractOnItemSelectedListener: " + activity.Global().sizeExtract);
		}

		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}
	}

	/**
	 * The same parsing as the extract-size listener, stored in Global().sizeVideo and checked
	 * against spinner_size_video.
	 */
	public class SpinnerSizeVideoOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		final ActivityMain activity;

		public SpinnerSizeVideoOnItemSelectedListener(ActivityMain the_activity) {
			activity = the_activity;
		}

		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			String sel = parent.getItemAtPosition(pos).toString();
			if (!activity.Global().hasPro && !sel.startsWith("360p")) {
				activity.spinner_size_video.setSelection(0);
				activity.popDialogForUpgrade();
			}
			activity.Global().sizeVideo = parent.getItemAtPosition(pos).toString();
			if (activity.Global().sizeVideo.contains(" - ")) {
				activity.Global().sizeVideo = activity.Global().sizeVideo.substring(0, activity.Global().sizeVideo.indexOf(" - "));
			}
			if (activity.Global().sizeVideo.contains(" [Pro]")) {
				activity.Global().sizeVideo = activity.Global().sizeVideo.replace(" [Pro]", "");
			}
			if (!activity.Global().sizeVideo.contains("x")) {
				activity.Global().sizeVideo = "1234 x " + activity.Global().sizeVideo.replace("p", "");
			}
			Log.i("ActivityMain", "SpinnerSizeVideoOnItemSelectedListener: " + activity.Global().sizeVideo);
		}

		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}
	}

	/**
	 * Stores the file name for the chosen font in the static Global.video_title_font and applies
	 * the typeface to the title and subtitle while those fields exist. The position indexes
	 * fontFileNames, so that array must follow the same order as the spinner's rows.
	 */
	public class SpinnerFontOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		final ActivityMain activity;

		public SpinnerFontOnItemSelectedListener(ActivityMain the_activity) {
			activity = the_activity;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			Global.video_title_font = FontSpinnerAdapter.fontFileNames[position];
			Log.i("ActivityMain", "font selected: " + Global.video_title_font);
			if (activity.video_title != null) {
				activity.video_title.setTypeface(Global.getTypeface(activity, Global.video_title_font));
				activity.video_subtitle.setTypeface(Global.getTypeface(activity, Global.video_title_font));
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	public class SpinnerFramerateExtractOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		final ActivityMain activity;

		public SpinnerFramerateExtractOnItemSelectedListener(ActivityMain the_activity) {
			activity = the_activity;
		}

		/**
		 * Stores the chosen label as the extraction rate as it is, with no parsing.
		 */
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			activity.Global().framerate_extract = parent.getItemAtPosition(pos).toString();
		}

		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}
	}

	public class SpinnerFramerateVideoOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		final ActivityMain activity;

		public SpinnerFramerateVideoOnItemSelectedListener(ActivityMain the_activity) {
			activity = the_activity;
		}

		/**
		 * Stores the chosen rate and writes rough length estimates into the create-video dialog.
		 * The rate label must be an integer for Integer.parseInt, and the division is an integer
		 * division. For example, 25 frames at 10 with one transition and a title give 2 + 2 + 2 =
		 * 6.
		 */
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			activity.Global().framerate_video = parent.getItemAtPosition(pos).toString();
			int addtitletime = 0;
			String title = activity.video_title.getText().toString();
			if (title != null && !title.isEmpty())
				addtitletime = 2;
			// The same lazy recount as calculateNumTransition.
			if (activity.numTransition == -1) {
				activity.numTransition = 0;
				for (int i = 0; i < activity.imageFiles.size(); i++) {
					if (activity.imageSelecteds.get(i)) {
						File file = activity.imageFiles.get(i);
						String fename = file.getName();
						if (!UtilsBellaLia.getFrameTransitionTag(fename).isEmpty()) {
							activity.numTransition += 1;
						}
					}
				}
			}
			activity.create_video_duration.setText("about " + (activity.numSelected
					/ Integer.parseInt(activity.Global().framerate_video) + activity.numTransition * 2 + addtitletime)
					+ " seoconds");
			activity.create_slideshow_duration.setText("about "
					+ (addtitletime + activity.numSelected * (activity.Global().animation_len - 1)) + " seoconds");
		}

		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}
	}

	/**
	 * Views of one grid cell, looked up once and stored in the cell's tag so that recycled cells
	 * skip findViewById.
	 */
	class GridViewHolder {

		ImageView imageView;
		TextView frameNumber;
		View selected_mask;
		View video_mask;
		View transition;
		View edit;
		View text_on_photo;
	}

	/**
	 * One cell per frame, selected or not; the count is 0 until imageFiles is loaded.
	 */
	public class ImageGridAdapter extends BaseAdapter {


		final ActivityMain activity;

		public ImageGridAdapter(ActivityMain activitymain) {
			super();
			activity = activitymain;
		}

		public int getCount() {
			int i;
			if (activity.imageFiles == null) {
				i = 0;
			} else {
				i = activity.imageFiles.size();
			}
			return i;
		}

		public Object getItem(int i) {
			return null;
		}

		public long getItemId(int i) {
			return i;
		}

		public View getView(int i, View view, ViewGroup viewgroup) {
			GridViewHolder holder;
			View cell;
			if (view == null) {
				holder = new GridViewHolder();
				cell = activity.getLayoutInflater().inflate(R.layout.item_grid_image, viewgroup, false);
				holder.imageView = (ImageView)cell.findViewById(R.id.image);
				holder.frameNumber = (TextView)cell.findViewById(R.id.frame_number);
				holder.selected_mask = cell.findViewById(R.id.selected_mask);
				holder.transition = cell.findViewById(R.id.frame_transition);
				holder.edit = cell.findViewById(R.id.frame_edit);
				holder.video_mask = cell.findViewById(R.id.video_mask);
				holder.text_on_photo = cell.findViewById(R.id.text_on_photo);
				// The listener is created once per cell view. It reads the index from the tag that
				// each bind resets, so a recycled cell acts on the frame it currently shows.
				holder.edit.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						activity.long_click_position = (Integer)view.getTag();
						activity.showDialogEditSinglePhoto();
					}
				});
				cell.setTag(holder);
			} else {
				holder = (GridViewHolder)view.getTag();
				cell = view;
			}
			activity.imageLoader.displayImage("file://" + activity.imageFiles.get(i).getAbsolutePath(), holder.imageView, activity.imageloaderOptions);
			// The selection mask is left as it was when imageSelecteds is not loaded yet.
			if (activity.imageSelecteds != null) {
				if (activity.imageSelecteds.size() > i && activity.imageSelecteds.get(i)) {
					holder.selected_mask.setVisibility(View.VISIBLE);
				} else {
					holder.selected_mask.setVisibility(View.GONE);
				}
			}
			// Names ending in .mp4.jpg get the video mask.
			if (activity.imageFiles.get(i).getName().endsWith(".mp4.jpg")) {
				holder.video_mask.setVisibility(View.VISIBLE);
			} else {
				holder.video_mask.setVisibility(View.GONE);
			}
			// "^" in a name is the transition marker written by the fade-out action.
			if (activity.imageFiles.get(i).getName().contains("^")) {
				holder.transition.setVisibility(View.VISIBLE);
			} else {
				holder.transition.setVisibility(View.GONE);
			}
			// Shown 1-based: index 0 is labelled 1.
			holder.frameNumber.setText("" + (i + 1));
			holder.text_on_photo.setVisibility(View.GONE);
			holder.edit.setTag(i);
			return cell;
		}
	}

	/**
	 * One page per selected frame; each page shows the frame, its grid number, and its position
	 * among the selected frames.
	 */
	public class ImagePagerAdapter extends PagerAdapter {
		private LayoutInflater inflater;
		final ActivityMain activity;

		ImagePagerAdapter(ActivityMain the_activity) {
			activity = the_activity;
			inflater = activity.getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			// This must equal the number of true flags, since instantiateItem finds the file for a
			// page by counting those flags.
			return activity.numSelected;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
			assert imageLayout != null;
			TextView tvFramenumber = (TextView) imageLayout.findViewById(R.id.frame_number);
			TextView tvPagernumber = (TextView) imageLayout.findViewById(R.id.pager_number);
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading_pager_image);

			// map the pager position to the index of the matching selected file
			int realposition = -1;
			// With flags [F, T, F, T], page 1 counts 0 at index 1 and 1 at index 3, so it shows
			// file 3.
			for (int i = 0; i < activity.imageFiles.size(); i++) {
				if (activity.imageSelecteds.get(i)) {
					realposition++;
					if (realposition == position) {
						realposition = i;
						break;
					}
				}
			}
			// If no matching frame is found, the page stays empty, with no image or numbers.
			if (realposition!=-1){
				activity.imageLoader.displayImage("file://" + activity.imageFiles.get(realposition).getAbsolutePath(), imageView,
						activity.imageloaderOptions, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								spinner.setVisibility(View.VISIBLE);
								spinner.invalidate();
							}
		
							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								ToastCustomed.makeText(activity, "Image loading error", Toast.LENGTH_SHORT).show();
								spinner.setVisibility(View.GONE);
							}
		
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
								spinner.setVisibility(View.GONE);
							}
						});
				tvFramenumber.setText(""+(realposition+1));
				tvPagernumber.setText((position+1) + "/" + activity.numSelected );
				// Tags hold the frame index as text, which previewSyncListener parses to scroll
				// the grid.
				tvFramenumber.setTag("" + realposition);
				tvPagernumber.setTag("" + realposition);
				tvFramenumber.setOnClickListener(activity.previewSyncListener);
				tvPagernumber.setOnClickListener(activity.previewSyncListener);
			}

			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes every page rebuild on notifyDataSetChanged, which is needed
			// because the mapping from page to file shifts with any selection change.
			return POSITION_NONE;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning no state means the pager rebuilds its pages from the lists after a
			// restore.
			return null;
		}
	}

	/**
	 * Replaces the pager's slide with a cross-fade. Each page in view is moved back by its own
	 * offset, so neighbours stack in place, and its alpha falls as it moves away. Halfway through
	 * a swipe, both pages sit at ±0.5, each at alpha 0.5 and at the same x.
	 */
	public class PreviewPageTransformer implements ViewPager.PageTransformer {
		final ActivityMain activity;

		public PreviewPageTransformer(ActivityMain the_activity) {
			activity = the_activity;
		}

		@SuppressLint("NewApi")
		@Override
		public void transformPage(View view, float position) {
			int pageWidth = view.getWidth();

			if (position < -1) { // [-Infinity,-1)
				// This page is way off-screen to the left.
				view.setAlpha(0);
			} else if (position <= 0) { // [-1,0]
				// This page is moving out to the left.
				// Counteract the default slide transition
				view.setAlpha(1 + position);
				// Shifting by pageWidth times -position cancels the page's scroll offset: a page
				// at -0.5 moves right by half a width.
				view.setTranslationX(pageWidth * -position);
				view.setScaleX(1);
				view.setScaleY(1);
			} else if (position <= 1) { // (0,1]
				// This page is moving in from the right.
				view.setAlpha(1 - position);
				view.setTranslationX(pageWidth * -position);
				view.setScaleX(1);
				view.setScaleY(1);
			} else { // (1,+Infinity]
				// This page is way off-screen to the right.
				view.setAlpha(0);
			}
		}

	}
}
