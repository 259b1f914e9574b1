/*
 * REST wire form of changed and deleted POIs as arrays.
 */
package com.teltavo.poipocket.serverapi;

public class RestApiChangedPoisResult extends RestApiResult {
    public RestApiChangedPoiData[] changedPois;
    public RestApiChangedPoiData[] deletedPois;
}
