/*
 * Keeps each stroke as a path in the photo's own pixel coordinates, with its own copy of the
 * paint, and replays every path onto a transparent layer bitmap the size of the photo whenever the
 * view draws. A fit matrix scales and centres that layer over the view, and its inverse maps
 * touches back into photo pixels. initBitmap must run before touches or drawing take effect, and
 * onSizeChanged refits the matrix once the view has a size. drawToResultCanvas merges the layer
 * onto a copy of the photo at full resolution.
 */
package tv.bellalia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import tv.bellalia.ActivityPaint;

/**
 * Drawing layer over the photo shown behind it (fitted to the view like the background
 * ImageView). Strokes are kept in bitmap pixels and drawn on the transparent pathsBitmap, so the
 * eraser (a CLEAR paint) removes strokes only, never the photo.
 */
public class CanvasPainting extends View {
    /**
     * These reach mPaint only through updatePaint; the width is in screen pixels.
     */
    public int paintColor = Color.BLACK;
    public int paintStrokeWidth = 10;
    public Paint mPaint;
    /**
     * mPaths and mPathPaints are parallel: entry i of one belongs to entry i of the other, so both
     * must grow and shrink together.
     */
    public List<Path> mPaths = new ArrayList<Path>();
    public List<Paint> mPathPaints = new ArrayList<Paint>();
    public Bitmap originalBitmap;
    public Bitmap pathsBitmap;

    /**
     * Set by initBitmap and draws into pathsBitmap.
     */
    private Canvas pathsCanvas;
    /**
     * matrix maps photo pixels to view pixels; matrixInversed maps view pixels back to photo
     * pixels.
     */
    private final Matrix matrix = new Matrix();
    private final Matrix matrixInversed = new Matrix();
    /**
     * View pixels per photo pixel; stays 1 until the first fit succeeds.
     */
    private float fitScale = 1f;
    private Path currentPath;

    public CanvasPainting(Context context) {
        super(context);
        init();
    }

    public CanvasPainting(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        updatePaint();
    }

    public void updatePaint() {
        mPaint.setColor(paintColor);
        mPaint.setStrokeWidth(paintStrokeWidth);
    }

    public void initBitmap(Bitmap bitmap) {
        originalBitmap = bitmap;
        // ARGB_8888 gives the layer an alpha channel, so it starts fully transparent and the photo
        // shows through it.
        pathsBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        pathsCanvas = new Canvas(pathsBitmap);
        // Old strokes are dropped because their coordinates belong to the previous bitmap.
        mPaths.clear();
        mPathPaints.clear();
        updateMatrix();
        invalidate();
    }

    /**
     * Fits the bitmap inside the view and centres it, as the background ImageView does.
     */
    private void updateMatrix() {
        // Before layout the view is 0 wide, which would give a zero scale and a matrix that cannot
        // be inverted.
        if (originalBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Example: a 1080x1920 view and a 2160x2160 photo give min(0.5, 0.889) = 0.5, so the photo
        // shows 1080x1080 and is shifted down by (1920 - 1080) / 2 = 420.
        fitScale = Math.min(getWidth() * 1f / originalBitmap.getWidth(), getHeight() * 1f / originalBitmap.getHeight());
        matrix.reset();
        matrix.postScale(fitScale, fitScale);
        matrix.postTranslate((getWidth() - fitScale * originalBitmap.getWidth()) / 2,
                (getHeight() - fitScale * originalBitmap.getHeight()) / 2);
        matrix.invert(matrixInversed);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    private void drawPaths() {
        // The layer is wiped first because every path is replayed in order each time; an eraser
        // path then clears only the strokes before it.
        pathsCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        for (int i = 0; i < mPaths.size(); i++) {
            pathsCanvas.drawPath(mPaths.get(i), mPathPaints.get(i));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pathsBitmap == null || pathsBitmap.isRecycled()) {
            return;
        }
        drawPaths();
        canvas.drawBitmap(pathsBitmap, matrix, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pathsBitmap == null) {
            return false;
        }
        float[] p = { event.getX(), event.getY() };
        // The mapped point is in photo pixels, so paths stay correct whatever the view size.
        matrixInversed.mapPoints(p);
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            currentPath = new Path();
            currentPath.moveTo(p[0], p[1]);
            // A dot is drawn even when the finger does not move.
            currentPath.lineTo(p[0] + 0.1f, p[1]);
            // A copy, so later colour or width changes leave this stroke as it was.
            Paint paint = new Paint(mPaint);
            // The width is chosen on screen, so it is turned into bitmap pixels.
            paint.setStrokeWidth(paintStrokeWidth / fitScale);
            mPaths.add(currentPath);
            mPathPaints.add(paint);
            if (getContext() instanceof ActivityPaint) {
                ((ActivityPaint) getContext()).undoButton.setAlpha(1f);
            }
            break;
        case MotionEvent.ACTION_MOVE:
        case MotionEvent.ACTION_UP:
            // currentPath is null when no ACTION_DOWN has been seen yet.
            if (currentPath != null) {
                currentPath.lineTo(p[0], p[1]);
            }
            break;
        default:
            // Other actions, such as cancel, are not handled and cause no redraw.
            return false;
        }
        invalidate();
        return true;
    }

    /**
     * A new bitmap: the original photo with the strokes drawn over it.
     */
    public Bitmap drawToResultCanvas() {
        // A mutable copy, so the strokes can be drawn onto it while originalBitmap stays
        // untouched.
        Bitmap result = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        drawPaths();
        // No matrix is needed because the layer and the photo have the same pixel size.
        new Canvas(result).drawBitmap(pathsBitmap, 0, 0, null);
        return result;
    }
}
