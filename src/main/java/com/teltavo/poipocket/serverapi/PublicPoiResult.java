/*
 * Result of GetPublicPoi: the POI data plus an IsMy flag.
 */
package com.teltavo.poipocket.serverapi;

public class PublicPoiResult extends BaseResult {
	public boolean IsMy;
	public PublicPoiData PublicPoiData;
}
