/*
 * Server-API transfer form of a POI, copied field by field from a BO_Poi by the constructor and
 * back into one by FillData. The local DB stamp travels as ClientStamp, and a null Altitude stays
 * null in both directions. The boolean public flag becomes IsPublic 1 or 0 on the way out, and on
 * the way back only the value 1 counts as true.
 */
package com.teltavo.poipocket.serverapi;

import com.teltavo.poipocket.bo.BO_Poi;

public class PoiData {
	public long ServerId;
    public int ServerStamp;
    public int ClientStamp;
    
    public String Name;
    public String Description;
    
    public double GpsLat;
    public double GpsLng;
    public Double Altitude;
    
    public String Url;
    public String Tags;
    
    public int IsPublic;
    
    /**
     * Leaves every field at its default: numbers zero, Altitude and strings null.
     */
    public PoiData()
    {
    	
    }
    
    public PoiData(BO_Poi poi)
    {
        ServerId = poi.getServerId();
        ServerStamp = poi.getServerStamp();
        ClientStamp = poi.getDBStamp();
        
        Name = poi.getName();
        Description = poi.getDescription();
        
        GpsLat = poi.getLatitude();
        GpsLng = poi.getLongtitude();
        Altitude = poi.getAltitude();
        
        Url = poi.getURL();
        Tags = poi.getTags();
        
        if(poi.getIsPublic())
        {
            IsPublic = 1;
        }
        else
        {
            IsPublic = 0;
        }        
    }
    
    public void FillData(BO_Poi poi)
    {
        poi.setServerId(ServerId);
        poi.setServerStamp(ServerStamp);
        poi.setDbStamp(ClientStamp);
        poi.setName(Name);
        poi.setDescription(Description);
        poi.setLatitude(GpsLat);
        poi.setLongtitude(GpsLng);
        poi.setAltitude(Altitude);
        poi.setURL(Url);
        poi.setTags(Tags);
        
        if(IsPublic == 1)
        {
            poi.setIsPublic(true);
        }
        else
        {
            poi.setIsPublic(false);
        }
    }
}
