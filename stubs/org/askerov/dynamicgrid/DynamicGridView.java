package org.askerov.dynamicgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * Stand-in for the DynamicGridView of the DynamicGrid library (not served): a GridView whose
 * items can be moved by dragging. In edit mode (startEditMode(position)) the item under the finger
 * is moved to each position the finger passes; letting go tells the drop listener.
 */
public class DynamicGridView extends GridView {
	/** The drag listener of the DynamicGrid library. */
	public interface OnDragListener {
		void onDragStarted(int position);

		void onDragPositionsChanged(int oldPosition, int newPosition);
	}

	/** The drop listener of the DynamicGrid library: told when a dragged item is let go. */
	public interface OnDropListener {
		void onActionDrop();
	}

	private OnDragListener dragListener;
	private OnDropListener dropListener;
	private boolean editMode = false;
	private int dragPosition = AdapterView.INVALID_POSITION;

	public DynamicGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (adapter instanceof BaseDynamicGridAdapter) {
			setNumColumns(((BaseDynamicGridAdapter) adapter).columnCount);
		}
		super.setAdapter(adapter);
	}

	public void setOnDragListener(OnDragListener listener) {
		dragListener = listener;
	}

	public void setOnDropListener(OnDropListener listener) {
		dropListener = listener;
	}

	/** Starts edit mode, dragging the item at position. */
	public void startEditMode(int position) {
		editMode = true;
		dragPosition = position;
		if (dragListener != null) {
			dragListener.onDragStarted(position);
		}
	}

	/** Ends edit mode. */
	public void stopEditMode() {
		editMode = false;
		dragPosition = AdapterView.INVALID_POSITION;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!editMode) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				int position = pointToPosition((int) event.getX(), (int) event.getY());
				if (position != AdapterView.INVALID_POSITION && dragPosition != AdapterView.INVALID_POSITION
						&& position != dragPosition && getAdapter() instanceof BaseDynamicGridAdapter) {
					((BaseDynamicGridAdapter) getAdapter()).reorderItems(dragPosition, position);
					if (dragListener != null) {
						dragListener.onDragPositionsChanged(dragPosition, position);
					}
					dragPosition = position;
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dropListener != null) {
					dropListener.onActionDrop();
				} else {
					stopEditMode();
				}
				return true;
			default:
				return true;
		}
	}
}
