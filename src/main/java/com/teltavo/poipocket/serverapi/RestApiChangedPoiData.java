/*
 * REST wire form of a changed POI: an int server id and stamp.
 */
package com.teltavo.poipocket.serverapi;

public class RestApiChangedPoiData {
    public int ServerId;
    public int ServerStamp;
}
