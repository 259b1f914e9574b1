/*
 * Server result carrying several POIs as a PoiData list.
 */
package com.teltavo.poipocket.serverapi;

import java.util.ArrayList;

public class PoisResult extends BaseResult {
	public ArrayList<PoiData> PoisData = new ArrayList<PoiData>();
}
