// Stand-in for the Locus API (not available from a package registry here).
package locus.api.android;

import android.content.Context;
import android.content.Intent;

import locus.api.android.objects.PackWaypoints;
import locus.api.android.utils.LocusUtils;
import locus.api.android.utils.exceptions.RequiredVersionMissingException;
import locus.api.objects.extra.Waypoint;

/**
 * Sends points to the active Locus app as arrays of names, latitudes and longitudes.
 */
public class ActionDisplayPoints
{
	public static final String ACTION_DISPLAY_POINTS = "locus.api.android.DISPLAY_POINTS";
	public static final String EXTRA_PACK_NAME = "pack_name";
	public static final String EXTRA_NAMES = "names";
	public static final String EXTRA_LATITUDES = "latitudes";
	public static final String EXTRA_LONGITUDES = "longitudes";
	public static final String EXTRA_ACTION = "extra_action";

	private ActionDisplayPoints()
	{}

	public static void sendPack(Context context, PackWaypoints pack, ActionDisplay.ExtraAction extraAction)
			throws RequiredVersionMissingException
	{
		LocusUtils.LocusVersion lv = LocusUtils.getActiveVersion(context);
		if (lv == null) throw new RequiredVersionMissingException("Locus is not installed");

		int count = pack.getWaypoints().size();
		String[] names = new String[count];
		double[] latitudes = new double[count];
		double[] longitudes = new double[count];
		for (int i = 0; i < count; i++)
		{
			Waypoint waypoint = pack.getWaypoints().get(i);
			names[i] = waypoint.getName();
			latitudes[i] = waypoint.getLocation().getLatitude();
			longitudes[i] = waypoint.getLocation().getLongitude();
		}

		Intent intent = new Intent(ACTION_DISPLAY_POINTS);
		intent.setPackage(lv.packageName);
		intent.putExtra(EXTRA_PACK_NAME, pack.getName());
		intent.putExtra(EXTRA_NAMES, names);
		intent.putExtra(EXTRA_LATITUDES, latitudes);
		intent.putExtra(EXTRA_LONGITUDES, longitudes);
		intent.putExtra(EXTRA_ACTION, extraAction.name());
		context.startActivity(intent);
	}
}
