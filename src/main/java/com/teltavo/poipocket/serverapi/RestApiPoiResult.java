/*
 * Reply carrying a single POI's data record next to the shared status fields.
 */
package com.teltavo.poipocket.serverapi;

public class RestApiPoiResult extends RestApiResult{
    public RestApiPoiData PoiData;
}
