package com.teltavo.poipocket.bo;

import android.content.Context;

import com.teltavo.poipocket.R;

/**
 * The POI limit: the device maximum (free count or the highest bought limit), raised by the
 * account's VIP maximum, plus the server bonus (invitations).
 */
public class ManagerPOIcount
{
	/** POIs allowed without any purchase. */
	public static final long MinPoiMaxCount = 100;

	private static final long Limit1MaxPoi = 500;
	private static final long Limit2MaxPoi = 2000;
	private static final long Limit3MaxPoi = 10000;

	/** Values of the device max source sent to the server. */
	private static final int SourceDefault = 0;
	private static final int SourceBought = 1;

	public enum enmBuyLimit { Limit1, Limit2, Limit3 }

	private static PoiPocketPreferences Prefs()
	{
		return AppEnvironment.getInstance().getPreferences();
	}

	public static long GetLimitMaxPoi(enmBuyLimit limit)
	{
		switch (limit)
		{
			case Limit1:
				return Limit1MaxPoi;
			case Limit2:
				return Limit2MaxPoi;
			default:
				return Limit3MaxPoi;
		}
	}

	public static boolean HasLimit(enmBuyLimit limit)
	{
		switch (limit)
		{
			case Limit1:
				return Prefs().getHasLimit1();
			case Limit2:
				return Prefs().getHasLimit2();
			default:
				return Prefs().getHasLimit3();
		}
	}

	public static void SetHasLimit1(boolean value)
	{
		Prefs().setHasLimit1(value);
		InitOnStart();
	}

	public static void SetHasLimit2(boolean value)
	{
		Prefs().setHasLimit2(value);
		InitOnStart();
	}

	public static void SetHasLimit3(boolean value)
	{
		Prefs().setHasLimit3(value);
		InitOnStart();
	}

	/**
	 * Stores the device maximum derived from the bought limits; the highest one counts.
	 */
	public static void InitOnStart()
	{
		long max = MinPoiMaxCount;
		for (enmBuyLimit limit : enmBuyLimit.values())
		{
			if (HasLimit(limit))
				max = Math.max(max, GetLimitMaxPoi(limit));
		}
		Prefs().setDeviceMaxPOICount(max);
		Prefs().setDeviceMaxPOIsource(max > MinPoiMaxCount ? SourceBought : SourceDefault);
	}

	public static long GetDeviceMaxPoiCount()
	{
		return Prefs().getDeviceMaxPOIcount();
	}

	public static int GetDeviceMaxPoiSource()
	{
		return Prefs().getDeviceMaxPOIsource();
	}

	public static long getServerPOIBonus()
	{
		return Prefs().getServerPOIbonus();
	}

	public static void setServerPOIBonus(long bonus)
	{
		Prefs().setServerPOIbonus(bonus);
	}

	public static long getFinalMaxPoiCount()
	{
		return Math.max(GetDeviceMaxPoiCount(), Prefs().getVIPMaxPoiCount()) + getServerPOIBonus();
	}

	public static String GetCurrentPoiLimitCaption(Context context)
	{
		return context.getString(R.string.caption_CurrentLimit, getFinalMaxPoiCount());
	}
}
