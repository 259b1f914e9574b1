/*
 * Base for exporters: callers fill AbsoluteFileName and POIIds, then a subclass's Export uses
 * GetPOIs, which loads one BO_Poi per id in HashSet iteration order.
 */
package com.teltavo.poipocket.convert;

import com.teltavo.poipocket.bo.BO_Poi;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public abstract class FileExport {
	public String AbsoluteFileName;
	public HashSet<Long> POIIds;
	public ArrayList<BO_Poi> GetPOIs(){		
		ArrayList<BO_Poi> listPOIs=new ArrayList<BO_Poi>();
		Iterator<Long> setIt = POIIds.iterator(); 
		while(setIt.hasNext()) {
			BO_Poi poi=new BO_Poi();
			poi.LoadFromId(setIt.next());
			listPOIs.add(poi);
		}
		return listPOIs;
	}

	public abstract boolean Export();
}
