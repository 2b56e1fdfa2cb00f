/*
 * Keeps loops and their settings in one SQLite database. Queries read the loop catalog left-joined
 * with loop_settings, while inserts and updates write only loop_settings. Each successful write
 * notifies LOOPS_URI, and each query cursor watches that uri, so observers query again after any
 * settings change. Delete does nothing and returns 0, and getType returns null.
 */
package com.zenvito.drumgenius.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class DrumContentProvider extends ContentProvider {

	public static final String AUTHORITY = "com.zenvito.drumgenius.provider";
	// The loop catalog joined with each loop's settings
	public static final Uri LOOPS_URI = Uri.parse("content://" + AUTHORITY + "/loops");
	// One loop's settings row, keyed by _id
	public static final Uri LOOP_URI = Uri.parse("content://" + AUTHORITY + "/loop");

	public DbHelper helper;

	@Override
	public boolean onCreate() {
		helper = new DbHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The left join keeps loops that have no settings row yet; their settings columns come
		// back NULL. The selection applies to the joined rows, so loops.id=? picks one loop.
		final Cursor cursor = helper.getReadableDatabase().query("loops LEFT JOIN loop_settings ON loops.id = loop_settings._id", projection, selection, selectionArgs, null, null, sortOrder);
		// Writes notify LOOPS_URI, whatever uri they came through
		cursor.setNotificationUri(getContext().getContentResolver(), LOOPS_URI);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// -1 when the loop's settings row already exists
		final long id = helper.getWritableDatabase().insert("loop_settings", null, values);
		// A failed insert sends no notification.
		if (id == -1) {
			return null;
		}
		getContext().getContentResolver().notifyChange(LOOPS_URI, null);
		// _id is the INTEGER PRIMARY KEY, so when values give an _id the returned uri ends with
		// that same id.
		return ContentUris.withAppendedId(LOOP_URI, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// The notification goes out even when no row matched and count is 0.
		final int count = helper.getWritableDatabase().update("loop_settings", values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(LOOPS_URI, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	public static final class DbHelper extends SQLiteOpenHelper {
		public DbHelper(Context context) {
			// Version 1 with an empty onUpgrade, so raising this number alone leaves existing
			// tables unchanged.
			super(context, "drumgenius.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE loops (id INTEGER PRIMARY KEY, name TEXT NOT NULL)");
			// Seeds catalog loops 1 to 3; a loop gets a settings row only once something inserts
			// one.
			db.execSQL("INSERT INTO loops (id, name) VALUES (1, 'Rock'), (2, 'Funk'), (3, 'Bossa Nova')");
			db.execSQL("CREATE TABLE loop_settings (_id INTEGER PRIMARY KEY, bpmpref INTEGER, pitchpref REAL, clavepref INTEGER, play_mode INTEGER, play_times INTEGER,"
					+ " play_minutes INTEGER, count_in INTEGER, count_in_x2 INTEGER, fav TEXT, dwn TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
	}
}
