/*
 * Batch update result: a server id list and a PoisUpdateItem list.
 */
package com.teltavo.poipocket.serverapi;

import java.util.ArrayList;

public class PoisUpdateResult extends BaseResult {
	public ArrayList<Long> PoiServerId = new ArrayList<Long>();
	public ArrayList<PoisUpdateItem> PoisUpdateItem = new ArrayList<PoisUpdateItem>();
}
