/*
 * Stores the catalog's categories in a local SQLite table so they can be shown again without a
 * network. Call open before any read or write, since mDb stays null until then. createNote adds
 * one row, deleteAllRow empties the table and fetchAllNotes reads the rows back in insertion
 * order.
 */
package com.obsaria.photoframe.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The cache of the catalog's categories, one row a category; its columns bear the names of the
 * catalog's XML tags.
 */
public class Database {
	private static final String DATABASE_NAME = "photoframe.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_CATEGORY = "Category";
	/**
	 * The column order matches createNote's parameters, which are paired with it by index.
	 */
	private static final String[] COLUMNS = { "CategoryId", "CategoryName", "ActiveFlag", "Image",
			"CreatedOn", "ModifiedOn" };

	private final DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The autoincrementing _id records insertion order, which fetchAllNotes sorts by.
			db.execSQL("CREATE TABLE " + TABLE_CATEGORY + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "CategoryId TEXT, CategoryName TEXT, ActiveFlag TEXT, Image TEXT, "
					+ "CreatedOn TEXT, ModifiedOn TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// A version change drops every cached category and rebuilds the table empty.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORY);
			onCreate(db);
		}
	}

	public Database(Context context) {
		mDbHelper = new DatabaseHelper(context);
	}

	public Database open() {
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	public void deleteAllRow() {
		mDb.delete(TABLE_CATEGORY, null, null);
	}

	public long createNote(String categoryId, String categoryName, String activeFlag, String image,
			String createdOn, String modifiedOn) {
		ContentValues values = new ContentValues();
		String[] row = { categoryId, categoryName, activeFlag, image, createdOn, modifiedOn };
		for (int i = 0; i < COLUMNS.length; i++) {
			values.put(COLUMNS[i], row[i]);
		}
		// Returns the new row id, or -1 when the insert fails.
		return mDb.insert(TABLE_CATEGORY, null, values);
	}

	/** Every cached category, in the order it was stored. */
	public Cursor fetchAllNotes() {
		return mDb.query(TABLE_CATEGORY, COLUMNS, null, null, null, null, "_id");
	}
}
