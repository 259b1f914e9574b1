/*
 * Server result carrying the number of POIs as poisCount.
 */
package com.teltavo.poipocket.serverapi;

public class PoisCountResult extends BaseResult {
	public int poisCount;
}
