// Stand-in for the MapsWithMe API (not available from a package registry here).
package com.mapswithme.maps.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Shows points in an installed MapsWithMe app; the points go as arrays of latitudes, longitudes
 * and names.
 */
public class MapsWithMeApi
{
	/** App packages, the first installed one gets the points. */
	public static final String[] PACKAGES = { "com.mapswithme.maps.pro", "com.mapswithme.maps" };
	public static final String ACTION_SHOW_POINTS = "com.mapswithme.maps.api.SHOW_POINTS";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_LATITUDES = "latitudes";
	public static final String EXTRA_LONGITUDES = "longitudes";
	public static final String EXTRA_NAMES = "names";

	private MapsWithMeApi()
	{}

	private static String getInstalledPackage(Context context)
	{
		PackageManager pm = context.getPackageManager();
		for (String name : PACKAGES)
		{
			try
			{
				pm.getPackageInfo(name, 0);
				return name;
			}
			catch (PackageManager.NameNotFoundException e)
			{
				// not installed, try the next one
			}
		}
		return null;
	}

	public static boolean isMapsWithMeInstalled(Context context)
	{
		return getInstalledPackage(context) != null;
	}

	public static void showPointOnMap(Activity activity, double lat, double lon, String name)
	{
		showPointsOnMap(activity, name, new MWMPoint(lat, lon, name));
	}

	/**
	 * Does nothing when no MapsWithMe app is installed.
	 */
	public static void showPointsOnMap(Activity activity, String title, MWMPoint... points)
	{
		String pkg = getInstalledPackage(activity);
		if (pkg == null) return;

		double[] lats = new double[points.length];
		double[] lons = new double[points.length];
		String[] names = new String[points.length];
		for (int i = 0; i < points.length; i++)
		{
			lats[i] = points[i].getLat();
			lons[i] = points[i].getLon();
			names[i] = points[i].getName();
		}

		Intent intent = new Intent(ACTION_SHOW_POINTS);
		intent.setPackage(pkg);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_LATITUDES, lats);
		intent.putExtra(EXTRA_LONGITUDES, lons);
		intent.putExtra(EXTRA_NAMES, names);
		activity.startActivity(intent);
	}
}
