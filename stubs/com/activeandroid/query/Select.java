package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * Stand-in for the ORM library's query start: select every column.
 */
public final class Select {

	public From from(Class<? extends Model> table) {
		return new From(table);
	}
}
