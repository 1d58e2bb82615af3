/*
 * Keeps both thumbs and the play marker as fractions 0..1 of the absolute range, and converts
 * those fractions to values for the listener and to x positions for drawing and touch. A press
 * takes the nearer thumb, and the following moves drag it, clamped so that the two thumbs never
 * cross. The listener gets values when the thumb is released, and also on every move when
 * notifyWhileDragging is set. Changing the absolute bounds keeps the fractions, so the selected
 * values move with the bounds.
 */
package tv.bellalia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar with two thumbs that select a range [min, max] inside [absolute min, absolute max],
 * and a marker for the current play position. Values are numbers of type T (Integer: rounded).
 */
public class RangeSeekBar<T extends Number> extends View {

	public interface OnRangeSeekBarChangeListener<T> {
		void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue, boolean isDragging);
	}

	/**
	 * Values of pressedThumb; 0 means no thumb is held.
	 */
	private static final int MIN_THUMB = 1;
	private static final int MAX_THUMB = 2;

	private T absoluteMinValue;
	private T absoluteMaxValue;
	// selected range and play position as fractions 0..1 of the absolute range
	private double normalizedMin = 0d;
	private double normalizedMax = 1d;
	/**
	 * Set only by setCurrentThumb; touches never move it.
	 */
	private float current = 0f;
	private int pressedThumb = 0;
	private boolean notifyWhileDragging = false;
	private OnRangeSeekBarChangeListener<T> listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * 12 dp in pixels, e.g. 24 at density 2; the track is inset by this at both ends, so thumbs at
	 * 0 and 1 are drawn in full.
	 */
	private final float thumbRadius;

	public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
		super(context);
		this.absoluteMinValue = absoluteMinValue;
		this.absoluteMaxValue = absoluteMaxValue;
		thumbRadius = 12 * context.getResources().getDisplayMetrics().density;
		setFocusable(true);
	}

	/**
	 * Only the bound changes; the stored fractions stay, so the selected values shift.
	 */
	public void setAbsoluteMinValue(T value) {
		absoluteMinValue = value;
		invalidate();
	}

	public void setAbsoluteMaxValue(T value) {
		absoluteMaxValue = value;
		invalidate();
	}

	/**
	 * The value is converted with the current absolute bounds, so those bounds should be set
	 * first; values outside them are clamped.
	 */
	public void setSelectedMinValue(T value) {
		normalizedMin = valueToNormalized(value);
		invalidate();
	}

	public void setSelectedMaxValue(T value) {
		normalizedMax = valueToNormalized(value);
		invalidate();
	}

	/** Moves the play position marker to a fraction (0..1) of the whole range. */
	public void setCurrentThumb(float fraction) {
		// Example: 1.3 is stored as 1 and -0.2 as 0.
		current = Math.max(0f, Math.min(1f, fraction));
		invalidate();
	}

	public void setNotifyWhileDragging(boolean flag) {
		notifyWhileDragging = flag;
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	private double range() {
		return absoluteMaxValue.doubleValue() - absoluteMinValue.doubleValue();
	}

	private double valueToNormalized(T value) {
		// A zero range would divide by zero, so every value maps to 0.
		if (range() == 0) {
			return 0d;
		}
		// Example: with bounds 0..200, a value of 50 gives 0.25 and 250 gives 1.
		return Math.max(0d, Math.min(1d, (value.doubleValue() - absoluteMinValue.doubleValue()) / range()));
	}

	@SuppressWarnings("unchecked")
	private T normalizedToValue(double normalized) {
		// Example: 0.25 of 0..200 gives 50. With an Integer minimum the result is rounded, so 1/3
		// of 0..10 becomes 3; otherwise it is a Double.
		double v = absoluteMinValue.doubleValue() + normalized * range();
		if (absoluteMinValue instanceof Integer) {
			return (T) Integer.valueOf((int) Math.round(v));
		}
		return (T) Double.valueOf(v);
	}

	private float normalizedToScreen(double normalized) {
		// Example: 300 wide with radius 24 gives a track from 24 to 276, and 0.5 lands at 150.
		return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
	}

	private double screenToNormalized(float x) {
		float width = getWidth() - 2 * thumbRadius;
		// Before layout, or when the view is narrower than two thumbs, every x maps to 0.
		if (width <= 0) {
			return 0d;
		}
		return Math.max(0d, Math.min(1d, (x - thumbRadius) / width));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED ? MeasureSpec.getSize(widthMeasureSpec) : 200;
		// the bar keeps its own height, also where it is added MATCH_PARENT high
		int height = (int) (thumbRadius * 3);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getHeight() / 2f;
		float minX = normalizedToScreen(normalizedMin);
		float maxX = normalizedToScreen(normalizedMax);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.GRAY);
		// The whole track is grey and 4 pixels high; the selected part is drawn over it in blue, 6
		// pixels high.
		canvas.drawRect(thumbRadius, centerY - 2, getWidth() - thumbRadius, centerY + 2, paint);
		paint.setColor(Color.rgb(0x33, 0xB5, 0xE5));
		canvas.drawRect(minX, centerY - 3, maxX, centerY + 3, paint);

		// play position
		paint.setColor(Color.WHITE);
		float currentX = normalizedToScreen(current);
		canvas.drawRect(currentX - 2, centerY - thumbRadius, currentX + 2, centerY + thumbRadius, paint);

		paint.setColor(pressedThumb == MIN_THUMB ? Color.LTGRAY : Color.WHITE);
		// Thumbs are drawn at 80% of the radius, the held one light grey.
		canvas.drawCircle(minX, centerY, thumbRadius * 0.8f, paint);
		paint.setColor(pressedThumb == MAX_THUMB ? Color.LTGRAY : Color.WHITE);
		canvas.drawCircle(maxX, centerY, thumbRadius * 0.8f, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// the nearer thumb is taken, within twice the thumb radius
				float toMin = Math.abs(x - normalizedToScreen(normalizedMin));
				float toMax = Math.abs(x - normalizedToScreen(normalizedMax));
				pressedThumb = 0;
				if (Math.min(toMin, toMax) <= 2 * thumbRadius) {
					// When both thumbs sit on the same spot, a touch left of them takes the min
					// thumb so it can move left, and any other touch takes the max thumb so it can
					// move right.
					pressedThumb = toMin < toMax || (toMin == toMax && x < normalizedToScreen(normalizedMin)) ? MIN_THUMB : MAX_THUMB;
				}
				if (pressedThumb == 0) {
					// A press away from both thumbs is not consumed, so the parent can handle the
					// gesture.
					return false;
				}
				setPressed(true);
				// Stops a scrolling parent from taking over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
				trackTouch(x);
				invalidate();
				return true;
			case MotionEvent.ACTION_MOVE:
				if (pressedThumb != 0) {
					trackTouch(x);
					if (notifyWhileDragging) {
						notifyListener(true);
					}
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (pressedThumb != 0) {
					// The last x is applied first, so the listener gets the final position with
					// isDragging false.
					trackTouch(x);
					pressedThumb = 0;
					setPressed(false);
					invalidate();
					notifyListener(false);
				}
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}

	private void trackTouch(float x) {
		double normalized = screenToNormalized(x);
		if (pressedThumb == MIN_THUMB) {
			// Each thumb is clamped to the other one, so they can meet but never pass.
			normalizedMin = Math.min(normalized, normalizedMax);
		} else if (pressedThumb == MAX_THUMB) {
			normalizedMax = Math.max(normalized, normalizedMin);
		}
		invalidate();
	}

	private void notifyListener(boolean isDragging) {
		if (listener != null) {
			listener.onRangeSeekBarValuesChanged(this, normalizedToValue(normalizedMin), normalizedToValue(normalizedMax), isDragging);
		}
	}
}
