/*
 * Server result carrying an invitation URL with the shared status fields.
 */
package com.teltavo.poipocket.serverapi;

public class InvitationUrlResult extends BaseResult {
	public String InvitationUrl;
}
