/*
 * Raw tick reply with package-private fields; here ServerNeedSync is an int and ServerPoiBonus an
 * int.
 */
package com.teltavo.poipocket.serverapi;

public class RestApiTickResult extends RestApiResult
{
    int ServerNeedSync;
    int AccountInfoStamp;
    long ServerPoiCount;
    long Tick;
    int ServerPoiBonus;
}
