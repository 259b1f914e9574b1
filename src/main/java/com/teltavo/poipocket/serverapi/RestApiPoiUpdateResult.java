/*
 * Reply for one POI update: base id and stamp, base data and new data.
 */
package com.teltavo.poipocket.serverapi;

public class RestApiPoiUpdateResult extends RestApiResult{
    public Long baseServerId;
    public Integer baseServerStamp;
    public RestApiPoiData basePoi;
    
    public RestApiPoiData newPoi;
}
