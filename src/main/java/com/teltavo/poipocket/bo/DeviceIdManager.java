/*
 * Returns a per-install device id, created once and then kept in preferences. A new id is derived
 * from the Android ID as a name-based UUID, or is random when no usable Android ID exists.
 */
package com.teltavo.poipocket.bo;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class DeviceIdManager {
	
	
	public static String getDeviceId(Context _context) {
		
		String deviceId = AppEnvironment.getInstance().getPreferences().getDeviceId();
		
		if (deviceId.equals("")) 
		{
			String androidId = Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID); 
			UUID deviceUuid = null;
			try {
			    // skip the well-known id shared by many emulator/buggy devices
			    if (!"9774d56d682e549c".equals(androidId) && !"".equals(androidId)){
			    	// The same Android ID always gives the same UUID.
			    	deviceUuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
			    }
			}
			catch (Exception e) { deviceUuid = null; }
			// Used when the Android ID is excluded, empty or fails to encode.
			if (deviceUuid == null)
				deviceUuid = UUID.randomUUID();
			
			deviceId = deviceUuid.toString();
			// Storing the id makes later calls return it without deriving it again.
			AppEnvironment.getInstance().getPreferences().setDeviceId(deviceId);
		}
		
	    return deviceId;
	}
	
}
