/*
 * Reply carrying a POI count as a package-private int, beside the status fields.
 */
package com.teltavo.poipocket.serverapi;

public class RestApiPoisCountResult extends RestApiResult{
    int poisCount;
}
