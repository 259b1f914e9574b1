/*
 * A list of POI server ids and a list of server stamps.
 */
package com.teltavo.poipocket.serverapi;

import java.util.ArrayList;

public class PoiInfoList {
	public ArrayList<Long> ServerIds = new ArrayList<Long>();
	public ArrayList<Integer> ServerStamps = new ArrayList<Integer>();
}
