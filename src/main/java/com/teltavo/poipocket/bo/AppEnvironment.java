package com.teltavo.poipocket.bo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.teltavo.poipocket.serverapi.AuthenticationData;
import com.teltavo.poipocket.sync.PoiPocketService;
import com.teltavo.poipocket.sync.SyncManager;

/**
 * Process-wide state: preferences, the one DBHelper, the login state and the sync flag.
 */
public class AppEnvironment
{
	public enum AppState { NeverLogged, Logged, Unloged, TemporaryUnloged }

	private static final String LOG_TAG = "PoiPocket";
	private static final String HELP_URL = "https://www.placesync.example/help/?page=";

	private static AppEnvironment mInstance;

	private Context mContext;
	private PoiPocketPreferences mPreferences;
	private DBHelper mDBHelper;
	private volatile boolean mIsInit = false;
	private volatile boolean mIsSyncing = false;

	public static synchronized AppEnvironment getInstance()
	{
		if (mInstance == null)
			mInstance = new AppEnvironment();
		return mInstance;
	}

	public boolean IsInit()
	{
		return mIsInit;
	}

	/**
	 * Opens the database once to test it. Preferences are usable even when this throws.
	 */
	public synchronized void Init(Context context) throws LockedDatabaseException
	{
		if (mIsInit)
			return;
		mContext = context.getApplicationContext();
		mPreferences = new PoiPocketPreferences(mContext);
		mDBHelper = new DBHelper(mContext);
		try
		{
			if (mDBHelper.getDatabaseOpenedReadable() == null)
				throw new LockedDatabaseException();
		}
		catch (RuntimeException e)
		{
			Log("Database can not be opened " + e);
			throw new LockedDatabaseException();
		}
		finally
		{
			mDBHelper.closeDatabase();
		}
		mIsInit = true;
	}

	public PoiPocketPreferences getPreferences()
	{
		return mPreferences;
	}

	public DBHelper getDBHelper()
	{
		return mDBHelper;
	}

	public static void Log(String message)
	{
		android.util.Log.d(LOG_TAG, String.valueOf(message));
	}

	private SharedPreferences getSharedPreferences()
	{
		return PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	/**
	 * No login: NeverLogged. Login without password: Unloged. Login and password: Logged, or
	 * TemporaryUnloged while the temporary login error flag is set.
	 */
	public AppState getAppState()
	{
		SharedPreferences sp = getSharedPreferences();
		if (sp.getString(PoiPocketPreferences.PREF_LOGIN, "").equals(""))
			return AppState.NeverLogged;
		if (sp.getString(PoiPocketPreferences.PREF_PASSWD, "").equals(""))
			return AppState.Unloged;
		if (sp.getBoolean(PoiPocketPreferences.PREF_TEMPLOGINERROR, false))
			return AppState.TemporaryUnloged;
		return AppState.Logged;
	}

	public String getUserLogin()
	{
		return getSharedPreferences().getString(PoiPocketPreferences.PREF_LOGIN, "");
	}

	public AuthenticationData getAuthentication()
	{
		SharedPreferences sp = getSharedPreferences();
		return new AuthenticationData(sp.getString(PoiPocketPreferences.PREF_LOGIN, ""),
				sp.getString(PoiPocketPreferences.PREF_PASSWD, ""));
	}

	/**
	 * Stores a verified login and clears the temporary login error. A login other than the stored
	 * one drops the device's links to the old account (server ids, tick, deleted POIs, account
	 * info), so the next sync runs as the first one for the new account.
	 */
	public void SaveLogin(String login, String password)
	{
		String stored = getUserLogin();
		if (!stored.equals("") && !stored.equals(login))
		{
			new SyncManager().ClearServerSync();
			mPreferences.setAccountInfoStamp(0);
			mPreferences.setVIPMaxPoiCount(0);
		}
		getSharedPreferences().edit().putString(PoiPocketPreferences.PREF_LOGIN, login)
				.putString(PoiPocketPreferences.PREF_PASSWD, password)
				.putBoolean(PoiPocketPreferences.PREF_TEMPLOGINERROR, false).commit();
	}

	/**
	 * The login is kept and the password dropped, which gives AppState.Unloged.
	 */
	public void Logout()
	{
		getSharedPreferences().edit().remove(PoiPocketPreferences.PREF_PASSWD)
				.putBoolean(PoiPocketPreferences.PREF_TEMPLOGINERROR, false).commit();
	}

	public boolean getIsSyncing()
	{
		return mIsSyncing;
	}

	public void setIsSyncing(boolean isSyncing)
	{
		mIsSyncing = isSyncing;
	}

	/**
	 * Starts the sync service; does nothing unless logged in.
	 */
	public void CallSync()
	{
		if (getAppState() != AppState.Logged)
			return;
		mContext.startService(new Intent(mContext, PoiPocketService.class));
	}

	public static Intent getHelpIntent(int page)
	{
		return new Intent(Intent.ACTION_VIEW, Uri.parse(HELP_URL + page));
	}
}
