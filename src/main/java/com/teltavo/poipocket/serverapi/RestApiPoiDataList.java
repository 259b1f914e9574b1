/*
 * Converts each PoiData, in order, into RestApiPoiData; the field initializer runs before the
 * constructor loop, so PoiDataList exists when it is filled.
 */
package com.teltavo.poipocket.serverapi;

import java.util.ArrayList;

public class RestApiPoiDataList {
    public RestApiPoiDataList(ArrayList<PoiData> pois) {
        super();
        
        for(int i=0; i<pois.size(); i++) {
            PoiDataList.add(new RestApiPoiData(pois.get(i)));
        }
    }
    public ArrayList<RestApiPoiData> PoiDataList = new ArrayList<RestApiPoiData>();
}
