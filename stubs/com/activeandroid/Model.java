/*
 * Maps each @Column field of a subclass to a column of its class's table by reflection, inserting
 * the row on the first save and updating it by Id afterwards.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;

import java.lang.reflect.Field;

/**
 * Stand-in for the ORM library's model base class: a row of its class's table (see
 * ActiveAndroid). getId is null until the first save.
 */
public abstract class Model {
	private Long mId;

	public Model() {
	}

	public final Long getId() {
		return mId;
	}

	/**
	 * Inserts the row on the first save, updates it afterwards.
	 */
	public final void save() {
		String table = ActiveAndroid.getTableName(getClass());
		ContentValues values = new ContentValues();
		try {
			for (Field field : ActiveAndroid.getColumnFields(getClass())) {
				String column = field.getAnnotation(Column.class).name();
				Object value = field.get(this);
				if (value == null) {
					values.putNull(column);
				} else if (value instanceof Boolean) {
					values.put(column, (Boolean) value ? 1 : 0);
				} else if (value instanceof Float || value instanceof Double) {
					values.put(column, ((Number) value).doubleValue());
				} else if (value instanceof Number) {
					values.put(column, ((Number) value).longValue());
				} else {
					values.put(column, value.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		if (mId == null) {
			mId = ActiveAndroid.getDatabase().insertOrThrow(table, null, values);
		} else {
			ActiveAndroid.getDatabase().update(table, values, "Id=?", new String[] { mId.toString() });
		}
	}

	public final void delete() {
		if (mId != null) {
			ActiveAndroid.getDatabase().delete(ActiveAndroid.getTableName(getClass()), "Id=?", new String[] { mId.toString() });
		}
	}

	/**
	 * Fills the id and the @Column fields from the cursor's current row.
	 */
	public final void loadFromCursor(Cursor cursor) {
		mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
		try {
			for (Field field : ActiveAndroid.getColumnFields(getClass())) {
				int index = cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).name());
				Class<?> t = field.getType();
				if (cursor.isNull(index)) {
					if (!t.isPrimitive()) {
						field.set(this, null);
					}
				} else if (t == String.class) {
					field.set(this, cursor.getString(index));
				} else if (t == boolean.class || t == Boolean.class) {
					field.set(this, cursor.getLong(index) != 0);
				} else if (t == int.class || t == Integer.class) {
					field.set(this, cursor.getInt(index));
				} else if (t == long.class || t == Long.class) {
					field.set(this, cursor.getLong(index));
				} else if (t == float.class || t == Float.class) {
					field.set(this, cursor.getFloat(index));
				} else {
					field.set(this, cursor.getDouble(index));
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
