/*
 * REST wire form of the account info result, holding MaxPoi.
 */
package com.teltavo.poipocket.serverapi;

public class RestApiAccountInfoResult extends RestApiResult {
	int MaxPoi;
}
