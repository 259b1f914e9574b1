// Stand-in for the Locus API (not available from a package registry here).
package locus.api.android.objects;

import locus.api.objects.extra.Waypoint;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of waypoints, kept in the order they were added.
 */
public class PackWaypoints
{
	private final String mName;
	private final List<Waypoint> mWaypoints = new ArrayList<Waypoint>();

	public PackWaypoints(String name)
	{
		mName = name;
	}

	public String getName()
	{
		return mName;
	}

	public void addWaypoint(Waypoint waypoint)
	{
		mWaypoints.add(waypoint);
	}

	public List<Waypoint> getWaypoints()
	{
		return mWaypoints;
	}
}
