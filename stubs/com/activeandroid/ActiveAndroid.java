package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.activeandroid.annotation.Column;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the ORM library (not served): models live in the app's SQLite database
 * "Application.db", one table per model class named after the class, with an "Id" key and one
 * column per @Column field. A table is made the first time its class is used. initialize must run
 * first (the Application does it).
 */
public final class ActiveAndroid {
	private static SQLiteOpenHelper helper;
	private static final Set<Class<?>> madeTables = new HashSet<Class<?>>();

	private ActiveAndroid() {
	}

	public static synchronized void initialize(Context context) {
		if (helper == null) {
			helper = new SQLiteOpenHelper(context.getApplicationContext(), "Application.db", null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
	}

	public static synchronized SQLiteDatabase getDatabase() {
		if (helper == null) {
			throw new IllegalStateException("ActiveAndroid.initialize was not called");
		}
		return helper.getWritableDatabase();
	}

	/**
	 * The table of a model class, made if it is not there yet.
	 */
	public static synchronized String getTableName(Class<? extends Model> type) {
		String table = type.getSimpleName();
		if (!madeTables.contains(type)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table + " (Id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field field : getColumnFields(type)) {
				Class<?> t = field.getType();
				String sqlType = (t == String.class) ? "TEXT"
						: (t == float.class || t == Float.class || t == double.class || t == Double.class) ? "REAL" : "INTEGER";
				sql.append(", ").append(field.getAnnotation(Column.class).name()).append(' ').append(sqlType);
			}
			getDatabase().execSQL(sql.append(")").toString());
			madeTables.add(type);
		}
		return table;
	}

	static List<Field> getColumnFields(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.isAnnotationPresent(Column.class)) {
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		return fields;
	}
}
