/*
 * Tick reply in app form: the sync flag is a boolean and the bonus is a long.
 */
package com.teltavo.poipocket.serverapi;

public class TickResult extends BaseResult {
    public boolean ServerNeedSync;
    public int AccountInfoStamp;
    public long ServerPoiCount;
    public long Tick;
    public long ServerPoiBonus;
}
