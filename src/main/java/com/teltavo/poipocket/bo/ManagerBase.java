package com.teltavo.poipocket.bo;

import android.database.sqlite.SQLiteDatabase;

/**
 * Database access for the managers. Every open must be paired with CloseDatabase.
 */
public class ManagerBase
{
	/**
	 * Returns null when the database is locked too long or the environment has no DBHelper.
	 */
	public static SQLiteDatabase getDatabaseOpenedReadable()
	{
		DBHelper helper = AppEnvironment.getInstance().getDBHelper();
		return helper == null ? null : helper.getDatabaseOpenedReadable();
	}

	public static SQLiteDatabase getDatabaseOpenedWritable()
	{
		DBHelper helper = AppEnvironment.getInstance().getDBHelper();
		return helper == null ? null : helper.getDatabaseOpenedWritable();
	}

	public static void CloseDatabase()
	{
		DBHelper helper = AppEnvironment.getInstance().getDBHelper();
		if (helper != null)
			helper.closeDatabase();
	}
}
