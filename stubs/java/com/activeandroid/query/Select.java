/* Stand-in for the ActiveAndroid ORM's query builder (not served): select rows of one Model class. */
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * ActiveAndroid's Select also takes column lists and offers distinct, joins, orderBy, limit and
 * offset; this stub builds only from and where.
 */
public class Select {

	public <T extends Model> From<T> from(Class<T> type) {
		return new From<>(type);
	}

	public static final class From<T extends Model> {
		private final Class<T> type;
		private String where;
		private String[] args;

		From(Class<T> type) {
			this.type = type;
		}

		/** The clause keeps its ? marks; the args are bound as text. */
		public From<T> where(String clause, Object... whereArgs) {
			where = clause;
			args = new String[whereArgs.length];
			for (int i = 0; i < whereArgs.length; i++) {
				args[i] = String.valueOf(whereArgs[i]);
			}
			return this;
		}

		public List<T> execute() {
			return query(null);
		}

		public T executeSingle() {
			List<T> rows = query("1");
			return rows.isEmpty() ? null : rows.get(0);
		}

		private List<T> query(String limit) {
			TableInfo info = TableInfo.of(type);
			List<T> rows = new ArrayList<>();
			Cursor cursor = ActiveAndroid.database(info).query(info.name, null, where, args, null, null, null, limit);
			try {
				while (cursor.moveToNext()) {
					rows.add(info.load(type, cursor));
				}
			} finally {
				cursor.close();
			}
			return rows;
		}
	}
}
