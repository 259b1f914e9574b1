/*
 * Server result of deleting one POI, carrying a PoiData named basePoi.
 */
package com.teltavo.poipocket.serverapi;

public class PoiDeleteResult extends BaseResult {
	public PoiData basePoi;
}
