/*
 * Wraps a SQLiteOpenHelper with a lock flag so only one open database handle is handed out at a
 * time per DBHelper. getDatabaseOpenedReadable and getDatabaseOpenedWritable take the lock,
 * polling until it is free or about seven seconds pass. closeDatabase closes the handle and
 * releases the lock, so every successful open must be paired with it. The inner helper creates and
 * upgrades the tables of BO_Poi and BO_DeletedPoi. Static helpers convert calendars, booleans and
 * quoted strings for storage, and SaveToSDCard copies the database file to external storage.
 */
package com.teltavo.poipocket.bo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.Calendar;

public class DBHelper {

	/**
	 * Raising this number makes the helper call onUpgrade, which recreates the tables.
	 */
	protected static final int DATABASE_VERSION = 5;
	protected static final String DATABASE_NAME = "poipocket";
	private Context mContext = null;
	private SQLiteOpenHelper openHelper;
	/**
	 * The last handle given out, shared by the open methods and closeDatabase.
	 */
	private SQLiteDatabase m_db;
	/**
	 * Read and written only inside synchronized(this) in LockDb and UnLockDb.
	 */
	private boolean m_isDbLocked;	
	
	public DBHelper(Context context) {
		super();
		// The application context is kept rather than the caller's own context.
		mContext = context.getApplicationContext();
	    openHelper = new DatabaseHelper(mContext);
	}
	
	private SQLiteOpenHelper getOpenHelper() {
		return openHelper;
	}
	
	public SQLiteDatabase getDatabaseOpenedReadable() {
		long startTime = System.currentTimeMillis();
		boolean isTimeCountIn = true;
		long maxTime_ms = 7000;
	   // Polls every 500 ms. For example, with the lock held throughout, the first check after
	   // 7000 ms returns null. An interrupt is ignored and the wait goes on.
	   while (!LockDb())
	   {
		   AppEnvironment.Log("Locked DB test");
		   if (isTimeCountIn && System.currentTimeMillis() > startTime + maxTime_ms)
			   return null;
		   try               
		   {
			   Thread.sleep(500);                      
		   } 
		   catch (InterruptedException e) {}
	   }
	  try {
		  m_db = getOpenHelper().getReadableDatabase();
	  } catch (RuntimeException e) {
		  // An open that throws releases the lock, or every later open would time out.
		  UnLockDb();
		  throw e;
	  }
	  return m_db;
	}	
	
	public SQLiteDatabase getDatabaseOpenedWritable() {
		long startTime = System.currentTimeMillis();
		boolean isTimeCountIn = true;
		long maxTime_ms = 7000;
	   // Same lock wait as the readable open, returning null after about 7000 ms.
	   while (!LockDb())
	   {
		   AppEnvironment.Log("Locked DB test");
		   if (isTimeCountIn && System.currentTimeMillis() > startTime + maxTime_ms) 
			   return null;
		   try               
		   {
			   Thread.sleep(500);                      
		   } 
		   catch (InterruptedException e) {}
	   }
	  try {
		  m_db = getOpenHelper().getWritableDatabase();
	  } catch (RuntimeException e) {
		  UnLockDb();
		  throw e;
	  }
	  return m_db;
	}
	

	
	/**
	 * Returns false when no lock was held, for example on a second close in a row.
	 */
	public boolean closeDatabase()
	{
		if(m_db != null && m_db.isOpen())
			m_db.close();
        m_db = null;
		return UnLockDb();
	}
	
	private boolean LockDb()
	{
		// Test and set happen under one monitor, so two threads cannot both get true.
		synchronized(this)
		{		
			if (m_isDbLocked)
				return false;
			m_isDbLocked = true;
			return true;
		}
	}
	
	private boolean UnLockDb()
	{
		synchronized(this)
		{		
			if (!m_isDbLocked)
				return false;					
			m_isDbLocked = false;
			return true;
		}
	}
	
	
	
	private class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);	
			// The inner class resets the outer instance's lock and handle when it is constructed.
			m_isDbLocked = false;
			m_db = null;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			BO_Poi.onCreate(db);
			BO_DeletedPoi.onCreate(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			BO_Poi.onUpgrade(db,  oldVersion,  newVersion);
			BO_DeletedPoi.onUpgrade(db,  oldVersion,  newVersion);
		}

	}	

	/**
	 * Calendars are stored as epoch milliseconds, and DbGetCalendar reverses this in the default
	 * time zone.
	 */
	public static long DbSetCalendar(Calendar c)
	{
		return c.getTimeInMillis();
	}

	public static Calendar DbGetCalendar(long stamp)
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(stamp);
		return c;
	}	
	
	public static String StringToDB(String a)
	{
		// Doubles each single and double quote, for example O'Hara becomes O''Hara.
		a = a.replace("'", "''");
		a = a.replace("\"", "\"\"");
		return a;
	}
	
	/**
	 * Copies the file only if external storage is writable and the database file exists. The
	 * backupdb folder is not created here, so opening the output fails if it is missing, and then
	 * the error is only logged.
	 */
	public void SaveToSDCard()
	{
		try {
	        File sd = Environment.getExternalStorageDirectory();
	        File data = Environment.getDataDirectory();

	        if (sd.canWrite()) {
	            File currentDB = new File(data, "//data//" + "com.teltavo.poipocket" + "//databases//" + DATABASE_NAME);
	            File backupDB = new File(sd, "backupdb//" + DATABASE_NAME+".db");

	            if (currentDB.exists()) {
	                // Both channels are closed also when opening the second or the copy throws.
	                try (FileChannel src = new FileInputStream(currentDB).getChannel();
	                     FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
	                    dst.transferFrom(src, 0, src.size());
	                }
	            	AppEnvironment.Log("Save DB to "+backupDB.getPath());
	            	
	            }
	        }
	    } catch (Exception e) {
        	AppEnvironment.Log("Error " + e.toString());
        }
	    
	}	
	
	/**
	 * Any nonzero value reads as true, and DbSetBoolean writes 1 or 0.
	 */
	public static boolean DbGetBoolean(int value)
	{
		return value != 0;
	}

	public static int DbSetBoolean(boolean value)
	{
		return value?1:0;
	}
	
}
