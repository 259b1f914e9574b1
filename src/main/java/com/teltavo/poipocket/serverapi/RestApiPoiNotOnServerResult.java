/*
 * Reply holding one package-private list of POI ids, beside the shared status fields.
 */
package com.teltavo.poipocket.serverapi;

import java.util.ArrayList;

public class RestApiPoiNotOnServerResult extends RestApiResult{
    ArrayList<Long> poiIds;
}
