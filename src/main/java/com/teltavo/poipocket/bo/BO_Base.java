package com.teltavo.poipocket.bo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltavo.poipocket.R;

import java.io.Serializable;

/**
 * A row of one table with the base columns "id" and "dbstamp". An id of 0 means not stored yet.
 * A user save raises dbstamp, so it differs from the server stamp until the sync stores both.
 */
public abstract class BO_Base implements Serializable
{
	protected long id = 0;
	protected int mDbStamp = 0;
	private boolean mDoNotChangeStamp = false;
	private int mLastErrorMessageId = 0;

	protected abstract String TB_NAME();

	protected abstract String[] TB_COLUMNS();

	protected abstract void ValuesForSave(ContentValues values);

	public boolean LoadFromCursor(Cursor cursor)
	{
		id = cursor.getLong(cursor.getColumnIndex("id"));
		mDbStamp = cursor.getInt(cursor.getColumnIndex("dbstamp"));
		return true;
	}

	public boolean CanSave()
	{
		return true;
	}

	public boolean CanDelete()
	{
		return true;
	}

	public boolean LoadFromId(long loadId)
	{
		SQLiteDatabase db = getDatabaseOpenedReadable();
		if (db == null)
			return SetError(4, R.string.BOError_DBNotOpen);
		Cursor cursor = db.query(TB_NAME(), TB_COLUMNS(), "id = ?", new String[] { String.valueOf(loadId) }, null, null, null);
		boolean ret;
		if (cursor.moveToFirst())
			ret = LoadFromCursor(cursor);
		else
			ret = SetError(2, R.string.BOError_IdNotExist);
		cursor.close();
		CloseDatabase();
		return ret;
	}

	/**
	 * Inserts or updates. Unless setDoNotChangeStamp(true) was called (data from the server),
	 * dbstamp is raised by one.
	 */
	public boolean Save()
	{
		if (!CanSave())
			return false;
		SQLiteDatabase db = ManagerBase.getDatabaseOpenedWritable();
		if (db == null)
			return SetError(4, R.string.BOError_DBNotOpen);
		ContentValues values = new ContentValues();
		ValuesForSave(values);
		int stamp = mDoNotChangeStamp ? mDbStamp : mDbStamp + 1;
		values.put("dbstamp", stamp);
		boolean ret = true;
		if (IsInDatabase())
		{
			if (db.update(TB_NAME(), values, "id = ?", new String[] { String.valueOf(id) }) == 0)
				ret = SetError(2, R.string.BOError_IdNotExist);
		}
		else
		{
			long newId = db.insert(TB_NAME(), null, values);
			if (newId == -1)
				ret = SetError(3, R.string.BOError_DBNotOpen);
			else
				id = newId;
		}
		CloseDatabase();
		if (ret)
			mDbStamp = stamp;
		return ret;
	}

	public boolean Delete()
	{
		if (!CanDelete())
			return false;
		SQLiteDatabase db = ManagerBase.getDatabaseOpenedWritable();
		if (db == null)
			return SetError(4, R.string.BOError_DBNotOpen);
		int count = db.delete(TB_NAME(), "id = ?", new String[] { String.valueOf(id) });
		CloseDatabase();
		if (count == 0)
			return SetError(2, R.string.BOError_IdNotExist);
		id = 0;
		return true;
	}

	public boolean IsInDatabase()
	{
		return id > 0;
	}

	public long getId()
	{
		return id;
	}

	public int getDBStamp()
	{
		return mDbStamp;
	}

	public void setDoNotChangeStamp(boolean doNotChangeStamp)
	{
		mDoNotChangeStamp = doNotChangeStamp;
	}

	protected boolean SetError(int msgId)
	{
		mLastErrorMessageId = msgId;
		return false;
	}

	/**
	 * The code only goes to the log; the message id is kept for the user.
	 */
	protected boolean SetError(int code, int msgId)
	{
		AppEnvironment.Log("BO error " + code + " in " + TB_NAME());
		return SetError(msgId);
	}

	public int getLastErrorMessageId()
	{
		return mLastErrorMessageId;
	}

	protected SQLiteDatabase getDatabaseOpenedReadable()
	{
		return ManagerBase.getDatabaseOpenedReadable();
	}

	protected void CloseDatabase()
	{
		ManagerBase.CloseDatabase();
	}
}
