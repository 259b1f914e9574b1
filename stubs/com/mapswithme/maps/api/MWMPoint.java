// Stand-in for the MapsWithMe API (not available from a package registry here).
package com.mapswithme.maps.api;

/**
 * A named point in degrees.
 */
public class MWMPoint
{
	private final double mLat;
	private final double mLon;
	private final String mName;

	public MWMPoint(double lat, double lon, String name)
	{
		mLat = lat;
		mLon = lon;
		mName = name;
	}

	public double getLat()
	{
		return mLat;
	}

	public double getLon()
	{
		return mLon;
	}

	public String getName()
	{
		return mName;
	}
}
