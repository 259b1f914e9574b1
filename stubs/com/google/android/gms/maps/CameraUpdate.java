// Stand-in for the Google Maps Android API (not available from a package registry here).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * A camera move; the map keeps its target.
 */
public class CameraUpdate
{
	final LatLng mTarget;

	CameraUpdate(LatLng target)
	{
		mTarget = target;
	}
}
