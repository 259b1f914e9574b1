// Stand-in for the Google Maps Android API (not available from a package registry here).
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * A marker on a map; remove() takes it off the map's marker list.
 */
public class Marker
{
	private final MarkerOptions mOptions;
	private final List<Marker> mOwner;

	public Marker(MarkerOptions options, List<Marker> owner)
	{
		mOptions = options;
		mOwner = owner;
	}

	public void remove()
	{
		mOwner.remove(this);
	}

	public LatLng getPosition()
	{
		return mOptions.getPosition();
	}

	public String getTitle()
	{
		return mOptions.getTitle();
	}
}
