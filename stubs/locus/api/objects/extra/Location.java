// Stand-in for the Locus API (not available from a package registry here).
package locus.api.objects.extra;

/**
 * A position in degrees.
 */
public class Location
{
	private final double mLatitude;
	private final double mLongitude;

	public Location(String provider, double latitude, double longitude)
	{
		mLatitude = latitude;
		mLongitude = longitude;
	}

	public double getLatitude()
	{
		return mLatitude;
	}

	public double getLongitude()
	{
		return mLongitude;
	}
}
