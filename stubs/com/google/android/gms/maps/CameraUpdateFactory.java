// Stand-in for the Google Maps Android API (not available from a package registry here).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdateFactory
{
	private CameraUpdateFactory()
	{}

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom)
	{
		return new CameraUpdate(latLng);
	}
}
