/*
 * Server result of a batch delete, listing basePoi entries as PoiData.
 */
package com.teltavo.poipocket.serverapi;

import java.util.ArrayList;

public class PoisDeleteResult extends BaseResult {
	public ArrayList<PoiData> basePoi = new ArrayList<PoiData>();
}
