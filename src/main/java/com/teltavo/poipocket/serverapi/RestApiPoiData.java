/*
 * REST wire form of a POI, built from PoiData by the constructor and copied back by FillPoiData.
 * On the way out, the name, description, URL and tags pass through Utils.EscapeNonStandardChars,
 * and a null Altitude becomes -10000 because the double field cannot hold null. On the way back,
 * the same texts go through Utils.ReEscapeNonStandardChars, and any altitude at or below -10000
 * becomes null again.
 */
package com.teltavo.poipocket.serverapi;

import com.teltavo.poipocket.bo.Utils;

public class RestApiPoiData {
    public long ServerId;
    public int ServerStamp;
    public int ClientStamp;
    
    public String Name;
    public String Description;
    
    public double GpsLat;
    public double GpsLng;
    public double Altitude;
    public String Url;
    public String Tags;
    
    public int IsPublic;

    public RestApiPoiData(PoiData poi)
    {
        ServerId = poi.ServerId;
        ServerStamp = poi.ServerStamp;
        ClientStamp = poi.ClientStamp;
        
        Name = Utils.EscapeNonStandardChars(poi.Name);
        Description = Utils.EscapeNonStandardChars(poi.Description);
        
        GpsLat = poi.GpsLat;
        GpsLng = poi.GpsLng;
        // -10000 marks a missing altitude
        if(poi.Altitude == null)
        {
        	Altitude = -10000;
        }
        else
        {
    	    Altitude = poi.Altitude;
        }
        
        
        Url = Utils.EscapeNonStandardChars(poi.Url);
        Tags = Utils.EscapeNonStandardChars(poi.Tags);
        
        // IsPublic is copied unchanged as the 0 or 1 int that PoiData holds.
        IsPublic = poi.IsPublic;
    }
    
    public void FillPoiData(PoiData poi)
    {
        poi.ServerId = ServerId;
        poi.ServerStamp = ServerStamp;
        poi.ClientStamp = ClientStamp;
        poi.Name = Utils.ReEscapeNonStandardChars(Name);
        poi.Description = Utils.ReEscapeNonStandardChars(Description);
        poi.GpsLat = GpsLat;
        poi.GpsLng = GpsLng;
        // The check is <=, so -10000 itself and anything lower, e.g. -12000, read back as a
        // missing altitude.
        if (Altitude <= -10000)
        {
            poi.Altitude = null;
        }
        else
        {
        	poi.Altitude = Altitude;
        }
        poi.Url = Utils.ReEscapeNonStandardChars(Url);
        poi.Tags = Utils.ReEscapeNonStandardChars(Tags);
        poi.IsPublic = IsPublic;
    }
}
