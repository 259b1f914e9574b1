// Stand-in for the Google Maps Android API (not available from a package registry here).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * A camera move: the target and the zoom level.
 */
public class CameraUpdate
{
	final LatLng mTarget;
	final float mZoom;

	CameraUpdate(LatLng target, float zoom)
	{
		mTarget = target;
		mZoom = zoom;
	}
}
