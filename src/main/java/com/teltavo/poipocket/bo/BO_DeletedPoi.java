package com.teltavo.poipocket.bo;

import android.database.sqlite.SQLiteDatabase;

/**
 * Table of tombstones: POIs deleted locally that the sync must still delete on the server.
 */
public class BO_DeletedPoi
{
	public static final String TBNAME = "deletedpoi";
	public static final String COLUMN_SERVERID = "serverid";
	public static final String COLUMN_SERVERSTAMP = "serverstamp";

	public static void onCreate(SQLiteDatabase db)
	{
		db.execSQL("DROP TABLE IF EXISTS " + TBNAME);
		db.execSQL("CREATE TABLE " + TBNAME + " (id INTEGER PRIMARY KEY, "
				+ COLUMN_SERVERID + " INTEGER NOT NULL, "
				+ COLUMN_SERVERSTAMP + " INTEGER NOT NULL);");
	}

	/**
	 * Recreates the table, as BO_Poi does with its own.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		onCreate(db);
	}
}
