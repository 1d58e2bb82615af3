/*
 * Models one item placed on a CanvasView: an image when text is null, or a speech bubble whose
 * text drawText lays out and draws. Position (left, top), rotation and scale change through
 * setters that redraw the owning view, and the animate methods drive those same setters by
 * property name through ObjectAnimator. contains and setScaleFocus map a canvas point into the
 * item's local box using the inverse of its transform. They work in a static matrix and point
 * array that all instances share. Transient fields are left unset by serialization, and drawText
 * recreates its text resources lazily.
 */
package tv.bellalia.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;

import java.io.Serializable;
import java.util.Date;

import tv.bellalia.Global;

public class CanvasImageRon implements Serializable, Cloneable {
	public static final transient String TAG = "CanvasImageRon";
	private static final long serialVersionUID = 4473736891213216935L;

	/**
	 * Static scratch objects shared by every instance; being static they are not serialized, and
	 * contains and drawText recreate them if they are null.
	 */
	public static Matrix matrix = null;
	public static float[] mapPoint = null;
	
	public boolean isLocationReady = true;
	
	/**
	 * Millisecond creation time, set only by the image constructor; text items keep -1.
	 */
	public long objectIDonCanvas = -1;
	public String text = null;
	public double scale = 1.0;
	/**
	 * Pivot in local pixels that setScaleFocus updates; it starts at the item's centre.
	 */
	public int scaleFocusX = 0;
	public int scaleFocusY = 0;
	public double scaleText = 1.0;
	
	public String bubbleStyle = null;
	/**
	 * Forces drawText to reload the bubble drawable after bubbleStyle changes. After
	 * deserialization it reads false, but the transient bubble is then null, which also triggers a
	 * reload.
	 */
	public transient boolean toUpdateBubbleStyle = true;
	
	public int width;
	public int height;
	
	public boolean isRecyclable = false;
	/**
	 * Not serialized, so a deserialized image item has no bitmap until one is assigned.
	 */
	public transient Bitmap bitmap;
	public boolean flipped = false;
	public double scaleReset = 1.0;
	
	public double rotation = 0;
	public int top;
	public int left;
	
	public int index;
	int newTop;
	int newLeft;
	double newScale;
	
	
	public String pathWhole = null;
	public transient Uri uri = null;
	
	public transient CanvasView canvasView = null;
	
	
	boolean fitWidth = false;
	float texsSizeBase = 55;
	int textBubblePaddingTop = 30;
	int textBubblePaddingLeft = 60;
	int textBubblePaddingRight = 20;
	int textBubblePaddingBottom = 50;
	
	
	// ==========================================================
	
	transient Rect bubbleBounds = null;
	transient Rect bubblePadding = null;
	transient TextPaint mTextPaint;
	transient DynamicLayout mTextLayout;
	transient SpannableStringBuilder textSpannable = null;
	transient float bubbleWidth;
	
	transient NinePatchDrawable bubble;
	
	
	public CanvasImageRon(Bitmap bitmap, int index, int width, int height, CanvasView canvas, String pathWhole) {
		this.canvasView = canvas;
		this.pathWhole = pathWhole;
		
		this.bitmap = bitmap;
		this.index = index;
		this.width = width;
		this.height = height;
		
		// Accessed through this but static, so only the first instance built creates the shared
		// scratch objects.
		if(this.matrix == null) {
			this.matrix = new Matrix();
			this.mapPoint = new float[2];
		}
		
		// Integer division, so an odd 201-pixel width puts the focus at 100.
		this.scaleFocusX = this.width / 2;
		this.scaleFocusY = this.height / 2;
		
		this.objectIDonCanvas = new Date().getTime();
		this.isLocationReady = true;
	}
	
	/**
	 * Width and height stay 0 until drawText sets them from the text layout, so before the first
	 * draw contains matches little more than the item's top-left point.
	 */
	public CanvasImageRon(String text, CanvasView canvas) {
		if(this.matrix == null) {
			this.matrix = new Matrix();
			this.mapPoint = new float[2];
		}
		
		this.scaleText = 1f;
		this.scale = 1f;
		
		this.canvasView = canvas;
		this.text = text;
	}
	
	/**
	 * Copies placement but not the scale focus or the flip flag.
	 */
	public void copyLocationFrom(CanvasImageRon relateTO) {
		this.top = relateTO.top;
		this.left = relateTO.left;
		
		this.rotation = relateTO.rotation;
		
		this.scale = relateTO.scale;
	}
	
	public void setDefaultLocation(int canvasWidth, int canvasHeight) {
		// Centres the item on the canvas. Example: a 400x300 item on a 1080x1920 canvas gets top
		// 960-150 = 810 and left 540-200 = 340.
		this.top = canvasHeight / 2 - this.height / 2;
		this.left = canvasWidth / 2 - this.width / 2;
		
		this.rotation = 0;
		this.scale = 1f;
	}
	
	/**
	 * Lets the anonymous listeners in animateDelete refer to this item, since this inside them is
	 * the listener.
	 */
	public CanvasImageRon getMe() {
		return this;
	}
	
	public void changeObject(Bitmap bitmap, String pathWhole) {
		
		// Text items ignore the call. The old bitmap is recycled before the new one is stored, and
		// size and focus come from the new bitmap while position, rotation and scale are kept.
		if( text == null ) {
			if( (this.bitmap != null) && (!this.bitmap.isRecycled()) ) {
				this.bitmap.recycle();
			}
			
			this.bitmap = bitmap;
			
			this.width = this.bitmap.getWidth();
			this.height = this.bitmap.getHeight();
			
			this.scaleFocusX = this.width / 2;
			this.scaleFocusY = this.height / 2;
			
			isLocationReady = true;
			
			this.pathWhole = pathWhole;
		}
	}
	
	
	public void setScaleFocus(float x, float y) {
		
		mapPoint[0] = x;
		mapPoint[1] = y;
		
		// Builds the forward local-to-canvas transform, inverts it and maps the touch point into
		// local pixels to get the new focus. Example: rotation 0, scale 2, focus (100,50), left
		// 10, top 20: canvas (210,120) minus (10,20) gives (200,100), then (200-100)/2+100 = 150
		// and (100-50)/2+50 = 75, so the focus becomes (150,75).
		matrix.reset();
		matrix.postRotate((float)(-rotation), width / 2, height / 2);
		matrix.postScale((float)(scale), (float)(scale), scaleFocusX, scaleFocusY);
		matrix.postTranslate(left, top);
		
		matrix.invert(matrix);
		matrix.mapPoints(mapPoint);
		scaleFocusX = (int)mapPoint[0];
		scaleFocusY = (int)mapPoint[1];
		
	}
	
	public boolean contains(float x, float y) {
		boolean isTouched = true;
		
		if(matrix == null) {
            matrix = new Matrix();
        }
		
		if(mapPoint == null) {
		    mapPoint = new float[2];
		}
		
		mapPoint[0] = x;
		mapPoint[1] = y;
		
		matrix.reset();
		
		// Images are scaled about their centre here, not about scaleFocus as in setScaleFocus;
		// text is tested with translation only, so its rotation is ignored.
		if(text == null) {
            matrix.postRotate((float)(-rotation), width / 2, height / 2);
            matrix.postScale((float)(scale), (float)(scale), width / 2, height / 2);
            matrix.postTranslate(left, top);
		} else {
		    matrix.postTranslate(left, top);
		}
		
		matrix.invert(matrix);
		
		
		
		matrix.mapPoints(mapPoint);
		
		// touch point in the object's local coordinates
		float tx = (int)mapPoint[0];
		float ty = (int)mapPoint[1];
		
		// Edges are inclusive, and the mapped point is truncated toward zero first. Example: a
		// 200x100 image at left 50, top 50 with scale 1 and no rotation maps canvas (250,150) to
		// (200,100), which counts as a hit.
		if(    (0 <= tx) && (0 <= ty)
			&& (width >= tx) && (height >= ty) 
			) {
			
		} else {
			isTouched = false;
		}
        
		return isTouched;
	}
	
	// =========================================================================================
	
	public void setLeft(int left) {
		// ObjectAnimator finds this setter by the property name "left"; every call redraws the
		// owning view, which is what makes the animations visible.
		this.left = left;
		if(canvasView != null) {
			
			this.canvasView.invalidate();
		}
		
	}
	public void animateLeft(int leftTarget) {
    	ObjectAnimator bounceAnim = ObjectAnimator.ofInt(this, "left", left, leftTarget);
    	bounceAnim.setDuration(250);
    	bounceAnim.start();
    }
	
	public void setTop(int top) {
		this.top = top;
		if(canvasView != null) {
			
			this.canvasView.invalidate();
		}
		
	}
	public void animateTop(int topTarget) {
    	ObjectAnimator bounceAnim = ObjectAnimator.ofInt(this, "top", top, topTarget);
    	bounceAnim.setDuration(250);
    	bounceAnim.start();
    }
	
	
	
	

	/**
	 * Takes a float so the "scale" float animators can call it, although the field is a double.
	 */
	public void setScale(float scale) {
		this.scale = scale;
		if(canvasView != null) {
			
			this.canvasView.invalidate();
		}
		
	}
	/**
	 * Each animate method runs 250 ms from the current value to the target through the matching
	 * setter.
	 */
	public void animateScale(double scaleTarget) {
    	ObjectAnimator bounceAnim = ObjectAnimator.ofFloat(this, "scale", (float)scale, (float)scaleTarget);
    	bounceAnim.setDuration(250);
    	bounceAnim.start();
    }
	
	
	public void setScaleText(float scaleText) {
		this.scaleText = scaleText;
		if(canvasView != null) {
			
			this.canvasView.invalidate();
		}
		
	}
	public void animateScaleText(double scaleText) {
    	ObjectAnimator bounceAnim = ObjectAnimator.ofFloat(this, "scaleText", (float)this.scaleText, (float)scaleText);
    	bounceAnim.setDuration(250);
    	bounceAnim.start();
    }
	
	

	public void setRotation(float rotation) {
		this.rotation = rotation;
		if(canvasView != null) {
			
			this.canvasView.invalidate();
		}
		
	}
	public void animateRotation(double rotationTarget) {
    	ObjectAnimator bounceAnim = ObjectAnimator.ofFloat(this, "rotation", (float)rotation, (float)rotationTarget);
    	bounceAnim.setDuration(250);
    	bounceAnim.start();
    }
	
	
	
	/**
	 * Pulses the scale to 1.2 times and back over 300 ms; animateScaleUpAndBack does the same, and
	 * animateJumpIntoGrid dips to 0.8 times over 150 ms.
	 */
	public void animateJumpOutOfGrid() {
		ObjectAnimator bounceAnim = ObjectAnimator.ofFloat(this,
				"scale",
                (float)this.scale,
                1.2f * (float)this.scale,
                (float)this.scale);
    	bounceAnim.setDuration(300);
    	bounceAnim.start();
    }
	public void animateJumpIntoGrid() {
		ObjectAnimator bounceAnim = ObjectAnimator.ofFloat(this,
				"scale",
				(float)this.scale,
				0.8f * (float)this.scale,
				(float)this.scale);
    	bounceAnim.setDuration(150);
    	bounceAnim.start();
    }
	
	public void animateScaleUpAndBack() {
		ObjectAnimator bounceAnim = ObjectAnimator.ofFloat(this,
				"scale",
                (float)this.scale,
                1.2f * (float)this.scale,
                (float)this.scale);
    	bounceAnim.setDuration(300);
    	bounceAnim.start();
    }
	
	public void animateDelete() {
		// Image items shrink through scale. Text items shrink through scaleText, which sets the
		// font size in drawText, and are then removed the same way.
		if(text == null) {
			ObjectAnimator bounceAnim = ObjectAnimator.ofFloat(this,
                "scale",
                (float)this.scale,
                0f);
	    	bounceAnim.setDuration(250);
	    	bounceAnim.addListener(new AnimatorListenerAdapter() {

				@Override
				public void onAnimationEnd(Animator animation) {
					// Removal, the activity refresh and the redraw happen only when the animation
					// ends. With isRecyclable, the bitmap reference is dropped but not recycled.
					canvasView.objectList.remove(getMe());
					canvasView.activity.refreshAfterRemoval();
					canvasView.invalidate();
					
					if(isRecyclable) {
						bitmap = null;
					}
				}
				 
	    	});
			
	    	bounceAnim.start();
		} else {
			ObjectAnimator bounceAnim = ObjectAnimator.ofFloat(this,
	    			"scaleText",
	                (float)this.scaleText,
	                0f);
	    	bounceAnim.setDuration(250);
	    	bounceAnim.addListener(new AnimatorListenerAdapter() {

				@Override
				public void onAnimationEnd(Animator animation) {
					canvasView.objectList.remove(getMe());
					canvasView.activity.refreshAfterRemoval();
					canvasView.invalidate();
				}
				 
	    	});
			
	    	bounceAnim.start();
		}
    	
    }
	
	// ==========================================================
	
	public void drawText(Canvas canvas) {
		// The paint is created once; its size is reset on every draw from scaleText, for example
		// 55 x 1.5 = 82.5.
		if(mTextPaint == null) {
			mTextPaint = new TextPaint();
			mTextPaint.setTextSize(texsSizeBase);
			mTextPaint.setTypeface(Global.getTypefaceComic(canvasView.activity, "LoveYaLikeASister.ttf"));
		}
		
		// drawing text
		mTextPaint.setTextSize((float)(texsSizeBase * scaleText));
		
		
		
		// Integer arithmetic runs before the float store: a 1080-pixel canvas gives 720, and scale
		// 0.5 makes the bubble 360 wide, with a floor of 50.
		bubbleWidth = canvas.getWidth() * 2 / 3;
		bubbleWidth = (float)(scale * bubbleWidth);
		
		// limit width to 50!!
		if(bubbleWidth < 50) bubbleWidth = 50;
		
		
		// The builder is reused but refilled on every draw, so edits to text show up.
		if(textSpannable == null) {
			textSpannable = new SpannableStringBuilder(text);
		} else {
			textSpannable.clear();
			textSpannable.append(text);
		}
		
		if(mTextLayout == null) {
			mTextLayout = new DynamicLayout(
				textSpannable,
	            mTextPaint,
	            (int)bubbleWidth,
	            Layout.Alignment.ALIGN_CENTER,
	            (float)1.0,
	            (float)0.0,
	            false
	            );
		} else {
			// The layout is rebuilt whenever the whole-pixel bubble width differs from its current
			// width, larger or smaller, and is kept otherwise.
			if( (int) bubbleWidth > mTextLayout.getWidth() ) {
				// resized bigger
				mTextLayout = new DynamicLayout(textSpannable, mTextPaint, (int)bubbleWidth, Layout.Alignment.ALIGN_CENTER, (float) 1.0, (float) 0.0, false);
			} else if( (int) bubbleWidth < mTextLayout.getWidth() ) {
				
				mTextLayout = new DynamicLayout(textSpannable, mTextPaint, (int)bubbleWidth, Layout.Alignment.ALIGN_CENTER, (float) 1.0, (float) 0.0, false);
			}
		}

        
		// The item's size follows the laid-out text box, so contains and the rotation pivot use
		// that box.
		width = mTextLayout.getWidth();
        height = mTextLayout.getHeight();
        
        if(bubbleStyle == null) {
        	bubbleStyle = "bubble2";
        	toUpdateBubbleStyle = true;
        }
        
        
        
        
        if(bubble == null || toUpdateBubbleStyle) {
        	// Looks up the drawable resource by the style name and casts it to a nine-patch.
        	int id = canvasView.activity.getResources().getIdentifier(bubbleStyle, "drawable", canvasView.activity.getPackageName());
	        bubble = (NinePatchDrawable)ContextCompat.getDrawable(canvasView.activity, id);
	        toUpdateBubbleStyle = false;
        }
        
        
        
        if(bubbleBounds == null) { 
	        bubbleBounds = new Rect();
	        bubblePadding = new Rect();
        }
        
        // Grows the bounds by the nine-patch padding so the text box sits inside the bubble's
        // content area. Example: padding left 60, top 30, right 20, bottom 50 around a 360x200 box
        // gives bounds (-60, -30, 380, 250).
        bubble.getPadding(bubblePadding);
        bubbleBounds.set(
        		-bubblePadding.left,
        		-bubblePadding.top,
        		width + bubblePadding.right,
        		height + bubblePadding.bottom
        		);
        bubble.setBounds(bubbleBounds);
        
        
        // Each pass is wrapped in save and restore, so its transform does not leak into later
        // drawing on the same canvas.
        canvas.save();
       
        
        if(matrix == null) {
            matrix = new Matrix();
        }
        matrix.reset();
        matrix.postRotate((float)(-rotation), width / 2, height / 2);
        matrix.postTranslate(left, top);
        
        // Mirrors only the bubble, about its own centre before it is turned, so a flipped bubble
        // leans the same way as its text.
        if(flipped) {
        	matrix.preScale(-1, 1, width / 2f, height / 2f);
        }
        
        canvas.concat(matrix);
        bubble.draw(canvas);
        canvas.restore();
        
       
        
        canvas.save();
        
        // The text pass rebuilds the same rotate-then-translate matrix without the flip, so the
        // text is never mirrored.
        matrix.reset();
        matrix.postRotate((float)(-rotation), width / 2, height / 2);
        matrix.postTranslate(left, top);
        canvas.concat(matrix);
        mTextLayout.draw(canvas);
        
        canvas.restore();
	}
	
	// ==========================================================
	
	@Override
    public Object clone() {

        // Shallow copy: the clone shares the bitmap, canvas view, paint and layout with this item.
        // Because the class implements Cloneable, the catch is not reached in practice.
        Object clone = null;

        try {
        	clone = super.clone();
        } catch (CloneNotSupportedException e) {
        	e.printStackTrace();
        }

        return clone;
    }
	
	@Override
	public String toString() {
		return "=====>" + " path " + pathWhole + " top " + top + " left " + left + " width " + width + " height " + height + " rotation " + rotation + " scale " + scale + " scaleReset " + scaleReset + "\ntext " + text;
	}
	
}
