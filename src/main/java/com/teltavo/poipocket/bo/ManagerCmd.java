package com.teltavo.poipocket.bo;

import android.app.Activity;
import android.widget.Toast;

import com.teltavo.poipocket.sync.SyncManager;

/**
 * Service commands typed as a POI name instead of saving the POI.
 */
public class ManagerCmd
{
	/** Drops every link to the server, so the next sync runs as the first one. */
	public static final String CMD_CLEARSYNC = "#clearsync";
	/** Copies the database to external storage. */
	public static final String CMD_SAVEDB = "#savedb";

	private static ManagerCmd mInstance;

	public static synchronized ManagerCmd getInstance()
	{
		if (mInstance == null)
			mInstance = new ManagerCmd();
		return mInstance;
	}

	public boolean IsCommand(String name)
	{
		if (name == null)
			return false;
		name = name.trim();
		return CMD_CLEARSYNC.equalsIgnoreCase(name) || CMD_SAVEDB.equalsIgnoreCase(name);
	}

	public void ExecuteCommand(String name, Activity activity)
	{
		if (!IsCommand(name))
			return;
		name = name.trim();
		if (CMD_CLEARSYNC.equalsIgnoreCase(name))
			new SyncManager().ClearServerSync();
		else
			AppEnvironment.getInstance().getDBHelper().SaveToSDCard();
		Toast.makeText(activity, name, Toast.LENGTH_SHORT).show();
	}
}
