/*
 * Reply holding two package-private id lists, for ids missing on the server and on the client,
 * beside the status fields.
 */
package com.teltavo.poipocket.serverapi;

import java.util.ArrayList;

public class RestApiPoiListCompareResult extends RestApiResult{
    ArrayList<Long> poiIdsNotOnServer;
    ArrayList<Long> poiIdsNotOnClient;
}
