// Stand-in for the Locus API (not available from a package registry here).
package locus.api.objects.extra;

/**
 * A named point.
 */
public class Waypoint
{
	private String mName;
	private Location mLocation;

	public String getName()
	{
		return mName;
	}

	public void setName(String name)
	{
		mName = name;
	}

	public Location getLocation()
	{
		return mLocation;
	}

	public void setLocation(Location location)
	{
		mLocation = location;
	}
}
