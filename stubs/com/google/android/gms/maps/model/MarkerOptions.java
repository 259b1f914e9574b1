// Stand-in for the Google Maps Android API (not available from a package registry here).
package com.google.android.gms.maps.model;

/**
 * Describes a marker before it is added to a map.
 */
public class MarkerOptions
{
	private LatLng mPosition;
	private String mTitle;

	public MarkerOptions position(LatLng position)
	{
		mPosition = position;
		return this;
	}

	public MarkerOptions title(String title)
	{
		mTitle = title;
		return this;
	}

	public LatLng getPosition()
	{
		return mPosition;
	}

	public String getTitle()
	{
		return mTitle;
	}
}
