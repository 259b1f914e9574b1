/*
 * Carries a delete reply: the shared status fields plus one POI's data record.
 */
package com.teltavo.poipocket.serverapi;

public class RestApiPoiDeleteResult extends RestApiResult{
    public RestApiPoiData basePoi;
}
