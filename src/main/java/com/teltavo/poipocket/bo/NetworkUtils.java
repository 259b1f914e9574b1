package com.teltavo.poipocket.bo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	/**
	 * Check the status of the network connection.
	 * 
	 * @return True if connected, False if not
	 */
	public static boolean IsOnlineForLongOperations(Context ctx) {
		ConnectivityManager cn = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cn.getActiveNetworkInfo();

		// No active network means offline, whatever the Wi-Fi preference says.
		if (ni == null)
			return false;

		// is the user asking to send only on Wifi online?
		if (AppEnvironment.getInstance().getPreferences()
				.getOnlyWifiOnlineLongOperations()) {
			// With the Wi-Fi-only preference the Wi-Fi link itself must be connected. An active
			// mobile connection does not count.
			ni = cn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (ni == null)
				return false;
			return ni.isConnected();
		} else
			return ni.isConnected();
	}

	/**
	 * Short operations accept any connected network type and ignore the Wi-Fi-only preference.
	 */
	public static boolean IsOnlineForShortOperations(Context ctx) {
		ConnectivityManager cn = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cn.getActiveNetworkInfo();
		if (ni == null)
			return false;
		return ni.isConnected();
	}

}
