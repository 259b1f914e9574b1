/*
 * Per-POI entry of PoisUpdateResult with base id, stamp, basePoi and newPoi.
 */
package com.teltavo.poipocket.serverapi;

public class PoisUpdateItem {
	public Long baseServerId;
    public Integer baseServerStamp;
    
    public PoiData basePoi;
    public PoiData newPoi;	
}
