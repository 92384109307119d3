/*
 * Stores up to ten distinct search strings in a local SQLite table and returns them newest first.
 * The nested helper creates the table on first use. open() must run before any query or change,
 * because db stays null until then, and close() ends the session. addRecord rejects duplicates and
 * trims the table before it inserts.
 */
package com.evrinix.doctor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class MedicineSearchRecordDB {
	public String DB_NAME = "search_history.db";
	public static final String TABLE_NAME = "record";
	public static final int DATABASE_VERSION = 1;

	private SearchDBHelper searchDBHelper;
	private SQLiteDatabase db;
	private Cursor cursor;
	private Context context;

	public MedicineSearchRecordDB(Context context) {
		this.context = context;
		searchDBHelper = new SearchDBHelper(context);
	}

	class SearchDBHelper extends SQLiteOpenHelper {
		public SearchDBHelper(Context c) {
			super(c, DB_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			String sql = "create table record ( _id integer primary key autoincrement,recordname text )";
			db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
		}
	}
	public void open() {
		db = searchDBHelper.getWritableDatabase();
	}
	public void close() {
		db.close();
	}
	/**
	 * Column 1 is recordname from the create statement, and sorting by _id descending lists the
	 * most recently added entry first.
	 */
	public ArrayList<String> getAllRecord() {
		Cursor result = db.rawQuery("select * from record order by _id desc",
				null);
		ArrayList<String> record = new ArrayList<String>();
		if (result != null && result.getCount() > 0) {

			while (result.moveToNext()) {
				record.add(result.getString(1));
			}
		}
		result.close();
		return record;

	}

	public void deleteAll() {
		db.execSQL("delete from record");
	}

	public void deleteRecord(int id) {
		db.execSQL("delete from record where _id=" + id);
	}

	/**
	 * Returns 0 for a string that is already stored. Otherwise it returns the new row id from
	 * insert, or -1 if insert fails. Autoincrement ids start at 1, so 0 never clashes with a real
	 * id.
	 */
	public long addRecord(String record) {
		cursor = db.rawQuery("select * from record where recordname=?",
				new String[] { record });
		if (cursor.getCount() > 0) {
			cursor.close();
			return 0;
		}
		cursor.close();
		cursor = db.rawQuery("select * from record", null);

		// keep at most 10 records: drop the oldest one
		if (cursor.getCount() > 9) {
			// With 10 rows present, one row is removed first, so the insert brings the count back
			// to 10 instead of 11.
			cursor.moveToFirst();
			deleteRecord(cursor.getInt(0));
		}
		cursor.close();
		ContentValues values = new ContentValues();
		values.put("recordname", record);
		return db.insert(TABLE_NAME, null, values);
	}

}
