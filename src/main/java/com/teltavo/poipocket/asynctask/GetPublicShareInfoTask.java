/*
 * Fetches, in the background, the POI published under the share code given as the first parameter.
 */
package com.teltavo.poipocket.asynctask;

import android.content.Context;

import com.teltavo.poipocket.R;
import com.teltavo.poipocket.bo.ManagerPublicShare;
import com.teltavo.poipocket.serverapi.PublicPoiResult;

/**
 * Loads the POI behind a public share code.
 */
public class GetPublicShareInfoTask extends BaseAsyncTask<String, PublicPoiResult>
{
	public GetPublicShareInfoTask(AsyncTaskListener listener, Context context)
	{
		super(listener, context);
	}

	@Override
	protected PublicPoiResult doInBackground(String... params)
	{
		// The whole result, success or error, comes from ManagerPublicShare; this task adds no
		// online check.
		return ManagerPublicShare.GetPublicPoiShareInfo(mContext, params[0]);
	}

	@Override
	protected int getTaskCode()
	{
		// The listener matches this task by code 3.
		return 3;
	}

	@Override
	protected int getTitleId()
	{
		return R.string.asynctask_publicshareinfo;
	}
}
