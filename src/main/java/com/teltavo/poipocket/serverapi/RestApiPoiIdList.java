/*
 * Wraps a list of server ids in its own list, copied element by element when constructed.
 */
package com.teltavo.poipocket.serverapi;

import java.util.ArrayList;

public class RestApiPoiIdList {
    public ArrayList<Long> ServerIds = new ArrayList<Long>();

    public RestApiPoiIdList(ArrayList<Long> list)
    {
        for(int i=0;i<list.size();i++)
            ServerIds.add(list.get(i));
    }
}
