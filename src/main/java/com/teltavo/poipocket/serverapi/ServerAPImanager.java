/*
 * Hands out a new ServerAPI instance, typed as BaseServerAPI, on every call.
 */
package com.teltavo.poipocket.serverapi;

public class ServerAPImanager {
	static public BaseServerAPI getServerAPI(){
		return new ServerAPI();
	}
}
