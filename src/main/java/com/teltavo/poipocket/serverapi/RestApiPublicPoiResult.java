/*
 * Reply carrying one public POI's data and an int IsMy flag, beside the status fields.
 */
package com.teltavo.poipocket.serverapi;

public class RestApiPublicPoiResult extends RestApiResult
{
    public RestApiPublicPoiData PublicPoiData;
    public int IsMy;
}
