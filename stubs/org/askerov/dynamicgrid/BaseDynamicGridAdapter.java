package org.askerov.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for BaseDynamicGridAdapter, the base adapter of the DynamicGrid library (not served):
 * holds the grid's items in order; DynamicGridView moves them while an item is dragged. Subclasses
 * write getView.
 */
public abstract class BaseDynamicGridAdapter extends BaseAdapter {
	private final List<Object> items = new ArrayList<Object>();
	final int columnCount;

	protected BaseDynamicGridAdapter(Context context, int columnCount) {
		this.columnCount = columnCount;
	}

	/** Replaces all items. */
	public void set(List<?> newItems) {
		items.clear();
		items.addAll(newItems);
		notifyDataSetChanged();
	}

	/** Appends the items. */
	public void add(List<?> newItems) {
		items.addAll(newItems);
		notifyDataSetChanged();
	}

	public void add(int position, Object item) {
		items.add(position, item);
		notifyDataSetChanged();
	}

	public void remove(Object item) {
		items.remove(item);
		notifyDataSetChanged();
	}

	/** The items in their current order. */
	public List<Object> getItems() {
		return items;
	}

	void reorderItems(int from, int to) {
		items.add(to, items.remove(from));
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
