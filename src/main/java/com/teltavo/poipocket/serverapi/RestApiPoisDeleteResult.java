/*
 * Delete reply listing several base POI data records, beside the shared status fields.
 */
package com.teltavo.poipocket.serverapi;

import java.util.ArrayList;

public class RestApiPoisDeleteResult extends RestApiResult{
    public ArrayList<RestApiPoiData> basePois;
}
