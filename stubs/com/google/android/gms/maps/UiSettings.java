// Stand-in for the Google Maps Android API (not available from a package registry here).
package com.google.android.gms.maps;

/**
 * Which user controls the map offers.
 */
public class UiSettings
{
	private boolean mAllGesturesEnabled = true;
	private boolean mZoomControlsEnabled = false;

	public void setAllGesturesEnabled(boolean enabled)
	{
		mAllGesturesEnabled = enabled;
	}

	public boolean isAllGesturesEnabled()
	{
		return mAllGesturesEnabled;
	}

	public void setZoomControlsEnabled(boolean enabled)
	{
		mZoomControlsEnabled = enabled;
	}

	public boolean isZoomControlsEnabled()
	{
		return mZoomControlsEnabled;
	}
}
