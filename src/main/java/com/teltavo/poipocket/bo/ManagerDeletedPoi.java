/*
 * Keeps the tombstone rows of the deletedpoi table: InsertDeletedPoi adds one server id and stamp,
 * getDeletedPoiList reads them all back, and Remove or ClearAllDeletedPois drop them. Each method
 * opens the database through ManagerBase, does its work and closes it with CloseDatabase. When the
 * open returns null the method does nothing, and only getDeletedPoiList reports that, by returning
 * null instead of a list.
 */
package com.teltavo.poipocket.bo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Keeps the tombstones of BO_DeletedPoi until the sync has sent them to the server.
 */
public class ManagerDeletedPoi extends ManagerBase
{
	public static void InsertDeletedPoi(DeletedPoiInfo info)
	{
		SQLiteDatabase db = getDatabaseOpenedWritable();
		if (db == null)
		{
			// The tombstone is not stored, so only this log line keeps its server id.
			AppEnvironment.Log("Deleted POI not recorded, serverid " + info.serverId);
			return;
		}
		ContentValues values = new ContentValues();
		values.put(BO_DeletedPoi.COLUMN_SERVERID, info.serverId);
		values.put(BO_DeletedPoi.COLUMN_SERVERSTAMP, info.serverStamp);
		db.insert(BO_DeletedPoi.TBNAME, null, values);
		CloseDatabase();
	}

	/**
	 * Returns null when the database cannot be opened.
	 */
	public static ArrayList<DeletedPoiInfo> getDeletedPoiList()
	{
		SQLiteDatabase db = getDatabaseOpenedReadable();
		if (db == null)
			return null;
		ArrayList<DeletedPoiInfo> list = new ArrayList<DeletedPoiInfo>();
		// Rows come back ordered by their local row id.
		Cursor cursor = db.query(BO_DeletedPoi.TBNAME, new String[] { BO_DeletedPoi.COLUMN_SERVERID,
				BO_DeletedPoi.COLUMN_SERVERSTAMP }, null, null, null, null, "id");
		while (cursor.moveToNext())
		{
			DeletedPoiInfo info = new DeletedPoiInfo();
			info.serverId = cursor.getLong(0);
			info.serverStamp = cursor.getInt(1);
			list.add(info);
		}
		cursor.close();
		CloseDatabase();
		return list;
	}

	public static void Remove(ArrayList<Long> serverIds)
	{
		SQLiteDatabase db = getDatabaseOpenedWritable();
		if (db == null)
			return;
		// One delete per server id; an id with no row deletes nothing, and every row with that id
		// goes.
		for (Long serverId : serverIds)
			db.delete(BO_DeletedPoi.TBNAME, BO_DeletedPoi.COLUMN_SERVERID + " = ?", new String[] { String.valueOf(serverId) });
		CloseDatabase();
	}

	public static void ClearAllDeletedPois()
	{
		SQLiteDatabase db = getDatabaseOpenedWritable();
		if (db == null)
			return;
		db.delete(BO_DeletedPoi.TBNAME, null, null);
		CloseDatabase();
	}
}
