/* Stand-in for the ActiveAndroid ORM (not served): the table and columns read from a Model class's annotations. */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TableInfo {
	static final String ID = "Id";
	private static final Map<Class<?>, TableInfo> CACHE = new ConcurrentHashMap<>();

	/** Table name, quoted for SQL. */
	public final String name;
	private final List<Field> fields = new ArrayList<>();
	private final List<String> columns = new ArrayList<>();

	private TableInfo(Class<?> type) {
		Table table = type.getAnnotation(Table.class);
		// Without @Table this stub throws, unlike ActiveAndroid, which falls back to the class's
		// simple name as the table name.
		if (table == null) {
			throw new IllegalArgumentException(type.getName() + " has no @Table");
		}
		name = "\"" + table.name() + "\"";
		for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				Column column = f.getAnnotation(Column.class);
				if (column == null) {
					continue;
				}
				Class<?> t = f.getType();
				// Only long, int and String fields are accepted here; ActiveAndroid also maps
				// other field types, such as boolean, double and enums.
				if (t != long.class && t != int.class && t != String.class) {
					throw new IllegalArgumentException("unsupported column type " + f);
				}
				f.setAccessible(true);
				fields.add(f);
				columns.add(column.name());
			}
		}
	}

	public static TableInfo of(Class<?> type) {
		return CACHE.computeIfAbsent(type, TableInfo::new);
	}

	String createSql() {
		StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
				.append(" (\"").append(ID).append("\" INTEGER PRIMARY KEY AUTOINCREMENT");
		for (int i = 0; i < fields.size(); i++) {
			sb.append(", \"").append(columns.get(i)).append("\" ")
					.append(fields.get(i).getType() == String.class ? "TEXT" : "INTEGER");
		}
		return sb.append(")").toString();
	}

	ContentValues values(Model model) {
		ContentValues values = new ContentValues();
		try {
			for (int i = 0; i < fields.size(); i++) {
				Field f = fields.get(i);
				Class<?> t = f.getType();
				if (t == long.class) {
					values.put(columns.get(i), f.getLong(model));
				} else if (t == int.class) {
					values.put(columns.get(i), f.getInt(model));
				} else {
					values.put(columns.get(i), (String) f.get(model));
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}

	/** A new model of this class filled from the cursor's current row. */
	public <T extends Model> T load(Class<T> type, Cursor cursor) {
		try {
			T model = type.getDeclaredConstructor().newInstance();
			for (int i = 0; i < fields.size(); i++) {
				Field f = fields.get(i);
				int index = cursor.getColumnIndexOrThrow(columns.get(i));
				Class<?> t = f.getType();
				if (t == long.class) {
					f.setLong(model, cursor.getLong(index));
				} else if (t == int.class) {
					f.setInt(model, cursor.getInt(index));
				} else {
					f.set(model, cursor.isNull(index) ? null : cursor.getString(index));
				}
			}
			model.id = cursor.getLong(cursor.getColumnIndexOrThrow(ID));
			return model;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
