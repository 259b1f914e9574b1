/*
 * A POI as returned for a public id: PoiData's fields without ClientStamp or IsPublic.
 */
package com.teltavo.poipocket.serverapi;

public class PublicPoiData {
	public long ServerId;
    public int ServerStamp;
    
    public String Name;
    public String Description;
    
    public double GpsLat;
    public double GpsLng;
    public Double Altitude;
    
    public String Url;
    public String Tags;
}
