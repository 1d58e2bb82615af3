/*
 * Shows an image fitted inside the view and lets the user trace a freehand outline over it with
 * one finger. initBitmap sets the image and derives the image-to-view matrix from the view's
 * current size, so it relies on layout having happened. onSizeChanged must also have run before
 * any touch, because touch handling draws into the view-sized offscreen canvases it creates. Down,
 * move and up events build a smoothed path and mirror it to an optional CanvasPreview. On lift,
 * the outline is committed to an on-screen overlay, mapped into image pixels, used to mask the
 * image, cut to its bounding box and saved as a PNG.
 */
package tv.bellalia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.gallezo.ActivityAnimateCrop;

import java.io.File;
import java.io.IOException;

import tv.bellalia.UtilsBellaLia;

public class CanvasCropping extends View {
    private static final float MAXP = 0.75F;
    private static final float MINP = 0.25F;
    public static final String TAG = "CanvasCropping";
    
    /**
     * Kept so touch_up can cast it to ActivityAnimateCrop to find the folder for the saved crop;
     * any other context type makes that cast throw.
     */
    private Context context;
    
    public Path mPath;
    public Paint mBitmapPaint;
    public Paint mPaint;
    public Paint mPaintDashed;
    public Paint mPaintFill;
    
    /**
     * View-sized overlay holding the last committed outline in view coordinates; it is cleared
     * when a new touch starts and drawn over the image in onDraw.
     */
    public Bitmap offscreenBitmap;
    public Canvas offscreenCanvas;
    
    public Bitmap original;
    
    /**
     * View-sized snapshot of the image plus the live path, handed to the preview as its source
     * bitmap.
     */
    private Bitmap offscreenBitmapForZoom;
    private Canvas offscreenCanvasForZoom;
    
    /**
     * Image-sized canvas and bitmap that receive the masked image; initBitmap creates them, so no
     * cropping happens before it has been called.
     */
    public Canvas resultCanvas;
    public Bitmap result;
    public Bitmap cropped;
    public RectF cropped_bounds = new RectF();
    
    /**
     * Letterbox offsets in view pixels: one of them is always 0 and the other centres the scaled
     * image along the remaining axis.
     */
    public int offsetX;
    public int offsetY;
    public float fitScale;
    
    /**
     * matrix maps image pixels to view pixels; matrixInversed maps view touches back into image
     * pixels.
     */
    public Matrix matrix;
    public Matrix matrixInversed;
    
    /**
     * Optional magnifier fed while drawing; when it is null, every preview update is skipped.
     */
    public CanvasPreview crop_zoom = null;
    
    /**
     * Minimum movement in view pixels, on either axis, before a move event adds a segment to the
     * path.
     */
    private static final float TOUCH_TOLERANCE = 4;
    
    
    /**
     * Constructor
     * @param context
     */
    public CanvasCropping(Context context)
    {
       super(context);
       // init is skipped in the layout editor, leaving paints, path and matrices null; onDraw
       // checks the same flag before using them.
       if(!isInEditMode()) {
           init(context);
       }
    }
    
    /**
     * Constructor
     * @param context
     * @param attrs
     */
    public CanvasCropping(Context context, AttributeSet attrs)
    {
       super(context, attrs);
       if(!isInEditMode()) {
           init(context);
       }
    }
    
    /**
     * Constructor
     * @param context
     * @param attrs
     * @param defStyle
     */
    public CanvasCropping(Context context, AttributeSet attrs, int defStyle)
    {
       super(context, attrs, defStyle);
       if(!isInEditMode()) {
           init(context);
       }
    }
    
    
    /**
     * Drops only the live path; the committed outline stays in the overlay until the next touch
     * starts.
     */
    public void clearPath() {
        mPath.reset();
        this.invalidate();
    }
    
    public void initBitmap(Bitmap bitmap) {
        // The previous image and result are recycled before being replaced, so a bitmap passed in
        // earlier must not be used after the next call.
        if( (original != null) && (!original.isRecycled()) ) {
            original.recycle();
        }
        
        if( (result != null) && (!result.isRecycled()) ) {
            result.recycle();
        }
        
        this.original = bitmap;
        this.result = Bitmap.createBitmap(this.original.getWidth(), this.original.getHeight(), Bitmap.Config.ARGB_8888);
        this.resultCanvas = new Canvas(result);
        
        this.matrix.reset();
        // Fits to the view width first and switches to fitting the height when width-fit would
        // overflow vertically. Example: a 1080x1920 view and a 1000x4000 image give 1.08 by width
        // but 0.48 by height, so fitScale becomes 0.48, offsetX (1080-480)/2 = 300 and offsetY 0.
        this.fitScale = this.getWidth() * 1f / this.original.getWidth();
        this.offsetX = 0;
        this.offsetY = (int) (this.getHeight() - this.fitScale * this.original.getHeight()) / 2;
        if( this.fitScale > this.getHeight() * 1f / this.original.getHeight() ) {
            this.fitScale = this.getHeight() * 1f / this.original.getHeight();
            this.offsetX = (int) (this.getWidth() - this.fitScale * this.original.getWidth()) / 2;
            this.offsetY = 0;
        }
        Log.i(TAG, "fitScale: " + this.fitScale + ", offsetX: " + this.offsetX + ", offsetY: " + this.offsetY);
        
        // Scaling comes before translating, so the offsets stay in view pixels and are not scaled.
        this.matrix.postScale(this.fitScale, this.fitScale);
        this.matrix.postTranslate(this.offsetX, this.offsetY);
        
        this.matrix.invert(this.matrixInversed);
        
        this.invalidate();
    }
    
    
    /**
     * initialization
     * @param context
     */
    public void init(Context context)
    {
       this.context = context;
       
       this.matrix = new Matrix();
       this.matrixInversed = new Matrix();
       
       this.mPath = new Path();
       
       this.mBitmapPaint = new Paint(Paint.DITHER_FLAG);
       
       this.mPaint = new Paint();
       this.mPaint.setAntiAlias(true);
       this.mPaint.setDither(true);
       this.mPaint.setColor(0xFFFF0000);
       this.mPaint.setStyle(Paint.Style.STROKE);
       this.mPaint.setStrokeJoin(Paint.Join.ROUND);
       this.mPaint.setStrokeCap(Paint.Cap.ROUND);
       this.mPaint.setStrokeWidth(12);
       
       // Yellow dashes (10 on, 20 off) of the same width are drawn over the red stroke, so the
       // outline alternates yellow and red.
       this.mPaintDashed = new Paint();
       this.mPaintDashed.setAntiAlias(true);
       this.mPaintDashed.setDither(true);
       this.mPaintDashed.setColor(0xFFFFFF00);
       this.mPaintDashed.setStyle(Paint.Style.STROKE);
       this.mPaintDashed.setStrokeJoin(Paint.Join.ROUND);
       this.mPaintDashed.setStrokeCap(Paint.Cap.ROUND);
       this.mPaintDashed.setStrokeWidth(12);
       this.mPaintDashed.setPathEffect(new DashPathEffect(new float[] {10, 20}, 0));
       
       // White fill used as the mask in touch_up; its style and transfer mode are changed there
       // and set back afterwards.
       this.mPaintFill = new Paint();
       this.mPaintFill.setAntiAlias(true);
       this.mPaintFill.setDither(true);
       this.mPaintFill.setColor(0xFFFFFFFF);
       this.mPaintFill.setStyle(Paint.Style.FILL);
       this.mPaintFill.setStrokeJoin(Paint.Join.ROUND);
       this.mPaintFill.setStrokeCap(Paint.Cap.ROUND);
       this.mPaintFill.setStrokeWidth(6);
       
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        
        // Both overlays are reallocated on every size change, which discards any committed
        // outline.
        this.offscreenBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        this.offscreenCanvas = new Canvas(this.offscreenBitmap);
        
        this.offscreenBitmapForZoom = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        this.offscreenCanvasForZoom = new Canvas(this.offscreenBitmapForZoom);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // Draw order, back to front: black background, fitted image, committed outline overlay,
        // then the live path as a red stroke with yellow dashes on top.
        canvas.drawColor(0xFF000000);
        
        if( !this.isInEditMode() ) {
            if(this.original != null) {
                canvas.drawBitmap(this.original, matrix, null);
            }
            canvas.drawBitmap(this.offscreenBitmap, 0, 0, mBitmapPaint);
            canvas.drawPath(mPath, mPaint);
            canvas.drawPath(mPath, mPaintDashed);
        }
    }
    
    /**
     * Redraws the image and the live path onto the zoom snapshot at each accepted point and passes
     * the view-coordinate touch point.
     */
    private void zoomCropping(float mX, float mY) {
        if(this.crop_zoom != null) {
            this.offscreenCanvasForZoom.drawBitmap(this.original, this.matrix, null);
            this.offscreenCanvasForZoom.drawPath(mPath, mPaint);
            this.offscreenCanvasForZoom.drawPath(mPath, mPaintDashed);
            
            this.crop_zoom.source = this;
            this.crop_zoom.sourceBitmap = this.offscreenBitmapForZoom;
            this.crop_zoom.touchX = mX;
            this.crop_zoom.touchY = mY;
            this.crop_zoom.invalidate();
        }
    }
    private void zoomClear() {
        if(this.crop_zoom != null) {
            this.crop_zoom.sourceBitmap = null;
            this.crop_zoom.invalidate();
        }
    }
    
    private float mX, mY;
    private void touch_start(float x, float y) {
        // A new touch discards the previous path and wipes both overlays, so only one outline is
        // shown at a time.
        mPath.reset();
        mPath.moveTo(x, y);
        this.offscreenCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        this.offscreenCanvasForZoom.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        mX = x;
        mY = y;
        
        zoomCropping(x, y);
    }
    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        // Smooths the stroke by curving to the midpoint between the last accepted point and the
        // new one, with the last point as control. Example: from (100,100), a move to (110,104)
        // ends the curve at (105,102); a move to (102,103) is under 4 on both axes and is dropped,
        // leaving mX and mY unchanged.
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
            mX = x;
            mY = y;
            
            zoomCropping(x, y);
        }
    }
    private void touch_up() {
        // Extends to the last accepted point and closes back to the start, so an open stroke still
        // becomes a fillable region.
        mPath.lineTo(mX, mY);
        // commit the path to our offscreen
        mPath.close();
        offscreenCanvas.drawPath(mPath, mPaint); // red border
        offscreenCanvas.drawPath(mPath, mPaintDashed); // dashed border
        
        zoomClear();
        
        // =================================================
        
        if(this.resultCanvas != null) {
            // Without a result canvas, the path is neither mapped nor reset and stays on screen.
            this.resultCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            
            // Maps the path into image pixels in place, which is why it was drawn onto the view
            // overlay before this step.
            mPath.transform(matrixInversed);
            this.resultCanvas.drawPath(mPath, mPaintFill); // fill
            
            // With SRC_IN, the image is kept only where the white fill is already opaque, so
            // everything outside the outline stays transparent.
            mPaintFill.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            this.resultCanvas.drawBitmap(this.original, 0, 0, mPaintFill);
            
            // The stroke still uses SRC_IN, so it paints white only over pixels already inside the
            // mask, a band along the inner edge of the outline; style and transfer mode are then
            // restored because the paint is reused.
            mPaintFill.setStyle(Paint.Style.STROKE);
            this.resultCanvas.drawPath(mPath, mPaintFill); // border
            mPaintFill.setStyle(Paint.Style.FILL);
            mPaintFill.setXfermode(null);
            
            try {
                mPath.computeBounds(this.cropped_bounds, true);
                
                // Clamps the bounds to the image. Example: bounds (-20, 50, 300, 1200) on a
                // 1000x1000 image become (0, 50, 300, 1000), giving a 300x950 crop.
                if(this.cropped_bounds.left < 0) this.cropped_bounds.left = 0;
                if(this.cropped_bounds.top < 0) this.cropped_bounds.top = 0;
                if(this.cropped_bounds.right > this.result.getWidth()) { this.cropped_bounds.right = this.result.getWidth(); }
                if(this.cropped_bounds.bottom > this.result.getHeight()) { this.cropped_bounds.bottom = this.result.getHeight(); }
                
                // An outline under a pixel wide or high, such as a tap, or one lying wholly outside
                // the image skips cropping. The previous cropped bitmap and file are left as they are.
                if( ((int)this.cropped_bounds.width() > 0) && ((int)this.cropped_bounds.height() > 0) ) {
                    if( (cropped != null) && (!cropped.isRecycled()) ) {
                        cropped.recycle();
                    }
                    
                    cropped = Bitmap.createBitmap(this.result,
                            (int)this.cropped_bounds.left, (int)this.cropped_bounds.top,
                            (int)this.cropped_bounds.width(), (int)this.cropped_bounds.height());
                    // Writes to a fixed hidden file name, overwriting the previous crop; a failed
                    // write is only printed, and the new cropped bitmap is kept.
                    UtilsBellaLia.saveBitmapToPNG(cropped, new File( ((ActivityAnimateCrop)this.context).Global().tempLibraryFolder, ".crop-temp.png") );
                }
            } catch(IOException e) {
                e.printStackTrace();
            }
            
            // Reset so onDraw does not draw the image-space path over the view; the visible
            // outline now lives in the overlay.
            mPath.reset();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        
        
        // getAction is not masked, so cancel and second-finger events match no case and are
        // ignored; returning true keeps the rest of the gesture coming to this view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touch_start(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touch_move(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                touch_up();
                invalidate();
                break;
        }
        
        return true;
    }
    
}
