/*
 * Opens the app's SQLite database at version 1 and runs raw SQL statements against it. open() must
 * be called before query or execute, because both use the database field that open() sets.
 */
package com.am.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.sql.SQLException;

/**
 * The app's database: tbl_wedding holds one row per liked frame, like 1 for liked and 0 for
 * unliked.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private SQLiteDatabase database;

	public DatabaseHelper(Context context) {
		super(context, "photostyle.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE tbl_wedding(frame TEXT, like INTEGER)");
	}

	/**
	 * Empty, so a version bump would leave the existing table unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Wraps Android's unchecked SQLException in the checked java.sql one, so callers are made to
	 * handle a failed open.
	 */
	public void open() throws SQLException {
		try {
			database = getWritableDatabase();
		} catch (android.database.SQLException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor query(String sql) {
		return database.rawQuery(sql, null);
	}

	public void execute(String sql) {
		database.execSQL(sql);
	}
}
