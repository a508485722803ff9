/*
 * Opens the SQLite file named by DB_FILE at schema version 1 and creates its device table the
 * first time. The camera screen inserts and lists rows through it, and getBitmapFromByteArray
 * turns a stored image blob back into a Bitmap.
 */
package com.tutk.P2PCam264;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * The camera DB: one row per camera in table "device".
 */
public class DatabaseManager extends SQLiteOpenHelper {
	public static final String DB_FILE = "camera.db";
	/** 1 while the camera dashboard is in front. */
	public static int n_mainActivity_Status = 0;

	public DatabaseManager(Context context) {
		// Version 1 is passed here, and SQLiteOpenHelper calls onCreate only when the file has no
		// schema yet.
		super(context, DB_FILE, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE device (_id INTEGER PRIMARY KEY AUTOINCREMENT, dev_nickname TEXT, dev_uid TEXT, dev_name TEXT,"
				+ " dev_pwd TEXT, view_acc TEXT, view_pwd TEXT, event_notification INTEGER, camera_channel INTEGER, snapshot BLOB,"
				+ " ask_format_sdcard INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Decodes the whole array; BitmapFactory returns null when the bytes are not an image, and a
	 * null array fails on its length.
	 */
	public static Bitmap getBitmapFromByteArray(byte[] bytes) {
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}
