/* Stand-in for the ActiveAndroid ORM (not served): a row of the table named by the subclass's @Table. */
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;

public abstract class Model {
	/** Row id, null until saved or loaded. */
	Long id;

	/** Inserts the row (keeping its new id) or updates it by id. */
	public final void save() {
		TableInfo info = TableInfo.of(getClass());
		SQLiteDatabase db = ActiveAndroid.database(info);
		if (id == null) {
			id = db.insertOrThrow(info.name, null, info.values(this));
		} else {
			db.update(info.name, info.values(this), "\"" + TableInfo.ID + "\" = ?",
					new String[] { String.valueOf(id) });
		}
	}

	/** Removes the row by id. */
	public final void delete() {
		if (id == null) {
			return;
		}
		TableInfo info = TableInfo.of(getClass());
		ActiveAndroid.database(info).delete(info.name, "\"" + TableInfo.ID + "\" = ?",
				new String[] { String.valueOf(id) });
		id = null;
	}
}
