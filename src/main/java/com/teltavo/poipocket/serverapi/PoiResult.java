/*
 * Server result carrying a single POI as PoiData.
 */
package com.teltavo.poipocket.serverapi;

public class PoiResult extends BaseResult {
	public PoiData PoiData;
}
