package org.askerov.dynamicgrid;

/**
 * Stand-in for the drop listener of the DynamicGrid library (not served): told when a dragged
 * item is let go.
 */
public interface k {
	void onActionDrop();
}
