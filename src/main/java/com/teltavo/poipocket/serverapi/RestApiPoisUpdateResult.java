/*
 * Reply with a list of server ids and a list of update entries.
 */
package com.teltavo.poipocket.serverapi;

import java.util.ArrayList;

public class RestApiPoisUpdateResult extends RestApiResult{
    public ArrayList<Long> PoiServerId;
    public ArrayList<RestApiPoisUpdateItem> PoisUpdateItem;
}
