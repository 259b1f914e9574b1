// Stand-in for the Google Maps Android API (not available from a package registry here).
package com.google.android.gms.maps.model;

/**
 * A geographic point in degrees.
 */
public class LatLng
{
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude)
	{
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
