/*
 * Server result listing the POI ids not found on the server.
 */
package com.teltavo.poipocket.serverapi;

import java.util.ArrayList;

public class PoiNotOnServerResult extends BaseResult {
	public ArrayList<Long> poiIds = new ArrayList<Long>();
}
