/*
 * Pairs a POI's server id with its server stamp; the constructor takes an int id and stores it as
 * a long.
 */
package com.teltavo.poipocket.serverapi;

public class ChangedPoiData {

    public ChangedPoiData(int serverId, int serverStamp) {
        super();
        this.ServerId = serverId;
        this.ServerStamp = serverStamp;
    }
    public long ServerId;
    public int ServerStamp;
}
