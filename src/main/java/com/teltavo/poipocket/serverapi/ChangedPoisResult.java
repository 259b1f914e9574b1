/*
 * Server result listing changed and deleted POIs as id and stamp pairs, both lists starting empty.
 */
package com.teltavo.poipocket.serverapi;

import java.util.ArrayList;

public class ChangedPoisResult extends BaseResult {
	public ArrayList<ChangedPoiData> changedPois = new ArrayList<ChangedPoiData>();
	public ArrayList<ChangedPoiData> deletedPois = new ArrayList<ChangedPoiData>();
}
