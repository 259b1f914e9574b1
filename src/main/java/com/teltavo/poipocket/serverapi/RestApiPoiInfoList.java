/*
 * Copies a PoiInfoList's parallel server id and stamp lists pair by pair, so index i of one still
 * matches index i of the other. The loop runs over the id count, so the stamp list must be at
 * least as long.
 */
package com.teltavo.poipocket.serverapi;

import java.util.ArrayList;

public class RestApiPoiInfoList {
    public ArrayList<Long> ServerIds = new ArrayList<Long>();
    public ArrayList<Integer> ServerStamps = new ArrayList<Integer>();

    public RestApiPoiInfoList(PoiInfoList poiInfoList)
    {
        for(int i=0;i<poiInfoList.ServerIds.size();i++){
            ServerIds.add(poiInfoList.ServerIds.get(i));
            ServerStamps.add(poiInfoList.ServerStamps.get(i));
        }
    }
}
