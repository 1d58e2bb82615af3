/*
 * Runs a frame-by-frame editor where canvases holds one list of CanvasImageRon objects per frame
 * and canvasView draws the list at currentCanvasIndex. onPause serialises every frame to story.ser
 * in the temp project folder and saves a snapshot image. onResume reads the frames back, points
 * each object at this canvas, reloads missing bitmaps, then refreshes the frame and operation
 * buttons. Handlers add, delete and step through frames, edit the selected object or its
 * speech-bubble text, and fade overlay panels in and out. Background comic tasks receive this
 * activity and can read single frames through snapshotFrame.
 */
package com.gallezo;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import tv.bellalia.ActivityIAPBase;
import tv.bellalia.UtilsBellaLia;
import tv.bellalia.cn.R;
import tv.bellalia.model.AnimateObject;
import tv.bellalia.view.CanvasImageRon;
import tv.bellalia.view.CanvasView;
import tv.bellalia.view.CanvasView.Operation;
import tv.bellalia.view.ImageViewSquare;

public class ActivityAnimate extends ActivityIAPBase {

	// loading controls
	public View loadingContainer;
	public ProgressBar loadingProgress;
	public TextView loadingText;

	/**
	 * Frame buttons; refreshControls enables or disables them and dims disabled ones to 40% alpha.
	 */
	ImageView frameDeleteButton;
	ImageView frameAddButton;
	ImageView frameNextButton;
	ImageView framePreviousButton;

	public View objectOperationButtonsContainer; // holds the whole container
													// of object operation buttons

	// result container
	public View resultContainer;
	ImageView resultImageView;

	// create comic container
	public View createComicContainer;

	// used to add background image and objects
	TextView canvasNumberText = null;
	/**
	 * Its objectList is assigned the very list held in canvases, not a copy, so edits made on the
	 * view change the stored frame directly.
	 */
	CanvasView canvasView = null;
	/**
	 * The view whose rendering saveState and snapshotFrame capture as a bitmap.
	 */
	View canvasContainer = null;

	ImageViewSquare backgroundView = null;
	private float scale = 0;
	/**
	 * One inner list per frame, in playback order; refreshControls reads its size, and loadState,
	 * called before it in onResume, adds an empty frame when none is stored.
	 */
	ArrayList<ArrayList<CanvasImageRon>> canvases = new ArrayList<ArrayList<CanvasImageRon>>();
	/**
	 * Index into canvases of the frame on screen; navigation wraps it, e.g. with 3 frames, next
	 * from index 2 goes to 0.
	 */
	int currentCanvasIndex = 0;

	private LinearLayoutManager layoutManager;
	private AnimateObjectAdapter libraryAdapter;
	public View libraryContainer;
	RecyclerView libraryRecyclerView;

	private LinearLayoutManager layoutManager2;
	AnimateObjectAdapter libraryAdapter2;
	RecyclerView libraryRecyclerView2;

	public ArrayList<AnimateObject> libraryObjects;
	public ArrayList<AnimateObject> libraryObjects2;

	AnimateObject emptyObject = new AnimateObject(-1, null);
	public boolean changingObject = false; // to indicate whether we are adding
											// a object or changing an existing
											// object

	public CanvasImageRon currentTextObject = null;
	/**
	 * Drawable name of the bubble picked in the text dialog; copied onto the text object only when
	 * OK is pressed.
	 */
	String selectedBubbleStyle = null;

	/**
	 * Created, or emptied if it already exists, each time onNextClick opens the comic panel.
	 */
	public ArrayList<File> comicFiles;

	@Override
	public void onPause() {
		super.onPause();
		// Frames are written on every pause; onResume reads them back through loadState.
		saveState();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Order matters: loadState sets canvases and objectList before refreshControls reads their
		// sizes and updateOperationButtons asks the canvas for its selection.
		loadState();
		refreshControls();
		updateOperationButtons();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("ActivityAnimate", "-- onDestroy");
		
		Global().clearSnapLibrary();
		
		// if this is first time to launch, check if user choose to use this
		// activity
		// If not, remove this folder. Otherwise, keep it.
		if (canvases == null && Global().tempProjectFolder != null && Global().tempProjectFolder.exists()) {
			UtilsBellaLia.deleteDirectory(Global().tempProjectFolder);
			Log.i("ActivityAnimate", "-- onDestroy - no canvases");
		} else if (canvases != null && canvases.size() == 1 && canvasView.objectList.size() == 0) {
			// A lone frame with no objects counts as unused, so the temp project folder, including
			// any story.ser saved earlier, is deleted; any other project is kept.
			if (Global().tempProjectFolder != null && Global().tempProjectFolder.exists()) {
				UtilsBellaLia.deleteDirectory(Global().tempProjectFolder);
				Log.i("ActivityAnimate", "-- onDestroy - empty 1 canvas");
			}
		} else {
			Log.i("ActivityAnimate", "-- onDestroy - NOT empty canvases");
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_animate);
		
		// Must be loaded before the first adapter below is built on this list.
		libraryObjects = AnimateResources.loadAnimateObjects(Global());				

		libraryContainer = findViewById(R.id.library_container);

		loadingContainer = findViewById(R.id.loading_container);
		loadingProgress = (ProgressBar) findViewById(R.id.loading_progress);
		loadingText = (TextView) findViewById(R.id.loading_text);
		// Overlay panels start hidden and are faded in only when asked for.
		loadingContainer.setVisibility(View.GONE);

		frameAddButton = (ImageView) findViewById(R.id.frame_add);
		frameDeleteButton = (ImageView) findViewById(R.id.frame_delete);
		frameNextButton = (ImageView) findViewById(R.id.frame_next);
		framePreviousButton = (ImageView) findViewById(R.id.frame_previous);

		objectOperationButtonsContainer = findViewById(R.id.object_operation_buttons_container);
		objectOperationButtonsContainer.setVisibility(View.GONE);

		resultContainer = findViewById(R.id.resultContainer);
		resultContainer.setVisibility(View.GONE);
		resultImageView = (ImageView) findViewById(R.id.resultImageView);

		createComicContainer = findViewById(R.id.createComicContainer);
		createComicContainer.setVisibility(View.GONE);

		canvasContainer = findViewById(R.id.canvas_container);

		backgroundView = (ImageViewSquare) findViewById(R.id.bg_animate);
		canvasNumberText = (TextView) findViewById(R.id.canvas_number);

		canvasView = (CanvasView) findViewById(R.id.canvas_animate);
		// Gives the canvas its activity reference; showTextDialog later reads resources through
		// canvasView.activity.
		canvasView.setActivity(this);
		
		libraryRecyclerView = (RecyclerView) findViewById(R.id.library_recyclerview);
		layoutManager = new GridLayoutManager(this, 3);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		libraryRecyclerView.setLayoutManager(layoutManager);
		libraryAdapter = new AnimateObjectAdapter(this, libraryObjects);
		// The adapter registers itself as its own listener, so item clicks are handled inside the
		// adapter class.
		libraryAdapter.setListener(libraryAdapter);
		libraryRecyclerView.setAdapter(libraryAdapter);
		
		libraryRecyclerView2 = (RecyclerView) findViewById(R.id.library_recyclerview2);
		layoutManager2 = new GridLayoutManager(this, 3);
		layoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
		libraryRecyclerView2.setLayoutManager(layoutManager2);
		libraryAdapter2 = new AnimateObjectAdapter(this, libraryObjects2);
		libraryAdapter2.setListener(libraryAdapter2);
		libraryRecyclerView2.setAdapter(libraryAdapter2);

	}

	public void refreshControls() {
		// Shows a 1-based position, e.g. index 1 of 3 frames reads 2/3.
		canvasNumberText.setText((currentCanvasIndex + 1) + "/" + canvases.size());

		// Delete, next and previous need a second frame to act on; with one frame they are
		// disabled and drawn at 40% alpha.
		if (canvases.size() > 1) {
			frameDeleteButton.setEnabled(true);
			frameDeleteButton.setAlpha(1.0f);
			frameNextButton.setEnabled(true);
			frameNextButton.setAlpha(1.0f);
			framePreviousButton.setEnabled(true);
			framePreviousButton.setAlpha(1.0f);
		} else {
			frameDeleteButton.setEnabled(false);
			frameDeleteButton.setAlpha(0.4f);
			frameNextButton.setEnabled(false);
			frameNextButton.setAlpha(0.4f);
			framePreviousButton.setEnabled(false);
			framePreviousButton.setAlpha(0.4f);
		}

		// Adding copies the current frame, so it is blocked only while the project is a single
		// empty frame; several frames, or any objects, enable it.
		if (canvases.size() == 1 && canvasView.objectList.size() == 0) {
			frameAddButton.setEnabled(false);
			frameAddButton.setAlpha(0.4f);
		} else {
			frameAddButton.setEnabled(true);
			frameAddButton.setAlpha(1f);
		}
	}

	/**
	 * Called by a canvas object once its delete animation has removed it from the frame.
	 */
	public void refreshAfterRemoval() {
		refreshControls();
		updateOperationButtons();
	}

	public void animate_previous(View view) {
		// Steps back with wrap-around: from index 0 with 4 frames the index becomes 3.
		currentCanvasIndex--;
		if (currentCanvasIndex < 0) {
			currentCanvasIndex = canvases.size() - 1;
		}
		Log.i("ActivityAnimate", "load canvas " + currentCanvasIndex);
		canvasView.objectList = canvases.get(currentCanvasIndex);
		canvasView.resetCurrent();
		canvasView.invalidate();

		refreshControls();
	}

	public void animate_next(View view) {
		currentCanvasIndex++;
		if (currentCanvasIndex >= canvases.size()) {
			currentCanvasIndex = 0;
		}
		Log.i("ActivityAnimate", "load canvas " + currentCanvasIndex);
		canvasView.objectList = canvases.get(currentCanvasIndex);
		canvasView.resetCurrent();

		// check if we need to load previous location for those ready-image
		for (CanvasImageRon img : canvasView.objectList) {
			if (img.isLocationReady == false) {
				CanvasImageRon previousImg = findPreviousCanvasImage(img);
				if (previousImg != null) {
					img.copyLocationFrom(previousImg);
				}
				else {
					img.setDefaultLocation(canvasView.getWidth(), canvasView.getHeight());
				}
				img.isLocationReady = true;
			}
		}

		canvasView.invalidate();

		refreshControls();
	}

	/**
	 * Walks from the frame before the current one down to frame 0 and returns the first object
	 * with a matching objectIDonCanvas, so the nearest earlier frame wins; e.g. current index 3
	 * with matches in frames 0 and 2 returns the one in frame 2. Returns null when no earlier
	 * frame has it, including when the current frame is 0.
	 */
	public CanvasImageRon findPreviousCanvasImage(CanvasImageRon img) {
		int i = currentCanvasIndex - 1;
		while (i >= 0) {
			ArrayList<CanvasImageRon> list = canvases.get(i);
			for (CanvasImageRon objOnCanvas : list) {
				if (objOnCanvas.objectIDonCanvas == img.objectIDonCanvas) {
					return objOnCanvas;
				}
			}
			i--;
		}
		return null;
	}

	public void animation_delete(View view) {
		Log.i("ActivityAnimate", "animation_delete");
		// At least one frame must remain; with a single frame the call does nothing.
		if (canvases.size() > 1) {
			canvases.remove(currentCanvasIndex);
			// The view moves to the frame before the deleted one, or to the new frame 0 when the
			// first was deleted; e.g. deleting index 2 of 4 shows index 1 of the 3 left.
			currentCanvasIndex--;
			if (currentCanvasIndex < 0) {
				currentCanvasIndex = 0;
			}
			Log.i("ActivityAnimate", "load canvas " + currentCanvasIndex);
			canvasView.objectList = canvases.get(currentCanvasIndex);
			canvasView.invalidate();

			refreshControls();
		}
	}

	public void animation_add(View view) {
		Log.i("ActivityAnimate", "animation_add");

		// duplicate the objects from current canvas
		ArrayList<CanvasImageRon> newObjectList = new ArrayList<CanvasImageRon>();
		// The new frame gets clone() results of the current frame's objects in a fresh list, not
		// the same instances.
		for (CanvasImageRon obj : canvasView.objectList) {
			CanvasImageRon newObj = (CanvasImageRon) obj.clone();
			newObjectList.add(newObj);

			// reload the bitmap if it is missing
			if (newObj.bitmap == null && newObj.pathWhole != null) {
				newObj.bitmap = AnimateResources.loadBitmap(Global(), newObj.pathWhole);
			}
		}
		canvases.add(newObjectList);

		// the new canvas is appended at the end
		currentCanvasIndex = canvases.size() - 1;
		Log.i("ActivityAnimate", "load canvas " + currentCanvasIndex);
		// The view jumps to the new copy even when it came from an earlier frame: adding while on
		// frame 1 of 3 shows 4/4.
		canvasView.objectList = canvases.get(currentCanvasIndex);

		canvasView.invalidate();

		refreshControls();
	}

	/**
	 * Shows frame index on the canvas and draws the canvas into a bitmap. The canvas view belongs
	 * to the UI thread, so a background task has this done there and waits for the bitmap.
	 */
	Bitmap snapshotFrame(final int index) {
		// The task sets currentCanvasIndex and objectList to index and does not restore them, so
		// the view stays on the last frame captured.
		FutureTask<Bitmap> snapshot = new FutureTask<Bitmap>(new Callable<Bitmap>() {
			@Override
			public Bitmap call() {
				currentCanvasIndex = index;
				canvasView.objectList = canvases.get(index);
				return UtilsBellaLia.createViewSnapshot(canvasContainer);
			}
		});
		// runOnUiThread runs the task at once when already on the UI thread and otherwise posts
		// it; get() then blocks until the bitmap is returned.
		runOnUiThread(snapshot);
		try {
			return snapshot.get();
		} catch (Exception e) {
			// Interruption or a failure inside the task reaches the caller as an unchecked
			// exception.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes one overlay at a time, checking library, result and comic panel in that
		// order; only when none is visible does the screen finish with a slide-right transition.
		if (libraryContainer.getVisibility() == View.VISIBLE) {
			hideLibrary();
		} else if (resultContainer.getVisibility() == View.VISIBLE) {
			hideResultContainer(null);
		} else if (createComicContainer.getVisibility() == View.VISIBLE) {
			hideCreateComicContainer(null);
		} else {
			// exit screen
			finish();
			overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
		}
	}
	
	public void saveState() {
		
		// only save if the user uses it, or to bring an earlier save up to date
		if (canvasView != null && canvasView.objectList != null && (canvasView.objectList.size() != 0
				|| new File(Global().tempProjectFolder, "story.ser").exists())) {
			// Writes only when the shown frame has objects or story.ser already exists, so an
			// untouched project creates no file while an earlier save is still overwritten after
			// its objects were removed.
			try {
				FileOutputStream fileOutputStream = new FileOutputStream(new File(Global().tempProjectFolder,
						"story.ser"));
				ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
				// Java serialisation of the whole frame list; every object reachable from it must
				// be Serializable for the write to succeed and for loadState to read it back.
				objectOutputStream.writeObject(canvases);
				objectOutputStream.close();
				fileOutputStream.close();

				// also save a snapshot of this animation
				Bitmap snapshot = UtilsBellaLia.createViewSnapshot(canvasContainer);
				UtilsBellaLia.saveBitmapToFile(snapshot, new File(Global().tempProjectFolder, "snapshot.jpg"));

				Log.i("ActivityAnimate", "saveAnimateStates done");
			} catch (IOException e) {
				// Errors are printed only; nothing is reported to the user.
				e.printStackTrace();
			}
		}
		
	}
	
	@SuppressWarnings("unchecked")
	public void loadState() {
		
		// Needs the canvas found in onCreate; without it nothing is loaded.
		if (canvasView != null && canvasView.objectList != null) {
			try {
				File file = new File(Global().tempProjectFolder, "story.ser");
				// No saved file: the frames in memory are kept, an empty frame is added if there
				// are none, and the view is pointed at the current index.
				if (file.exists() == false) {
					if (canvases.size() == 0) {
						canvases.add(new ArrayList<CanvasImageRon>());
					}
					canvasView.objectList = canvases.get(currentCanvasIndex);
				}
				else {
					FileInputStream fi = new FileInputStream(file);
					ObjectInputStream oi = new ObjectInputStream(fi);
					// Unchecked cast: story.ser must hold the ArrayList<ArrayList<CanvasImageRon>>
					// that saveState wrote.
					ArrayList<ArrayList<CanvasImageRon>> obj = (ArrayList<ArrayList<CanvasImageRon>>) oi.readObject();
					// A null or empty stored list replaces nothing; an empty frame is appended to
					// the frames in memory and frame 0 is shown.
					if (obj != null && obj.size() != 0) {
						canvases =  obj;
						oi.close();
						fi.close();

						// reassign the canvasView to each loaded object
						for (ArrayList<CanvasImageRon> list : canvases) {
							for (CanvasImageRon object : list) {
								object.canvasView = canvasView;
								// reload the bitmap if it is missing
								if (object.bitmap == null && object.pathWhole != null) {
									object.bitmap = AnimateResources.loadBitmap(Global(), object.pathWhole);
								}
							}
						}
						
						if (canvases.size() > 0) {
							Log.i("ActivityAnimate", " ===== canvases size: " + canvases.size() + " ==== ");
							// A successful load restarts at the first frame, whatever frame was
							// shown at pause.
							canvasView.objectList = canvases.get(0);
							currentCanvasIndex = 0;
							canvasView.invalidate();
						}
					}
					else {
						canvases.add(new ArrayList<CanvasImageRon>());

						canvasView.objectList = canvases.get(0);
						currentCanvasIndex = 0;
					}
				}

			} catch (Exception e) {
				// Exceptions of any kind, including an unreadable or incompatible file, are
				// printed and not rethrown.
				e.printStackTrace();
			}

		}
	}
	
	public void onBackClick(View v) {
		onBackPressed();
	}
	
	/**
	 * Opens the comic panel and starts comicFiles empty, reusing the list object when one exists.
	 */
	public void onNextClick(View v) {
		showCreateComicContainer(v);
		
		if (comicFiles == null) {
			comicFiles = new ArrayList<File>();
		}
		else {
			comicFiles.clear();
		}
	}

	/**
	 * Works only with a selected image object; changingObject stays true until hideLibrary clears
	 * it.
	 */
	public void showLibraryToChangeObject(View view) {
		if (canvasView.getCurrentImageObject() != null) {
			changingObject = true;
			showLibraryToAddObject(view);
		}
	}

	public void showLibraryToAddObject(View view) {
		// Alpha is set to 0 before the panel becomes visible so it fades in over 200 ms instead of
		// appearing at once.
		libraryContainer.setAlpha(0);
		libraryContainer.setVisibility(View.VISIBLE);
		libraryContainer.animate().alpha(1).setDuration(200).start();
	}

	public void hideLibrary() {
		changingObject = false;
		// Visibility turns GONE only when the 200 ms fade ends, so the panel stays VISIBLE during
		// the fade.
		ObjectAnimator out = ObjectAnimator.ofFloat(libraryContainer, "alpha", 0);
		out.setDuration(200);
		out.addListener(new AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				libraryContainer.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		out.start();

	}

	public void updateOperationButtons() {

		boolean hasImage = false;
		boolean hasText = false;

		// Image and text selections are checked separately; a selection of either kind shows the
		// panel, and neither hides it.
		if (canvasView.getCurrentImageObject() != null) {
			hasImage = true;
		}

		if (canvasView.getCurrentTextObject() != null) {
			hasText = true;
		}

		if (hasImage == false && hasText == false) {
			hideOperationsWindowClicked(null); // no object chosen. So, no need
												// to show the operation
												// windows.
		} else {
			showOperationsWindow();
		}

		setButtonsEnabled((ViewGroup) objectOperationButtonsContainer, hasImage, hasText);

	}

	// Enable or disable those operation buttons
	public void setButtonsEnabled(ViewGroup container, boolean isImageOK, boolean isTextOK) {
		// Recurses through nested groups. Each ImageButton's tag sets its rule: both needs either
		// kind of selection, image or text needs that kind; buttons with other tags keep their
		// enabled state but still get 1 or 0.4 alpha from it. Tags must be Strings or null, or the
		// cast fails.
		for (int i = 0; i < container.getChildCount(); i++) {
			View child = container.getChildAt(i);

			// set buttons status
			if (child instanceof ImageButton) {
				String type = (String) child.getTag();

				if ("both".equals(type)) {
					if (isImageOK || isTextOK) {
						child.setEnabled(true);
					} else {
						child.setEnabled(false);
					}
				} else if ("image".equals(type)) {
					if (isImageOK) {
						child.setEnabled(true);
					} else {
						child.setEnabled(false);
					}
				} else if ("text".equals(type)) {
					if (isTextOK) {
						child.setEnabled(true);
					} else {
						child.setEnabled(false);
					}
				}

				if (child.isEnabled()) {
					child.setAlpha(1f);
				} else {
					child.setAlpha(0.4f);
				}

			}

			// Loop all children
			if (child instanceof ViewGroup) {
				setButtonsEnabled((ViewGroup) child, isImageOK, isTextOK);
			}
		}
	}

	public void showOperationsWindow() {
		// Fades in only from GONE, so repeated selections do not restart the fade.
		if (objectOperationButtonsContainer.getVisibility() == View.GONE) {
			objectOperationButtonsContainer.setAlpha(0);
			objectOperationButtonsContainer.setVisibility(View.VISIBLE);
			objectOperationButtonsContainer.animate().alpha(1).setDuration(100).start();
		}
	}

	public void hideOperationsWindowClicked(View view) {
		// Runs even when the panel is already hidden; the end listener then just sets GONE again.
		ObjectAnimator out = ObjectAnimator.ofFloat(objectOperationButtonsContainer, "alpha", 0);
		out.setDuration(100);
		out.addListener(new AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				objectOperationButtonsContainer.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		out.start();
	}

	public void showChangeTextDialog(View view) {
		// Editing needs a selected text object; without one no dialog opens.
		currentTextObject = canvasView.getCurrentTextObject();
		if (currentTextObject != null) {
			showTextDialog(view);
		}
	}

	public void showAddTextDialog(View view) {
		// A null currentTextObject is what makes the OK handler create a new object instead of
		// editing one.
		currentTextObject = null;
		showTextDialog(view);
	}

	public void showTextDialog(View view) {

		final Dialog dialog = new Dialog(ActivityAnimate.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_sc_add_text);
		// Outside taps do not close the dialog but back does, discarding the input.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);

		final EditText text = (EditText) dialog.findViewById(R.id.add_text);
		final View textContainer = dialog.findViewById(R.id.add_text_container);

		// When editing, the field starts with the object's current text.
		if (currentTextObject != null) {
			text.getText().clear();
			text.getText().append(currentTextObject.text);
		}

		// cancel adding text
		Button cancelBtn = (Button) dialog.findViewById(R.id.add_text_cancel);
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// confirm adding text
		Button okBtn = (Button) dialog.findViewById(R.id.add_text_ok);
		okBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty input changes nothing; the dialog closes either way.
				dialog.dismiss();
				if (text.getText() != null) {
					String fullText = text.getText().toString();
					if (fullText != null && fullText.length() != 0) {
						if (currentTextObject == null) {
							CanvasImageRon ro = new CanvasImageRon(fullText, canvasView);
							ro.bubbleStyle = selectedBubbleStyle;
							ro.toUpdateBubbleStyle = true;
							// New text is centred horizontally: a 1000-wide view and a 400-wide
							// object give x = 300.
							canvasView.addImage(ro, (canvasView.getWidth() - ro.width) / 2, false);

							// Needed because the first object on a lone frame enables the
							// add-frame button.
							refreshControls();
						} else {
							// Edits change the existing object in place, so only a redraw is
							// needed.
							currentTextObject.bubbleStyle = selectedBubbleStyle;
							currentTextObject.toUpdateBubbleStyle = true;
							currentTextObject.text = fullText;
							canvasView.invalidate();
						}
					}
				}
			}
		});

		// preset the bubble
		if (currentTextObject != null && currentTextObject.bubbleStyle != null) {
			// Starts from the edited object's bubble, or bubble2 for new text and for objects
			// without one, so OK keeps that style unless another is tapped.
			selectedBubbleStyle = currentTextObject.bubbleStyle;
		} else {
			selectedBubbleStyle = "bubble2";
		}
		// The style name is looked up as a drawable by name, so every bubble tag must name a
		// nine-patch drawable or the lookup or cast below fails.
		int resId = canvasView.activity.getResources().getIdentifier(selectedBubbleStyle, "drawable",
				canvasView.activity.getPackageName());
		NinePatchDrawable ninePatch = (NinePatchDrawable) android.support.v4.content.ContextCompat.getDrawable(canvasView.activity, resId);
		textContainer.setBackground(ninePatch);

		// choose different bubble style
		OnClickListener bubbleListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tapped view's tag becomes the style and the preview updates at once; the
				// object receives it only on OK.
				selectedBubbleStyle = (String) v.getTag();

				int resId = canvasView.activity.getResources().getIdentifier(selectedBubbleStyle, "drawable",
						canvasView.activity.getPackageName());
				NinePatchDrawable npd = (NinePatchDrawable) android.support.v4.content.ContextCompat.getDrawable(canvasView.activity, resId);

				textContainer.setBackground(npd);
			}
		};

		// bind click listener for those bubble set views
		setBubbleClickListeners((ViewGroup) dialog.findViewById(R.id.add_text_bubbles1), bubbleListener);

		dialog.show();
	}

	/**
	 * Walks the group recursively and sets the listener on every Button or ImageButton whose
	 * String tag starts with bubble; other buttons are left as they are.
	 */
	public void setBubbleClickListeners(ViewGroup container, OnClickListener listener) {

		for (int i = 0; i < container.getChildCount(); i++) {
			View child = container.getChildAt(i);

			if (child instanceof Button || child instanceof ImageButton) {
				if (child.getTag() instanceof String) {
					String tag = (String) child.getTag();

					if (tag.startsWith("bubble")) {
						child.setOnClickListener(listener);
					}

				}
			}

			// Loop all children
			if (child instanceof ViewGroup) {
				setBubbleClickListeners((ViewGroup) child, listener);
			}
		}

	}

	/**
	 * The size, text size, rotation and flip handlers differ only in the Operation value passed to
	 * canvasView.updateObject.
	 */
	public void onSizeBiggerClicked(View view) {
		canvasView.updateObject(Operation.bigger);
	}

	public void onSizeSmallerClicked(View view) {
		canvasView.updateObject(Operation.smaller);
	}

	public void onSizeBiggerTextClicked(View view) {
		canvasView.updateObject(Operation.text_bigger);
	}

	public void onSizeSmallerTextClicked(View view) {
		canvasView.updateObject(Operation.text_smaller);
	}

	public void onRotateLeftClicked(View view) {
		canvasView.updateObject(Operation.rotate_left);
	}

	public void onRotateRightClicked(View view) {
		canvasView.updateObject(Operation.rotate_right);
	}

	public void onFlipClicked(View view) {
		canvasView.updateObject(Operation.flip);
	}

	public void onDeleteObjectClicked(View view) {
		canvasView.deleteImage();
	}

	public void showResult(File file) {
		// Loads a scaled bitmap through the helper rather than decoding the full file.
		Bitmap bitmap = UtilsBellaLia.scaleImageToBitmap(file, 2500000);
		
		resultImageView.setImageBitmap(bitmap);
		
		resultContainer.setAlpha(0);
		resultContainer.setVisibility(View.VISIBLE);
		// Same fade-in as the other panels: start at alpha 0, make visible, animate to 1 over 200
		// ms.
		resultContainer.animate().alpha(1).setDuration(200).start();
		
	}
	
	public void hideResultContainer(View view) {
		ObjectAnimator out = ObjectAnimator.ofFloat(resultContainer, "alpha", 0);
		out.setDuration(200);
		out.addListener(new AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The preview bitmap is dropped from the view once hidden so it is not kept while
				// the panel is gone.
				resultImageView.setImageBitmap(null);
				resultContainer.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		out.start();
	}
	
	public void showCreateComicContainer(View view) {
		createComicContainer.setAlpha(0);
		createComicContainer.setVisibility(View.VISIBLE);
		createComicContainer.animate().alpha(1).setDuration(200).start();
	}

	public void hideCreateComicContainer(View view) {
		ObjectAnimator out = ObjectAnimator.ofFloat(createComicContainer, "alpha", 0);
		out.setDuration(200);
		out.addListener(new AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				createComicContainer.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		out.start();
	}
	
	public void onCreateComicPhotoClicked(View view) {
		try {
			// The button's tag holds the frame count as a String; a missing or non-numeric tag is
			// caught and printed before the panel is hidden, so it stays open.
			int count = Integer.parseInt((String) view.getTag());
			new ComicCombineTask(this, count).execute();
			hideCreateComicContainer(view);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void onCreateComicAnimationClicked(View view) {
		try {
			int count = Integer.parseInt((String) view.getTag());
			// Same tag rule as above, but the frames go to the movie task instead of the photo
			// task.
			new CombineFramesToMovieTask(this, count).execute();
			hideCreateComicContainer(view);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void onResultCancelClicked(View view) {
		hideResultContainer(null);
	}
	
	public void onResultSaveClicked(View view) {
		// Saves comics.jpg from the temp project folder to the gallery, then closes the preview.
		UtilsBellaLia.saveImageToGallery(this, new File (Global().tempProjectFolder, "comics.jpg"));
		hideResultContainer(null);
	}

}
