package org.askerov.dynamicgrid;

/**
 * Stand-in for the drag listener of the DynamicGrid library (not served).
 */
public interface j {
	void onDragStarted(int position);

	void onDragPositionsChanged(int oldPosition, int newPosition);
}
