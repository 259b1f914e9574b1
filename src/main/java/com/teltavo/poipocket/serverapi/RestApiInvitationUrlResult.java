/*
 * REST wire form of the invitation URL result.
 */
package com.teltavo.poipocket.serverapi;

public class RestApiInvitationUrlResult extends RestApiResult {
	public String InvitationUrl;
}
