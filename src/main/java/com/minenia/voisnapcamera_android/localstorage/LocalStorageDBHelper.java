/*
 * Creates and versions the SQLite database that holds one row per voice image: its title, detail
 * text, owner id, book id, privacy flag, recording times, thumbnail, image and voice file paths,
 * and two date strings.
 */
package com.minenia.voisnapcamera_android.localstorage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LocalStorageDBHelper extends SQLiteOpenHelper {
	
	private static final String DATABASE_NAME = "rc.db";
	/**
	 * Package-visible so the local storage class can name the table in its queries.
	 */
	static final String VOICE_IMAGE_TABLE = "voiceimage";
	private static final int DB_VERSION = 1;

	
	
	private final String VOICE_IMAGE_CREATE = "create table " + 
		VOICE_IMAGE_TABLE + "( id integer primary key autoincrement,"
		+ "title text not null,"
		+ "detail text,"
		+ "minenia_id text,"
		+ "thumbnail_path text not null,"
		+ "book_id integer not null,"
		+ "is_private integer not null,"
		+ "record_time integer not null,"
		+ "after_time integer not null,"
		+ "image_path text not null,"
		+ "voice_path text not null,"	
		+ "memory_date text not null,"
		+ "update_time text not null)"
	;	
	
	public LocalStorageDBHelper (Context c, String path) {
		// The database is opened under DATABASE_NAME alone; the path argument is not handed to the
		// superclass.
		super(c, DATABASE_NAME, null, DB_VERSION);	
	}

	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(VOICE_IMAGE_CREATE);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table with every row in it, then rebuilds it empty.
		db.execSQL("drop table if exists " + VOICE_IMAGE_TABLE);
		onCreate(db);
	}
}
