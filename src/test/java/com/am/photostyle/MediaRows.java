/*
 * An in-memory SQLite content provider that register sets up under the authority "media". onCreate
 * makes a single images table. query answers every URI from that table, passing the projection,
 * selection and sort order straight through. Rows come only from register: insert, delete and
 * update change nothing.
 */
package com.am.photostyle;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/**
 * The host's part: the device's media provider, with one table of the pictures a test wrote.
 */
public class MediaRows extends ContentProvider {

	private SQLiteDatabase database;

	/** Registers the provider and adds a row per picture, the later ones newer. */
	static void register(String... paths) {
		// setupContentProvider runs onCreate, so database exists before the inserts below.
		MediaRows rows = Robolectric.setupContentProvider(MediaRows.class, "media");
		for (int i = 0; i < paths.length; i++) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, paths[i]);
			// date_added is the path's index, so paths[2] gets 2 and sorts newer than paths[0]
			// under a descending sort.
			values.put(MediaStore.Images.Media.DATE_ADDED, i);
			rows.database.insert("images", null, values);
		}
	}

	@Override
	public boolean onCreate() {
		// A null path gives an in-memory database that is gone with the provider.
		database = SQLiteDatabase.create(null);
		database.execSQL("CREATE TABLE images(_id INTEGER PRIMARY KEY, _data TEXT, date_added INTEGER)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		// The uri is ignored; every query reads the images table.
		return database.query("images", projection, selection, args, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return "image/*";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
