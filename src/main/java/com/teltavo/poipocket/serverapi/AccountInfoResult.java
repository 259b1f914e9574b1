/*
 * Server result carrying the account's maximum POI count alongside the shared status fields.
 */
package com.teltavo.poipocket.serverapi;

public class AccountInfoResult extends BaseResult {
    public int MaxPoi;
}
