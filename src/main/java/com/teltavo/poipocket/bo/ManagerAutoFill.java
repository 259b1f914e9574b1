package com.teltavo.poipocket.bo;

import java.util.Date;

/**
 * Auto-filled name and description of a new POI. The format strings get the next auto number
 * (argument 1) and the current date (argument 2).
 */
public class ManagerAutoFill
{
	public static final String DefaultTitle = "POI %1$d";
	public static final String DefaultDescription = "%2$tY-%2$tm-%2$td %2$tH:%2$tM";

	public static String GetAutoTitle()
	{
		PoiPocketPreferences prefs = AppEnvironment.getInstance().getPreferences();
		return prefs.getAutoFillTitle() ? Format(prefs.GetAutoFillTitleFormatString()) : "";
	}

	public static String GetAutoDescription()
	{
		PoiPocketPreferences prefs = AppEnvironment.getInstance().getPreferences();
		return prefs.getAutoFillDescription() ? Format(prefs.GetAutoFillDescriptionFormatString()) : "";
	}

	/**
	 * Stores the number just used, so the next POI gets the following one. Nothing changes while
	 * both auto-fills are switched off.
	 */
	public static void SaveAndIncreaseAutoNumber()
	{
		PoiPocketPreferences prefs = AppEnvironment.getInstance().getPreferences();
		if (prefs.getAutoFillTitle() || prefs.getAutoFillDescription())
			prefs.setAutoFillLastNumber(prefs.getAutoFillLastNumber() + 1);
	}

	// a format the user typed wrong is shown as it is
	private static String Format(String format)
	{
		try
		{
			return String.format(format, AppEnvironment.getInstance().getPreferences().getAutoFillLastNumber() + 1, new Date());
		}
		catch (Exception e)
		{
			return format;
		}
	}
}
