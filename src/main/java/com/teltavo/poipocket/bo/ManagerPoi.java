package com.teltavo.poipocket.bo;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.text.TextUtils;

import com.teltavo.poipocket.BuyLimitActivity;
import com.teltavo.poipocket.R;
import com.teltavo.poipocket.dialog.Dialogs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Queries over the poi table.
 */
public class ManagerPoi extends ManagerBase
{
	/**
	 * Local ids in display order. SelectedPoiId is 0 when the asked id is not in the list.
	 */
	public static class PoiListResult
	{
		public ArrayList<Long> PoiList = new ArrayList<Long>();
		public long SelectedPoiId = 0;
		public int SelectedPoiPosition = 0;
	}

	/**
	 * Parallel lists of the server ids and server stamps of the POIs already on the server.
	 */
	public static class PoiListIdStamp
	{
		public ArrayList<Long> ServerIds = new ArrayList<Long>();
		public ArrayList<Integer> Stamps = new ArrayList<Integer>();
	}

	/**
	 * POIs with any of the filter's tags and every word of the full text in name, description or
	 * tags, in the filter's sort. Nearest falls back to newest without a location. Returns null
	 * when the database cannot be opened.
	 */
	public static PoiListResult getPoiList(Long selectedId, FilterPOI filter, LocationData location)
	{
		ArrayList<String> conditions = new ArrayList<String>();
		ArrayList<String> args = new ArrayList<String>();
		if (filter.Tags.size() > 0)
		{
			ArrayList<String> tagConditions = new ArrayList<String>();
			for (String tag : filter.Tags)
			{
				tagConditions.add(BO_Poi.COLUMN_TAGS + " LIKE ?");
				args.add("%;" + tag.trim().toLowerCase() + ";%");
			}
			conditions.add("(" + TextUtils.join(" OR ", tagConditions) + ")");
		}
		if (filter.Fulltext != null)
		{
			for (String word : filter.Fulltext.trim().split("\\s+"))
			{
				if (word.equals(""))
					continue;
				conditions.add("(" + BO_Poi.COLUMN_NAME + " LIKE ? OR " + BO_Poi.COLUMN_DESCRIPTION + " LIKE ? OR "
						+ BO_Poi.COLUMN_TAGS + " LIKE ?)");
				for (int i = 0; i < 3; i++)
					args.add("%" + word + "%");
			}
		}

		String order;
		switch (filter.Sort)
		{
			case FilterPOI.Sort_Oldest:
				order = "id";
				break;
			case FilterPOI.Sort_AZ:
				order = BO_Poi.COLUMN_NAME + " COLLATE NOCASE, id";
				break;
			case FilterPOI.Sort_ZA:
				order = BO_Poi.COLUMN_NAME + " COLLATE NOCASE DESC, id DESC";
				break;
			default:
				order = "id DESC";
				break;
		}

		PoiListResult result = QueryIds(conditions.size() == 0 ? null : TextUtils.join(" AND ", conditions),
				args.toArray(new String[args.size()]), order, filter.Sort == FilterPOI.Sort_Nearest ? location : null);
		if (result == null)
			return null;
		int position = result.PoiList.indexOf(selectedId == null ? 0L : selectedId);
		if (position >= 0)
		{
			result.SelectedPoiId = result.PoiList.get(position);
			result.SelectedPoiPosition = position;
		}
		return result;
	}

	/**
	 * Ids matching where, ordered by order, or by distance from nearTo when it is given.
	 */
	private static PoiListResult QueryIds(String where, String[] args, String order, LocationData nearTo)
	{
		SQLiteDatabase db = getDatabaseOpenedReadable();
		if (db == null)
			return null;
		PoiListResult result = new PoiListResult();
		final HashMap<Long, Float> distances = new HashMap<Long, Float>();
		float[] distance = new float[1];
		Cursor cursor = db.query(BO_Poi.TBNAME, new String[] { "id", BO_Poi.COLUMN_LATITUDE, BO_Poi.COLUMN_LONGTITUDE },
				where, args, null, null, order);
		while (cursor.moveToNext())
		{
			long id = cursor.getLong(0);
			result.PoiList.add(id);
			if (nearTo != null)
			{
				Location.distanceBetween(nearTo.getLatitude(), nearTo.getLongtitude(), cursor.getDouble(1),
						cursor.getDouble(2), distance);
				distances.put(id, distance[0]);
			}
		}
		cursor.close();
		CloseDatabase();
		if (nearTo != null)
		{
			Collections.sort(result.PoiList, new Comparator<Long>()
			{
				@Override
				public int compare(Long a, Long b)
				{
					return Float.compare(distances.get(a), distances.get(b));
				}
			});
		}
		return result;
	}

	/**
	 * Returns -1 when the database cannot be opened.
	 */
	public static int GetPoisCount()
	{
		SQLiteDatabase db = getDatabaseOpenedReadable();
		if (db == null)
			return -1;
		int count = (int) DatabaseUtils.queryNumEntries(db, BO_Poi.TBNAME);
		CloseDatabase();
		return count;
	}

	/**
	 * True when count more POIs fit under the limit. Otherwise tells the user and offers
	 * BuyLimitActivity.
	 */
	public static boolean TestAddPoiCount(final Activity activity, int count)
	{
		int current = GetPoisCount();
		if (current < 0)
		{
			Dialogs.MessageBox(activity, activity.getString(R.string.BOError_DBNotOpen));
			return false;
		}
		long max = ManagerPOIcount.getFinalMaxPoiCount();
		if (current + count <= max)
			return true;
		Dialogs.OkCancelMessageBox(activity, activity.getString(R.string.dialog_poilimit_text, max),
				activity.getString(R.string.dialog_poilimit_buy), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						activity.startActivity(new Intent(activity, BuyLimitActivity.class));
					}
				});
		return false;
	}

	/**
	 * POIs the sync must upload: changed since the last sync (dbstamp differs from serverstamp)
	 * or not on the server yet. Returns null when the database cannot be opened.
	 */
	public static PoiListResult getChangedPoiList()
	{
		return QueryIds("dbstamp <> " + BO_Poi.COLUMN_SERVERSTAMP + " OR " + BO_Poi.COLUMN_SERVERID + " = 0", null, "id", null);
	}

	/**
	 * Returns null when the POI cannot be loaded.
	 */
	public static BO_Poi Load(long id)
	{
		BO_Poi poi = new BO_Poi();
		return poi.LoadFromId(id) ? poi : null;
	}

	/**
	 * Returns null when no POI has this server id.
	 */
	public static BO_Poi LoadFromServerId(long serverId)
	{
		BO_Poi poi = new BO_Poi();
		return poi.LoadFromServerId(serverId) ? poi : null;
	}

	/**
	 * Returns null when the database cannot be opened.
	 */
	public static PoiListIdStamp getPoiListWithStamp()
	{
		SQLiteDatabase db = getDatabaseOpenedReadable();
		if (db == null)
			return null;
		PoiListIdStamp result = new PoiListIdStamp();
		Cursor cursor = db.query(BO_Poi.TBNAME, new String[] { BO_Poi.COLUMN_SERVERID, BO_Poi.COLUMN_SERVERSTAMP },
				BO_Poi.COLUMN_SERVERID + " > 0", null, null, null, null);
		while (cursor.moveToNext())
		{
			result.ServerIds.add(cursor.getLong(0));
			result.Stamps.add(cursor.getInt(1));
		}
		cursor.close();
		CloseDatabase();
		return result;
	}
}
