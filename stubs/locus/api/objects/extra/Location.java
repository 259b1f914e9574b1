// Stand-in for the Locus API (not available from a package registry here).
package locus.api.objects.extra;

/**
 * A position in degrees and the provider that gave it.
 */
public class Location
{
	private final String mProvider;
	private final double mLatitude;
	private final double mLongitude;

	public Location(String provider, double latitude, double longitude)
	{
		mProvider = provider;
		mLatitude = latitude;
		mLongitude = longitude;
	}

	public String getProvider()
	{
		return mProvider;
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
