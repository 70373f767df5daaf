package com.jaldevex.wanjuzonghui.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The search keywords the user has entered, newest first; each keyword is kept once.
 */
public class SearKeyDB
{
	private static final String TABLE = "search_key";
	private static SQLiteOpenHelper sHelper;

	/**
	 * Must run before the other methods, which all use sHelper.
	 */
	public static void initDB(Context context)
	{
		sHelper = new SQLiteOpenHelper(context, "searkey.db", null, 1)
		{
			@Override
			public void onCreate(SQLiteDatabase db)
			{
				// word is the primary key, so each keyword is stored once; rowid gives the save
				// order.
				db.execSQL("CREATE TABLE " + TABLE + " (word TEXT PRIMARY KEY)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
			{
			}
		};
	}

	/** Saves the keyword, or moves it to the front when it is already kept. */
	public static void saveKey(String key)
	{
		ContentValues values = new ContentValues();
		values.put("word", key);
		// REPLACE deletes the old row and inserts a new one with a higher rowid, which moves a
		// repeated keyword to the front.
		sHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** The kept keywords that start with prefix, newest first. */
	public static ArrayList<String> getLikeKey(String prefix)
	{
		ArrayList<String> keys = new ArrayList<String>();
		// A plain prefix compare instead of LIKE: % and _ in prefix match only themselves, and
		// case counts.
		Cursor c = sHelper.getReadableDatabase().query(TABLE, new String[] { "word" },
				"substr(word, 1, length(?)) = ?", new String[] { prefix, prefix }, null, null, "rowid DESC");
		while (c.moveToNext())
		{
			keys.add(c.getString(0));
		}
		c.close();
		return keys;
	}

	public static void removeKey(String key)
	{
		sHelper.getWritableDatabase().delete(TABLE, "word = ?", new String[] { key });
	}
}
