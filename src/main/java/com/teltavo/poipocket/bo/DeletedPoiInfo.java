/*
 * Server id and server stamp of a deleted POI, filled by BO_Poi.Delete.
 */
package com.teltavo.poipocket.bo;

public class DeletedPoiInfo {
	public long serverId;
	public int serverStamp;
}
