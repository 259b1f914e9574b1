/*
 * Holds one point of interest as a row of the poi table, checks it before saving and maps it to
 * and from SQLite. The overrides TB_NAME, TB_COLUMNS, ValuesForSave and LoadFromCursor tie each
 * field to a column and then hand over to BO_Base. CanSave runs its own checks before the base
 * check. Deleting a POI that has a server id also records that id and its stamp through
 * ManagerDeletedPoi. The static onCreate and onUpgrade define the table and are called from
 * DBHelper's open helper.
 */
package com.teltavo.poipocket.bo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.teltavo.poipocket.R;

public class BO_Poi extends BO_Base  
{
	public boolean IsImport = false;
	
	private String mName = "";
	private String mDescription = "";
	private String mURL = "";
	private double mLatitude = 0;
	private double mLongtitude = 0;
	/**
	 * Null means the POI has no altitude, stored as SQL NULL in the nullable altitude column.
	 */
	private Double mAltitude = null;
	private String mTags = "";
	private int mServerStamp = 0;
	/**
	 * 0 means the POI has no server counterpart, and the Delete methods record a deletion only
	 * when this is above 0.
	 */
	private long mServerId = 0;
	private boolean mIsPublic = false;	
	/**
	 * This field is not among the columns and is not put in ValuesForSave, so it lives only in
	 * memory.
	 */
	private long mId_PoiGroup;
	
	@Override
	protected String TB_NAME() { return TBNAME; }	
	
	public static final String TBNAME = "poi";
	   public static final String COLUMN_NAME = "name";
	   public static final String COLUMN_DESCRIPTION = "description";
	   public static final String COLUMN_LATITUDE = "latitude";	   
	   public static final String COLUMN_LONGTITUDE = "longtitude";
	   public static final String COLUMN_ALTITUDE = "altitude";
	   public static final String COLUMN_URL = "url";
	   public static final String COLUMN_TAGS = "tags";
	   public static final String COLUMN_SERVERSTAMP = "serverstamp";
	   public static final String COLUMN_SERVERID = "serverid";
	   public static final String COLUMN_ISPUBLIC = "ispublic";
	   
	   /**
	    * This is the projection used by queries such as LoadFromServerId. The literal names id and
	    * dbstamp must match the names used in onCreate.
	    */
	   public static final String[] columns = { "id", "dbstamp", COLUMN_NAME, COLUMN_DESCRIPTION, COLUMN_LATITUDE, COLUMN_LONGTITUDE, COLUMN_ALTITUDE, COLUMN_URL, COLUMN_TAGS, COLUMN_SERVERSTAMP, COLUMN_SERVERID, COLUMN_ISPUBLIC  }; 
	   
	@Override
	protected String[] TB_COLUMNS() {
		return columns;
	}	
	
	/**
	 * Compares only user-visible content and location, not id, server id, stamps or group.
	 * Altitude is compared null-safely, so two POIs without altitude can be equal.
	 */
	@Override
	public boolean equals(Object other)
	{
		if (!(other instanceof BO_Poi))
			return false;
		BO_Poi poi2 = (BO_Poi)other; 
		return (getName().equals(poi2.getName()) &&
			getDescription().equals(poi2.getDescription()) &&
			getURL().equals(poi2.getURL()) &&
			getLatitude() == poi2.getLatitude() &&
			getLongtitude() == poi2.getLongtitude() &&
			getIsPublic() == poi2.getIsPublic() &&
			(getAltitude() == null ? poi2.getAltitude() == null : getAltitude().equals(poi2.getAltitude())) &&
			getTags().equals(poi2.getTags()));
	}
	
	/**
	 * Checks run in order and the first failure returns SetError's result. For example, an empty
	 * name reports the name error even if the URL is also invalid. An empty URL is allowed, a NaN
	 * altitude is rejected, and the name may have at most 255 characters, for example 256 fails,
	 * while URL, description and tags may have up to 10000.
	 */
	public boolean CanSave() 
	{
		if (TextUtils.isEmpty(mName))
			return SetError(R.string.BOPOIError_Name);
		if (!mURL.equals("") && !Utils.isURLValid(mURL))
			return SetError(R.string.BOPOIError_URLnotValid);
		if (mAltitude != null && mAltitude.isNaN())
			return SetError(R.string.BOPOIError_AltitudeNotValid);
		if (mName.length() > 255) 
			return SetError( R.string.BOPOIError_NameTooLong );
		if (mURL.length() > 10000) 
			return SetError( R.string.BOPOIError_URLTooLong );
		if (mDescription.length() > 10000) 
			return SetError( R.string.BOPOIError_DescriptionTooLong );
		if (mTags.length() > 10000) 
			return SetError( R.string.BOPOIError_TagsTooLong );
		
		
		return super.CanSave();
	}
	
	public boolean CanDelete()
	{
		return super.CanDelete();
	}	
	
	/**
	 * The local row is deleted first, then a server-backed POI is queued with its server id and
	 * stamp. The result returned is the base deletion's result.
	 */
	public boolean Delete()
	{
		boolean b = super.Delete();
		
		if (getServerId() > 0)
		{
			DeletedPoiInfo delinfo = new DeletedPoiInfo();
			delinfo.serverId = getServerId();			
			delinfo.serverStamp = getServerStamp();
			ManagerDeletedPoi.InsertDeletedPoi(delinfo);    			
		}
		return b;
	}

	
	/**
	 * Same as Delete(), but passing true skips the record in ManagerDeletedPoi even when the POI
	 * has a server id.
	 */
	public boolean Delete(boolean noDeletedInfo)
	{
		boolean b = super.Delete();
		
		if (getServerId() > 0 && !noDeletedInfo)
		{
			DeletedPoiInfo delinfo = new DeletedPoiInfo();
			delinfo.serverId = getServerId();
			delinfo.serverStamp = getServerStamp();
			ManagerDeletedPoi.InsertDeletedPoi(delinfo);    			
		}
		return b;
	}
	

	
	
	/**
	 * id and dbstamp are not set here. A null altitude is put as SQL NULL, and the public flag is
	 * converted by Utils.BooleanToSql.
	 */
	@Override
	protected void ValuesForSave(ContentValues values)
	{
		values.put(COLUMN_NAME, mName);
		values.put(COLUMN_DESCRIPTION, mDescription);
		values.put(COLUMN_LATITUDE, mLatitude);
		values.put(COLUMN_LONGTITUDE, mLongtitude);
		values.put(COLUMN_ALTITUDE, mAltitude);
		values.put(COLUMN_URL, mURL);
		values.put(COLUMN_TAGS, mTags);
		values.put(COLUMN_SERVERSTAMP, mServerStamp);
		values.put(COLUMN_SERVERID, mServerId);
		values.put(COLUMN_ISPUBLIC, Utils.BooleanToSql(mIsPublic));
	}
	
	
	@Override
	public boolean LoadFromCursor(Cursor cursor)
	{
		// Columns are looked up by name, so the cursor must have been queried with these columns
		// and already positioned on a row.
		mName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
		mDescription = cursor.getString(cursor.getColumnIndex(COLUMN_DESCRIPTION));
		mLatitude = cursor.getDouble(cursor.getColumnIndex(COLUMN_LATITUDE));
		mLongtitude = cursor.getDouble(cursor.getColumnIndex(COLUMN_LONGTITUDE));
		// A NULL altitude clears the field. A NULL tags column leaves the current tags untouched.
		if (!cursor.isNull(cursor.getColumnIndex(COLUMN_ALTITUDE)))
			mAltitude =  cursor.getDouble(cursor.getColumnIndex(COLUMN_ALTITUDE));
		else
			mAltitude = null;
		mURL = cursor.getString(cursor.getColumnIndex(COLUMN_URL));
		if (!cursor.isNull(cursor.getColumnIndex(COLUMN_TAGS)))
			mTags = ManagerTag.InternalToInternal(cursor.getString(cursor.getColumnIndex(COLUMN_TAGS)));
		mServerStamp = cursor.getInt(cursor.getColumnIndex(COLUMN_SERVERSTAMP));
		mServerId = cursor.getLong(cursor.getColumnIndex(COLUMN_SERVERID));
		mIsPublic = Utils.BooleanFromSql(cursor.getInt(cursor.getColumnIndex(COLUMN_ISPUBLIC)));		
		// The base class finishes the load, and its result is this method's result.
		return super.LoadFromCursor(cursor);
	}	
	
	/**
	 * Loads the first row whose serverid matches. No row gives error code 2, and a database that
	 * cannot be opened gives code 4 without querying. The cursor and the database are closed
	 * before returning on the query path.
	 */
	public boolean LoadFromServerId(long serverid)
	{
		SQLiteDatabase db = getDatabaseOpenedReadable();
		if (db == null)
			return SetError(4, R.string.BOError_DBNotOpen);		
		String where = COLUMN_SERVERID + "= ?";
		String[] selectionArgs = { String.valueOf(serverid) };
		Cursor cursor = db.query(TB_NAME(), TB_COLUMNS(), where, selectionArgs, null, null, null);
		cursor.moveToFirst();
		boolean ret = false;
		if (cursor.getCount() > 0)
		{
			ret = LoadFromCursor(cursor);
		}
		else
			ret = SetError(2, R.string.BOError_IdNotExist);
		cursor.close();	
		CloseDatabase();
		return ret;
	}
	
	
	//DB STRUCTURE
	
    public static void onCreate(SQLiteDatabase db) {
        // Dropping first lets this method also serve as a full reset, which onUpgrade relies on.
        db.execSQL("DROP TABLE IF EXISTS " + TBNAME);
        // Only altitude and tags are read with a NULL check in LoadFromCursor, and both are
        // declared NULL here.
        String sql = "CREATE TABLE " + TBNAME + " ("
    		+ "id" + " INTEGER PRIMARY KEY,"   
    		+ "dbstamp" + " INTEGER NOT NULL,"   
    		+ COLUMN_NAME + " TEXT NULL,"  
        	+ COLUMN_DESCRIPTION + " TEXT NULL,"   
        	+ COLUMN_LATITUDE + " REAL NOT NULL,"   
    		+ COLUMN_LONGTITUDE + " REAL NOT NULL," 
    		+ COLUMN_ALTITUDE + " REAL NULL," 
    		+ COLUMN_TAGS + " TEXT NULL,"
            + COLUMN_SERVERSTAMP + " INTEGER NOT NULL,"
            + COLUMN_SERVERID + " INTEGER NOT NULL,"
            + COLUMN_ISPUBLIC + " INTEGER NOT NULL,"
    		+ COLUMN_URL + " TEXT NULL);";

     db.execSQL(sql); 
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// Any version change drops and recreates the table, so all stored POIs are lost.
    	onCreate(db);
    }
    
	
	//GETTERS / SETTERS
	
	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getURL() {
		return mURL;
	}

	public void setURL(String url) {
		this.mURL = url;
	}	
	
	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		this.mDescription = description;
	}

	public double getLatitude() {
		return mLatitude;
	}

	/**
	 * The Double argument is unboxed on assignment, so it must not be null.
	 */
	public void setLatitude(Double _latitude) {
		this.mLatitude = _latitude;
	}

	public double getLongtitude() {
		return mLongtitude;
	}

	/**
	 * As with setLatitude, a null argument cannot be unboxed.
	 */
	public void setLongtitude(Double _longtitude) {
		this.mLongtitude = _longtitude;
	}

	public Double getAltitude() {
		return mAltitude;
	}

	public void setAltitude(Double _altitude) {
		this.mAltitude = _altitude;
	}	
	
	public String getTags() {
		return mTags;
	}

	public void setTags(String tags) {
		this.mTags = tags;
	}

	public int getServerStamp() {
		return mServerStamp;
	}

	public void setServerStamp(int _serverStamp) {
		this.mServerStamp = _serverStamp;
	}	
	
	/**
	 * Writes the stamp field inherited from the base class.
	 */
	public void setDbStamp(int _dbstamp) {
		mDbStamp = _dbstamp;
	}	
	
	public long getServerId() {
		return mServerId;
	}

	public void setServerId(long _serverId) {
		this.mServerId = _serverId;
	}	
	
	public boolean getIsPublic() {
		return mIsPublic;
	}

	public void setIsPublic(boolean _isPublic) {
		this.mIsPublic = _isPublic;
	}		
	
	public LatLng getLatLng() {
		return new LatLng(mLatitude, mLongtitude);
	}	
	
	/**
	 * Signed decimal degrees through LocationData, with no hemisphere letters.
	 */
	public String LocationToString()
	{
		return getLocationData().LocationToString_Degrees();
	}	
	
	/**
	 * The long field is boxed on return.
	 */
	public Long getId_PoiGroup() {
		return mId_PoiGroup;
	}

	/**
	 * Assigning to the long field unboxes the argument, so null is not accepted.
	 */
	public void setId_PoiGroup(Long idPoiGroup) {
		this.mId_PoiGroup = idPoiGroup;
	}		
	
	/**
	 * Returns a new copy each call, so changing it does not alter this POI until it is passed to
	 * setLocationData.
	 */
	public LocationData getLocationData()
	{
		LocationData locationData = new LocationData();
		locationData.setLatitude(mLatitude);
		locationData.setLongtitude(mLongtitude);
		locationData.setAltitude(mAltitude);
		return locationData;
	}
		
	/**
	 * All three values are copied, and a null altitude in data clears this POI's altitude.
	 */
	public void setLocationData(LocationData data)
	{
		mLatitude = data.getLatitude();
		mLongtitude = data.getLongtitude();
		mAltitude = data.getAltitude();		
	}
	
	
}
