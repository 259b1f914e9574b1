/*
 * Deletes a set of POIs by id in the background, then starts one sync if anything changed.
 */
package com.teltavo.poipocket.asynctask;

import android.content.Context;

import com.teltavo.poipocket.R;
import com.teltavo.poipocket.bo.AppEnvironment;
import com.teltavo.poipocket.bo.BO_Poi;

import java.util.Set;

/**
 * Deletes the POIs of the given ids; the result is the number of POIs deleted.
 */
public class DeletePoiTask extends BaseAsyncTask<Set<Long>, Integer>
{
	public DeletePoiTask(AsyncTaskListener listener, Context context)
	{
		super(listener, context);
	}

	@Override
	protected Integer doInBackground(Set<Long>... params)
	{
		int deleted = 0;
		// Only the first parameter is read. Each id is loaded before deletion, and a failed load
		// or delete skips that id without stopping the loop.
		for (Long id : params[0])
		{
			BO_Poi poi = new BO_Poi();
			if (poi.LoadFromId(id) && poi.Delete())
				deleted++;
		}
		// One sync after the loop, not one per POI, and only when at least one row went and the
		// preference allows it.
		if (deleted > 0 && AppEnvironment.getInstance().getPreferences().getSyncOnChange())
			AppEnvironment.getInstance().CallSync();
		return deleted;
	}

	@Override
	protected int getTaskCode()
	{
		// The listener tells this task's result apart by code 2.
		return 2;
	}

	@Override
	protected int getTitleId()
	{
		return R.string.asynctask_delete;
	}
}
