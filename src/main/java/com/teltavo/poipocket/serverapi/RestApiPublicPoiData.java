/*
 * Transfer form of a public POI. The constructor copies from a PublicPoiData, passing each text
 * field through EscapeNonStandardChars and turning a null altitude into -10000.0. FillPoiData goes
 * the other way, passing the same four text fields through ReEscapeNonStandardChars and turning
 * the altitude mark back into null. Ids, stamps and coordinates are copied unchanged in both
 * directions.
 */
package com.teltavo.poipocket.serverapi;

import com.teltavo.poipocket.bo.Utils;

public class RestApiPublicPoiData {
    public long ServerId;
    public int ServerStamp;

    public String Name;
    public String Description;

    public double GpsLat;
    public double GpsLng;
    public double Altitude;

    public String Url;
    public String Tags;

    public RestApiPublicPoiData(PublicPoiData publicPoiData)
    {
        this.ServerId = publicPoiData.ServerId;
        this.ServerStamp = publicPoiData.ServerStamp;
        // Name, Description, Url and Tags all get the same escape here, and FillPoiData reverses
        // exactly these four.
        this.Name = Utils.EscapeNonStandardChars(publicPoiData.Name);
        this.Description= Utils.EscapeNonStandardChars(publicPoiData.Description);
        this.GpsLat = publicPoiData.GpsLat;
        this.GpsLng = publicPoiData.GpsLng;
        
        // -10000.0 marks a missing altitude
        if(publicPoiData.Altitude==null)
            this.Altitude = -10000.0;
        else
            this.Altitude = publicPoiData.Altitude;

        this.Url = Utils.EscapeNonStandardChars(publicPoiData.Url);
        this.Tags = Utils.EscapeNonStandardChars(publicPoiData.Tags);
    }
    
    public void FillPoiData(PublicPoiData publicPoiData){
        // ServerId, ServerStamp and the coordinates pass through untouched; only text and altitude
        // are converted.
        publicPoiData.ServerId=this.ServerId;
        publicPoiData.ServerStamp=this.ServerStamp;
        publicPoiData.Name=Utils.ReEscapeNonStandardChars(this.Name);
        publicPoiData.Description=Utils.ReEscapeNonStandardChars(this.Description);
        publicPoiData.GpsLat=this.GpsLat;
        publicPoiData.GpsLng=this.GpsLng;
        
        // The test is <= rather than ==, so -10000.0 and anything lower, for example -12000.0, is
        // read back as a missing altitude and becomes null.
        if(this.Altitude<=-10000.0)
            publicPoiData.Altitude=null;
        else
            publicPoiData.Altitude=this.Altitude;
        
        publicPoiData.Url=Utils.ReEscapeNonStandardChars(this.Url);
        publicPoiData.Tags=Utils.ReEscapeNonStandardChars(this.Tags);
    }
}
