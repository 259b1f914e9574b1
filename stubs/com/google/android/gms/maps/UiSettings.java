// Stand-in for the Google Maps Android API (not available from a package registry here).
package com.google.android.gms.maps;

/**
 * Which user controls the map offers; nothing is drawn, so nothing is kept.
 */
public class UiSettings
{
	public void setAllGesturesEnabled(boolean enabled)
	{}

	public void setZoomControlsEnabled(boolean enabled)
	{}
}
