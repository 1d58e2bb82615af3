package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ORM library's query over one model table.
 */
public final class From {
	private final Class<? extends Model> type;

	From(Class<? extends Model> type) {
		this.type = type;
	}

	/**
	 * Every row of the table as a model, in id order.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Model> List<T> execute() {
		List<T> list = new ArrayList<T>();
		Cursor cursor = ActiveAndroid.getDatabase().query(ActiveAndroid.getTableName(type), null, null, null, null, null, "Id");
		try {
			while (cursor.moveToNext()) {
				Model model = type.getDeclaredConstructor().newInstance();
				model.loadFromCursor(cursor);
				list.add((T) model);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			cursor.close();
		}
		return list;
	}
}
