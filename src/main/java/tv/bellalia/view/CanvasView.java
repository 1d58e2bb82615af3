package tv.bellalia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.gallezo.ActivityAnimate;
import com.gallezo.AnimateResources;

import java.util.ArrayList;

import tv.bellalia.Global;

/**
 * The comic editor's canvas: draws the objects of the current frame in list order (bitmaps and
 * text bubbles), picks the topmost object under a touch, moves it while dragging, and applies the
 * editor's operations to the picked object.
 */
public class CanvasView extends View {

	public enum Operation {
		bigger, smaller, text_bigger, text_smaller, rotate_left, rotate_right, flip
	}

	public ArrayList<CanvasImageRon> objectList = new ArrayList<CanvasImageRon>();
	public ActivityAnimate activity = null;

	CanvasImageRon current = null;
	float lastX;
	float lastY;
	Matrix drawMatrix = new Matrix();
	Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

	public CanvasView(Context context) {
		super(context);
	}

	public CanvasView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setActivity(ActivityAnimate activity) {
		this.activity = activity;
	}

	/**
	 * Drops the picked object, e.g. when another frame is shown.
	 */
	public void resetCurrent() {
		current = null;
		if (activity != null) {
			activity.updateOperationButtons();
		}
	}

	public CanvasImageRon getCurrentImageObject() {
		return (current != null && current.text == null) ? current : null;
	}

	public CanvasImageRon getCurrentTextObject() {
		return (current != null && current.text != null) ? current : null;
	}

	/**
	 * Adds an object at x, centred vertically, and picks it. A text bubble is laid out first, so
	 * that it gets its size and is centred like an image. With fitCanvas a bitmap larger than the
	 * canvas is scaled down to fit.
	 */
	public void addImage(CanvasImageRon ro, int x, boolean fitCanvas) {
		if (ro.text != null && ro.width == 0 && getWidth() > 0) {
			Bitmap layout = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ALPHA_8);
			ro.drawText(new Canvas(layout));
			layout.recycle();
			x = (getWidth() - ro.width) / 2;
		}
		ro.left = x;
		ro.top = (getHeight() - ro.height) / 2;
		if (fitCanvas && ro.width > 0 && ro.height > 0 && (ro.width > getWidth() || ro.height > getHeight())) {
			ro.scale = Math.min(getWidth() * 1.0 / ro.width, getHeight() * 1.0 / ro.height);
			ro.scaleReset = ro.scale;
		}
		objectList.add(ro);
		current = ro;
		invalidate();
		if (activity != null) {
			activity.updateOperationButtons();
		}
	}

	/**
	 * Removes the picked object with its shrinking animation; the object tells the activity when
	 * it is gone.
	 */
	public void deleteImage() {
		if (current != null) {
			CanvasImageRon gone = current;
			current = null;
			gone.animateDelete();
		}
	}

	/**
	 * The picked image shows another library bitmap.
	 */
	public void changeObject(Bitmap bitmap, String pathWhole) {
		if (getCurrentImageObject() != null) {
			current.changeObject(bitmap, pathWhole);
			invalidate();
		}
	}

	public void updateObject(Operation operation) {
		if (current == null) {
			return;
		}
		switch (operation) {
		case bigger:
			current.animateScale(current.scale * 1.2);
			break;
		case smaller:
			current.animateScale(current.scale / 1.2);
			break;
		case text_bigger:
			current.animateScaleText(current.scaleText * 1.2);
			break;
		case text_smaller:
			current.animateScaleText(current.scaleText / 1.2);
			break;
		case rotate_left:
			current.animateRotation(current.rotation + 15);
			break;
		case rotate_right:
			current.animateRotation(current.rotation - 15);
			break;
		case flip:
			current.flipped = !current.flipped;
			invalidate();
			break;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (CanvasImageRon o : objectList) {
			if (o.text != null) {
				o.drawText(canvas);
				continue;
			}
			// a bitmap shared with a changed copy in another frame may be recycled: load it again
			if ((o.bitmap == null || o.bitmap.isRecycled()) && o.pathWhole != null && activity != null) {
				o.bitmap = AnimateResources.loadBitmap((Global) activity.getApplicationContext(), o.pathWhole);
			}
			if (o.bitmap == null) {
				continue;
			}
			// the same transform CanvasImageRon.contains undoes, with the flip inside it
			drawMatrix.reset();
			if (o.flipped) {
				drawMatrix.postScale(-1, 1, o.width / 2, o.height / 2);
			}
			drawMatrix.postRotate((float) (-o.rotation), o.width / 2, o.height / 2);
			drawMatrix.postScale((float) o.scale, (float) o.scale, o.width / 2, o.height / 2);
			drawMatrix.postTranslate(o.left, o.top);
			canvas.drawBitmap(o.bitmap, drawMatrix, bitmapPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			current = null;
			for (int i = objectList.size() - 1; i >= 0; i--) {
				if (objectList.get(i).contains(x, y)) {
					current = objectList.get(i);
					break;
				}
			}
			lastX = x;
			lastY = y;
			if (activity != null) {
				activity.updateOperationButtons();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (current != null) {
				int dx = (int) (x - lastX);
				int dy = (int) (y - lastY);
				current.left += dx;
				current.top += dy;
				lastX += dx;
				lastY += dy;
				invalidate();
			}
			break;
		}
		return true;
	}
}
