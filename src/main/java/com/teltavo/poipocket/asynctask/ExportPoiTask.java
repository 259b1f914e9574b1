/*
 * Runs a FileExport off the UI thread and turns its boolean outcome into a BaseResult.
 */
package com.teltavo.poipocket.asynctask;

import android.content.Context;

import com.teltavo.poipocket.R;
import com.teltavo.poipocket.convert.FileExport;
import com.teltavo.poipocket.serverapi.BaseResult;

/**
 * Writes the export file with the given export module.
 */
public class ExportPoiTask extends BaseAsyncTask<FileExport, BaseResult>
{
	public ExportPoiTask(AsyncTaskListener listener, Context context)
	{
		super(listener, context);
	}

	@Override
	protected BaseResult doInBackground(FileExport... params)
	{
		// Only the first module is used. On success a default BaseResult is returned; on failure
		// the result carries the export error text.
		if (params[0].Export())
			return new BaseResult();
		return new BaseResult(mContext.getString(R.string.export_exporterror));
	}

	@Override
	protected int getTaskCode()
	{
		// The listener matches this task by code 6.
		return 6;
	}

	@Override
	protected int getTitleId()
	{
		return R.string.asynctask_export;
	}
}
