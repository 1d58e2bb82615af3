/*
 * An Android drawing screen that lets the user paint over a picture and save the result. In
 * stop-motion mode it reads a photo path from the launching intent, loads that file into a bitmap
 * and uses it as both the background and the base of the CanvasPainting layer. Otherwise it starts
 * from a blank white bitmap. The color, size, eraser and undo handlers all change fields of the
 * shared canvasPainting, so onCreate must have found the views first. Saving flattens the drawing
 * with drawToResultCanvas, writes it to a file and returns that file's path as the activity
 * result.
 */
package tv.bellalia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.gallezo.AnimateResources;

import java.io.File;
import java.io.IOException;

import tv.bellalia.view.CanvasPainting;
import tv.bellalia.view.ToastCustomed;

public class ActivityPaint extends ActivityIAPBase {
	public static final String TAG = "ActivityPaint";

	public CanvasPainting canvasPainting;
	public ImageView canvas_painting_background;
	public ImageButton undoButton;
	public ImageButton eraserButton;
	public String path = null;
	public Button selectedColorButton = null;
	public ImageButton selectedSizeButton = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same check later chooses where the starting bitmap comes from, so every id looked up
		// below must exist in both layouts.
		if (Global().isStopmotionInGeneral())
			setContentView(tv.bellalia.cn.R.layout.activity_paint);
		else
			setContentView(tv.bellalia.cn.R.layout.activity_paint_gallezo);

		canvasPainting = (CanvasPainting) findViewById(tv.bellalia.cn.R.id.canvas_painting);
		canvas_painting_background = (ImageView) findViewById(tv.bellalia.cn.R.id.canvas_painting_background);
		undoButton = (ImageButton) findViewById(tv.bellalia.cn.R.id.paint_undo);
		eraserButton = (ImageButton) findViewById(tv.bellalia.cn.R.id.paint_eraser);

		if (Global().isStopmotionInGeneral()) {
			Intent intent = getIntent();
			path = intent.getStringExtra(Global().MARK_INTENT_PAINT_PHOTO);
			// A missing extra or a missing file closes the screen without setting any result.
			if (path == null) {
				finish();
				return;
			}
			File file = new File(path);
			if (!file.exists()) {
				finish();
				return;
			}
			Bitmap bitmap = UtilsBellaLia.scaleImageToBitmap(file, Integer.MAX_VALUE);
			canvas_painting_background.setImageBitmap(bitmap);
			canvasPainting.initBitmap(bitmap);

		} else {
			// In the other mode the canvas starts as a 640x640 ARGB_8888 bitmap filled with white.
			Bitmap bitmap = Bitmap.createBitmap(640, 640, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(Color.WHITE);
			canvas_painting_background.setImageBitmap(bitmap);
			canvasPainting.initBitmap(bitmap);
		}

		// init color & size
		findViewById(tv.bellalia.cn.R.id.paint_color_default).performClick();
		// performClick runs the same handlers a tap would, so the default color and size get their
		// selection marks and the paint is set up.
		findViewById(tv.bellalia.cn.R.id.paint_size_default).performClick();
		// With no paths yet, the undo handler only dims the undo button.
		undoButton.performClick();

	}

	public void onPaintSaveClick(View v) {
		boolean overwrite = false;
		// Only the tag "overwrite" sets the flag; any other tag leaves it false.
		String value = (String) v.getTag(); // Save New or Overwrite
		if ("savenew".equals(value)) {
			overwrite = false;
		}
		if ("overwrite".equals(value)) {
			overwrite = true;
		}

		File file = null;
		if (overwrite) {
			// String.replace changes every ".jpg" in the path, so /x/a.jpg becomes /x/a-p.jpg.
			file = new File(path.replace(".jpg", "-p.jpg"));
		} else {
			file = new File(path.replace(".jpg", "-p.jpg"));
		}
		try {
			Bitmap bitmap = canvasPainting.drawToResultCanvas();
			UtilsBellaLia.saveBitmapToFile(bitmap, file);
			// All three bitmaps are recycled only after a successful write, and the screen
			// finishes straight after.
			bitmap.recycle();
			canvasPainting.originalBitmap.recycle();
			canvasPainting.pathsBitmap.recycle();
		} catch (IOException e) {
			e.printStackTrace();
			ToastCustomed.makeText(ActivityPaint.this, getString(tv.bellalia.cn.R.string.save_fail_image),
					Toast.LENGTH_LONG).show();
			return;
		}
		Intent intent = new Intent();
		intent.putExtra(Global().MARK_INTENT_PAINT_PHOTO, file.getAbsolutePath());
		intent.putExtra(Global().MARK_INTENT_PAINT_PHOTO_OVERWRITE, overwrite);
		setResult(RESULT_OK, intent);

		finish();
		overridePendingTransition(tv.bellalia.cn.R.anim.push_down_out, tv.bellalia.cn.R.anim.push_down_in);
	}

	public void onSaveGalleZoClick(View v) {
		File file = null;
		// Here the target file comes from AnimateResources and is written as PNG. The result
		// carries the path but no overwrite flag.
		file = AnimateResources.createGalleZoFile(Global());
		try {
			Bitmap bitmap = canvasPainting.drawToResultCanvas();
			UtilsBellaLia.saveBitmapToPNG(bitmap, file);
			bitmap.recycle();
			canvasPainting.originalBitmap.recycle();
			canvasPainting.pathsBitmap.recycle();
		} catch (IOException e) {
			e.printStackTrace();
			ToastCustomed.makeText(ActivityPaint.this, getString(tv.bellalia.cn.R.string.save_fail_image),
					Toast.LENGTH_LONG).show();
			return;
		}
		Intent intent = new Intent();
		intent.putExtra(Global().MARK_INTENT_PAINT_PHOTO, file.getAbsolutePath());
		setResult(RESULT_OK, intent);

		finish();
		overridePendingTransition(tv.bellalia.cn.R.anim.push_down_out, tv.bellalia.cn.R.anim.push_down_in);
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(tv.bellalia.cn.R.anim.push_down_out, tv.bellalia.cn.R.anim.push_down_in);
	}

	public void onPaintColorClick(View v) {
		// Clearing the previous button's text leaves the check mark on only one color.
		if (selectedColorButton != null) {
			selectedColorButton.setText("");
		}
		selectedColorButton = (Button) v;
		selectedColorButton.setText("✓");
		// set paint
		canvasPainting.paintColor = Color.parseColor((String) v.getTag());
		canvasPainting.updatePaint();
		// switch eraser off
		eraserButton.setAlpha(0.3f);
		canvasPainting.mPaint.setXfermode(null);

	}

	public void onPaintSizeClick(View v) {
		if (selectedSizeButton != null) {
			selectedSizeButton.setAlpha(0.3f);
		}
		selectedSizeButton = (ImageButton) v;
		selectedSizeButton.setAlpha(1f);
		// The tag is parsed as an integer stroke width, so a non-numeric tag throws
		// NumberFormatException.
		canvasPainting.paintStrokeWidth = Integer.parseInt((String) v.getTag());
		canvasPainting.updatePaint();
	}

	public void onEraserClick(View v) {
		// The eraser's state is kept only in the button's alpha: 1.0 means on and 0.3 means off.
		// While it is on, the CLEAR xfermode makes strokes erase pixels.
		if (eraserButton.getAlpha() == 1.0f) {
			// eraser already on, to switch off
			eraserButton.setAlpha(0.3f);
			// switch paint
			canvasPainting.mPaint.setXfermode(null);
		} else {
			eraserButton.setAlpha(1.0f);
			canvasPainting.mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		}
	}

	public void onUndoClick(View v) {
		if (canvasPainting.mPaths != null && canvasPainting.mPaths.size() > 0) {
			// mPaths and mPathPaints are parallel lists, so the last entry is removed from both
			// together to keep each path matched with its paint.
			canvasPainting.mPaths.remove(canvasPainting.mPaths.size() - 1);
			canvasPainting.mPathPaints.remove(canvasPainting.mPathPaints.size() - 1);
			canvasPainting.invalidate();
			if (canvasPainting.mPaths.size() == 0) {
				undoButton.setAlpha(0.3f);
			}
		} else {
			undoButton.setAlpha(0.3f);
		}

	}

}
