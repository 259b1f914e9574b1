/*
 * Reply carrying a list of POI data records next to the shared status fields.
 */
package com.teltavo.poipocket.serverapi;

import java.util.ArrayList;

public class RestApiPoisResult extends RestApiResult{
    public ArrayList<RestApiPoiData> PoisData;
}
