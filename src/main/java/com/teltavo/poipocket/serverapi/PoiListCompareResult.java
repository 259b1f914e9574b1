/*
 * Server result listing POI ids missing on the server and missing on the client.
 */
package com.teltavo.poipocket.serverapi;

import java.util.ArrayList;

public class PoiListCompareResult extends BaseResult {
	public ArrayList<Long> poiIdsNotOnServer = new ArrayList<Long>();
	public ArrayList<Long> poiIdsNotOnClient = new ArrayList<Long>();
}
