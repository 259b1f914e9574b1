/*
 * Wraps the app's default SharedPreferences with typed getters, and setters for most of them,
 * covering sync behaviour, POI count limits, units, sorting, map type, export and auto-fill
 * settings. Nothing is cached: each getter reads the store again and returns a fixed default when
 * its key is absent. Each setter writes one key and commits it synchronously before returning. The
 * instance holds only the application context, so it can outlive the activity that created it.
 */
package com.teltavo.poipocket.bo;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.GoogleMap;

public class PoiPocketPreferences {

	private Context mContext;

	// ************* constructor *************
	public PoiPocketPreferences(Context ctx) {
		// Keeping the application context instead of the passed one means an Activity given here
		// stays unreferenced by this object.
		mContext = ctx.getApplicationContext();
	}

	// constants for store keys in preferences

	private static final String PREF_SORT = "Sort";
	/**
	 * The string values, not the constant names, are the keys on disk. Changing a value makes
	 * previously saved settings read back as their defaults.
	 */
	private static final String PREF_LASTTAG = "LastTag";
	private static final String PREF_LASTVERSIONINFO = "LastVersionInfo";

	private static final String PREF_FIRSTSTART = "FirstStart";

	/**
	 * Constants without private are visible to the whole package, so other classes there can read
	 * or write these keys directly.
	 */
	static final String PREF_LOGIN = "userlogin";

	private static final String PREF_MaxPOICount = "MaxPOIcount";
	private static final String PREF_MaxPOISource = "MaxPOISource";
	static final String PREF_DeviceId = "DeviceId";
	/**
	 * The stored key text differs from the constant name, and values already saved depend on that
	 * exact text.
	 */
	private static final String PREF_VIPMaxPoiCount = "SyncStampAlpha";
	private static final String PREF_AccountInfoStamp = "AccountInfoStamp";

	static final String PREF_PASSWD = "userpassword";
	static final String PREF_TEMPLOGINERROR = "temploginerror";
	private static final String PREF_MapType = "MapType";
	static final String PREF_ShareAfterExport = "shareafterexport";
	static final String PREF_ExportType = "exporttype";
	static final String PREF_DefaultShare = "DefaultShare";
	// mail url string
	private static final String PREF_INVITATIONURL = "InvitationURL";
	private static final String PREF_ExportDir = "ExportDir";
	static final String PREF_ExportName = "ExportName";
	private static final String PREF_ServerPOIbonus = "SPBhash";
	private static final String PREF_SyncOnStartup = "SyncOnStartup";
	private static final String PREF_SyncOnChange = "SyncOnChange";
	private static final String PREF_SyncAutoFrequency = "SyncAutoFrequency";
	private static final String PREF_ONLYWIFIONLINE_LONGOPERATIONS = "OnlyWifiOnlineLong";
	// last sync time
	private static final String PREF_LASTSYNCTICK = "LastSyncTick";
	// last local sync time, with user input on the list
	private static final String PREF_LASTLOCALSYNCTICK = "LastLocalSyncTick";
	
	/**
	 * These three keys also use text unrelated to the constant names. Only the getter and setter
	 * pairs below use them.
	 */
	private static final String PREF_HasLimit1 = "SyncStampBeta1";
	private static final String PREF_HasLimit2 = "SyncStampBeta2";
	private static final String PREF_HasLimit3 = "SyncStampBeta3";
	private static final String PREF_ShowDistnceAlways = "ShowDistanceAlways";
	private static final String PREF_ImperialUnits = "ImperialUnits";
	private static final String PREF_RememberTags = "RememberTags";
	private static final String PREF_POISERVEIDTODELETE = "PoiServerIdToDelete";

	static final String PREF_AutoFillTitle = "AutoFillTitle";
	static final String PREF_AutoFillDescription = "AutoFillDescription";
	static final String PREF_AutoFillTitleFormatString = "AutoFillTitleFormatString";
	static final String PREF_AutoFillDescriptionFormatString = "AutoFillDescriptionFormatString";
	static final String PREF_AutoFillLastNumber = "AutoFillLastNumber";
	
	
	public boolean getSyncOnStartup(){
		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getBoolean(PREF_SyncOnStartup, true);
	}
	
	public boolean getSyncOnChange(){
		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getBoolean(PREF_SyncOnChange, true);
	}
	/**
	 * The default is 60*3 = 180 minutes. getLong throws ClassCastException if a value of another
	 * type was stored under this key.
	 */
	public long getSyncAutoFrequency(){
//in minutes
		
		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getLong(PREF_SyncAutoFrequency, 60*3);
	}
	
	/**
	 * Read by NetworkUtils.IsOnlineForLongOperations, where true means only a connected Wi-Fi
	 * network counts as online. The default, false, accepts any connected network.
	 */
	public boolean getOnlyWifiOnlineLongOperations(){
		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getBoolean(PREF_ONLYWIFIONLINE_LONGOPERATIONS, false);
	}
	
	/**
	 * Returns 0 when no sync time has been stored yet.
	 */
	public  long getLastSyncTick() {
		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getLong(PREF_LASTSYNCTICK, 0);
	}

	/**
	 * commit writes synchronously, so a getLastSyncTick call made after this returns reads the new
	 * tick. The boolean result of commit is not checked.
	 */
	public void setLastSyncTick(long tick) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(mContext).edit();
		editor.putLong(PREF_LASTSYNCTICK, tick);
		editor.commit();
	}
	
	/**
	 * Kept under its own key, separate from the server sync tick. Both default to 0 and are
	 * written independently.
	 */
	public  long getLastLocalSyncTick() {
		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getLong(PREF_LASTLOCALSYNCTICK, 0);
	}

	public void setLastLocalSyncTick(long tick) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(mContext).edit();
		editor.putLong(PREF_LASTLOCALSYNCTICK, tick);
		editor.commit();
	}

	/**
	 * All three flags read false until their setters store a value.
	 */
	public boolean getHasLimit1() {
		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getBoolean(PREF_HasLimit1, false);
	}
	
	public boolean getHasLimit2() {
		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getBoolean(PREF_HasLimit2, false);
	}
	
	public boolean getHasLimit3() {
		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getBoolean(PREF_HasLimit3, false);
	}


	/**
	 * putBoolean takes a primitive, so a null Boolean passed to this or any other Boolean setter
	 * here throws NullPointerException on unboxing.
	 */
	public void setHasLimit1(Boolean value) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(mContext).edit();
		editor.putBoolean(PREF_HasLimit1, value);
		editor.commit();
	}
	
	public void setHasLimit2(Boolean value) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(mContext).edit();
		editor.putBoolean(PREF_HasLimit2, value);
		editor.commit();
	}
	
	public void setHasLimit3(Boolean value) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(mContext).edit();
		editor.putBoolean(PREF_HasLimit3, value);
		editor.commit();
	}

	/**
	 * The getter and setter share the PREF_ShowDistnceAlways constant, so they stay in step
	 * whatever its spelling.
	 */
	public boolean getShowDistanceAlways() {
		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getBoolean(PREF_ShowDistnceAlways, false);
	}

	public void setShowDistanceAlways(Boolean value) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(mContext).edit();
		editor.putBoolean(PREF_ShowDistnceAlways, value);
		editor.commit();
	}

	/**
	 * ManagerUnits checks this on every conversion. The default, false, keeps meters and
	 * kilometers; true switches to feet and miles.
	 */
	public boolean getImperialUnits() {
		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getBoolean(PREF_ImperialUnits, false);
	}
	
	/**
	 * Defaults to true, so tags are remembered unless the user turned this off.
	 */
	public boolean getRememberTags() {
		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getBoolean(PREF_RememberTags, true);
	}

	public long getServerPOIbonus() {
		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getLong(PREF_ServerPOIbonus, 0);
	}

	public void setServerPOIbonus(long bonus) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(mContext).edit();
		editor.putLong(PREF_ServerPOIbonus, bonus);
		editor.commit();
	}

	/**
	 * Falls back to ManagerPOIcount.MinPoiMaxCount when no count has been saved.
	 */
	public long getDeviceMaxPOIcount() {

		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getLong(PREF_MaxPOICount, ManagerPOIcount.MinPoiMaxCount);
	}

	public void setDeviceMaxPOICount(long count) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(mContext).edit();
		editor.putLong(PREF_MaxPOICount, count);
		editor.commit();
	}
	
	//0 - Defaults preference
	//1 - Verified os the poi max count on server
	//2 - Max value between defualt and validated
	public int getDeviceMaxPOIsource() {

		// Returns 0, the first meaning listed above, when nothing has been stored.
		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getInt(PREF_MaxPOISource, 0);
	}

	/**
	 * Despite the parameter name, this stores the source number. Values outside 0 to 2 are saved
	 * as given, with no check.
	 */
	public void setDeviceMaxPOIsource(int count) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(mContext).edit();
		editor.putInt(PREF_MaxPOISource, count);
		editor.commit();
	}
	

	/**
	 * Without a saved choice, the list sorts by FilterPOI.Sort_Newest.
	 */
	public int getSort() {
		return PreferenceManager.getDefaultSharedPreferences(mContext).getInt(
				PREF_SORT, FilterPOI.Sort_Newest);
	}

	public void setSort(int sort) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(mContext).edit();
		editor.putInt(PREF_SORT, sort);
		editor.commit();
	}

	public String getLastTag() {
		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getString(PREF_LASTTAG, "");
	}

	/**
	 * The tag text is stored unchanged, and no tag normalisation happens here. An unset value
	 * reads back as an empty string.
	 */
	public void setLastTag(String tags) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(mContext).edit();
		editor.putString(PREF_LASTTAG, tags);
		editor.commit();
	}

	/**
	 * Returns an empty string until setDeviceId stores an id, so callers must treat empty as no
	 * id.
	 */
	public String getDeviceId() {
		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getString(PREF_DeviceId, "");
	}

	public void setDeviceId(String deviceid) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(mContext).edit();
		editor.putString(PREF_DeviceId, deviceid);
		editor.commit();
	}

	/**
	 * Returns 0 when no server-level count has been saved.
	 */
	public long getVIPMaxPoiCount() {

		return PreferenceManager.getDefaultSharedPreferences(mContext).getLong(
				PREF_VIPMaxPoiCount, 0);
	}

	/***
	 * Save the MaxpoiCount value AT SERVER level
	 */
	public void setVIPMaxPoiCount(long vIPMAXPOIcount) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(mContext).edit();
		editor.putLong(PREF_VIPMaxPoiCount, vIPMAXPOIcount);
		editor.commit();
	}
	
	/**
	 * Stored as an int, with 0 as the default before any stamp is written.
	 */
	public int getAccountInfoStamp() {

		return PreferenceManager.getDefaultSharedPreferences(mContext).getInt(
				PREF_AccountInfoStamp, 0);
	}

	public void setAccountInfoStamp(int stamp) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(mContext).edit();
		editor.putInt(PREF_AccountInfoStamp, stamp);
		editor.commit();
	}


	/**
	 * The stored long is boxed into a Long, 0 when unset, so the result is never null.
	 */
	public Long GetFirstStart() {
		return PreferenceManager.getDefaultSharedPreferences(mContext).getLong(
				PREF_FIRSTSTART, 0);
	}

	/**
	 * The value is unboxed for putLong, so a null ticks throws NullPointerException.
	 */
	public void SetFirstStart(Long ticks) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(mContext).edit();
		editor.putLong(PREF_FIRSTSTART, ticks);
		editor.commit();
	}

	/**
	 * Returns 0 before any version number has been stored, which can be told apart from any
	 * version stored later.
	 */
	public int GetLastVersionInfoNumber() {
		return PreferenceManager.getDefaultSharedPreferences(mContext).getInt(
				PREF_LASTVERSIONINFO, 0);
	}

	public void SetLastVersionInfoNumber(int value) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(mContext).edit();
		editor.putInt(PREF_LASTVERSIONINFO, value);
		editor.commit();
	}

	/**
	 * Defaults to GoogleMap.MAP_TYPE_NORMAL. It is stored as an int, so any GoogleMap map type
	 * constant saved here reads back unchanged.
	 */
	public int getMapType() {
		return PreferenceManager.getDefaultSharedPreferences(mContext).getInt(
				PREF_MapType, GoogleMap.MAP_TYPE_NORMAL);
	}

	public void setMapType(int value) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(mContext).edit();
		editor.putInt(PREF_MapType, value);
		editor.commit();
	}
	
	/**
	 * Returns 0 when no export type has been chosen.
	 */
	public int getExportType() {
		return PreferenceManager.getDefaultSharedPreferences(mContext).getInt(
				PREF_ExportType, 0);
	}

	public void setExportType(int value) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(mContext).edit();
		editor.putInt(PREF_ExportType, value);
		editor.commit();
	}

	/**
	 * An empty string means no invitation URL has been stored.
	 */
	public String GetInvitationURL() {
		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getString(PREF_INVITATIONURL, "");
	}

	/***
	 * URL to say friends about the software
	 * @param value
	 */
	public void SetInvitationURL(String value) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(mContext).edit();
		editor.putString(PREF_INVITATIONURL, value);
		editor.commit();
	}
	

	/**
	 * An empty string is returned when no export directory has been saved.
	 */
	public String GetExportDir() {
		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getString(PREF_ExportDir, "");
	}

	/***
	 * directory in exportation
	 * @param value
	 */
	public void SetExportDir(String value) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(mContext).edit();
		editor.putString(PREF_ExportDir, value);
		editor.commit();
	}
	
	
	/**
	 * Without a saved name, exports use the fixed name "POIpocketexport".
	 */
	public String GetExportName() {
		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getString(PREF_ExportName, "POIpocketexport");
	}

	/***
	 * filename in exportation
	 * @param value
	 */
	public void SetExportName(String value) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(mContext).edit();
		editor.putString(PREF_ExportName, value);
		editor.commit();
	}

	
	/**
	 * Defaults to true, so sharing after export stays on until it is switched off.
	 */
	public boolean getShareAfterExport() {

		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getBoolean(PREF_ShareAfterExport, true);
	}

	public void setShareAfterExport(Boolean value) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(mContext).edit();
		editor.putBoolean(PREF_ShareAfterExport, value);
		editor.commit();
	}
	
	/**
	 * Title auto-fill is on by default.
	 */
	public boolean getAutoFillTitle() {

		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getBoolean(PREF_AutoFillTitle, true);
	}

	public void setAutoFillTitle(Boolean value) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(mContext).edit();
		editor.putBoolean(PREF_AutoFillTitle, value);
		editor.commit();
	}

	
	/**
	 * Description auto-fill is also on by default.
	 */
	public boolean getAutoFillDescription() {

		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getBoolean(PREF_AutoFillDescription, true);
	}

	public void setAutoFillDescription(Boolean value) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(mContext).edit();
		editor.putBoolean(PREF_AutoFillDescription, value);
		editor.commit();
	}
	
	
	/**
	 * An unset value falls back to ManagerAutoFill.DefaultDescription, so callers always get a
	 * format string.
	 */
	public String GetAutoFillDescriptionFormatString() {

		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getString(PREF_AutoFillDescriptionFormatString, ManagerAutoFill.DefaultDescription);
	}

	public void SetAutoFillDescriptionFormatString(String value) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(mContext).edit();
		editor.putString(PREF_AutoFillDescriptionFormatString, value);
		editor.commit();
	}
	
	/**
	 * An unset value falls back to ManagerAutoFill.DefaultTitle.
	 */
	public String GetAutoFillTitleFormatString() {

		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getString(PREF_AutoFillTitleFormatString, ManagerAutoFill.DefaultTitle);
	}

	public void SetAutoFillTitleFormatString(String value) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(mContext).edit();
		editor.putString(PREF_AutoFillTitleFormatString, value);
		editor.commit();
	}

	/**
	 * The int read is autoboxed into an Integer, 0 when unset, so the result is never null.
	 */
	public Integer getAutoFillLastNumber() {

		return  PreferenceManager.getDefaultSharedPreferences(mContext)
				.getInt(PREF_AutoFillLastNumber, 0);
	}

	/**
	 * Takes a primitive int, so unlike the Boolean setters it cannot receive null.
	 */
	public void setAutoFillLastNumber(int number) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(mContext).edit();
		editor.putInt(PREF_AutoFillLastNumber, number);
		editor.commit();
		
	}

}
