/* Stand-in for the ActiveAndroid ORM (not served): opens the one database that Model and Select use. */
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ActiveAndroid {
	private static final String DB_NAME = "valvinex.db";
	private static Context sContext;
	private static SQLiteOpenHelper sHelper;
	/** Tables already created in the open database. */
	private static final Set<String> sCreated = ConcurrentHashMap.newKeySet();

	private ActiveAndroid() {
	}

	/** Opens the database; a later call with another application reopens it there. */
	public static synchronized void initialize(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (sHelper != null && sContext == app) {
			return;
		}
		if (sHelper != null) {
			sHelper.close();
		}
		sCreated.clear();
		sContext = app;
		sHelper = new SQLiteOpenHelper(app, DB_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public static void beginTransaction() {
		database().beginTransaction();
	}

	public static void setTransactionSuccessful() {
		database().setTransactionSuccessful();
	}

	public static void endTransaction() {
		database().endTransaction();
	}

	static synchronized SQLiteDatabase database() {
		if (sHelper == null) {
			throw new IllegalStateException("ActiveAndroid.initialize was not called");
		}
		return sHelper.getWritableDatabase();
	}

	/** The database, with the table of this model class created on first use. */
	public static SQLiteDatabase database(TableInfo info) {
		SQLiteDatabase db = database();
		if (!sCreated.contains(info.name)) {
			db.execSQL(info.createSql());
			sCreated.add(info.name);
		}
		return db;
	}
}
