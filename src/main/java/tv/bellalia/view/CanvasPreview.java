package tv.bellalia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * The zoom loupe of the crop screen: shows the part of the source view's image around the touch
 * point, twice as large, with a cross at the touch point. Empty while sourceBitmap is null.
 */
public class CanvasPreview extends View {

	static final float ZOOM = 2f;

	public CanvasCropping source = null;
	public Bitmap sourceBitmap = null;
	public float touchX;
	public float touchY;

	Rect from = new Rect();
	Rect to = new Rect();
	Paint cross = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CanvasPreview(Context context) {
		super(context);
	}

	public CanvasPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (sourceBitmap == null || sourceBitmap.isRecycled()) {
			return;
		}
		int halfW = (int) (getWidth() / ZOOM / 2);
		int halfH = (int) (getHeight() / ZOOM / 2);
		from.set((int) touchX - halfW, (int) touchY - halfH, (int) touchX + halfW, (int) touchY + halfH);
		to.set(0, 0, getWidth(), getHeight());
		canvas.drawColor(0xFF000000);
		canvas.drawBitmap(sourceBitmap, from, to, null);

		cross.setColor(0xFFFFFFFF);
		cross.setStrokeWidth(2);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		canvas.drawLine(cx - 15, cy, cx + 15, cy, cross);
		canvas.drawLine(cx, cy - 15, cx, cy + 15, cross);
	}
}
