/*
 * Server result of one POI update: base id, stamp, basePoi and newPoi.
 */
package com.teltavo.poipocket.serverapi;

public class PoiUpdateResult extends BaseResult {
	public Long baseServerId;
    public Integer baseServerStamp;
    
    public PoiData basePoi;
    public PoiData newPoi;
}
