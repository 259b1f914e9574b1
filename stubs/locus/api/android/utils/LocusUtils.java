// Stand-in for the Locus API (not available from a package registry here).
package locus.api.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Finds an installed Locus app through the PackageManager.
 */
public class LocusUtils
{
	/** Locus app packages, the first installed one is the active version. */
	public static final String[] LOCUS_PACKAGES = { "menion.android.locus.pro", "menion.android.locus" };

	private LocusUtils()
	{}

	/**
	 * An installed Locus app.
	 */
	public static class LocusVersion
	{
		public final String packageName;

		LocusVersion(String packageName)
		{
			this.packageName = packageName;
		}
	}

	/**
	 * The first installed package of LOCUS_PACKAGES, or null when none is installed.
	 */
	public static LocusVersion getActiveVersion(Context context)
	{
		PackageManager pm = context.getPackageManager();
		for (String name : LOCUS_PACKAGES)
		{
			try
			{
				pm.getPackageInfo(name, 0);
				return new LocusVersion(name);
			}
			catch (PackageManager.NameNotFoundException e)
			{
				// not installed, try the next one
			}
		}
		return null;
	}

	public static boolean isLocusAvailable(Context context)
	{
		return getActiveVersion(context) != null;
	}
}
