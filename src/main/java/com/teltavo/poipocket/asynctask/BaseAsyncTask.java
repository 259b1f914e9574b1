package com.teltavo.poipocket.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.teltavo.poipocket.R;
import com.teltavo.poipocket.bo.NetworkUtils;
import com.teltavo.poipocket.serverapi.BaseResult;

/**
 * Background task whose result is handed to the listener together with the task code.
 */
public abstract class BaseAsyncTask<Params, Result> extends AsyncTask<Params, Void, Result>
{
	protected AsyncTaskListener mListener;
	protected Context mContext;

	public BaseAsyncTask(AsyncTaskListener listener, Context context)
	{
		mListener = listener;
		mContext = context;
	}

	/** Code passed to AsyncTaskListener.onTaskFinished. */
	protected abstract int getTaskCode();

	/** String resource shown in the progress dialog. */
	protected abstract int getTitleId();

	public String getTitle()
	{
		return mContext.getString(getTitleId());
	}

	/**
	 * Marks the result failed with the "not online" message when there is no network, so no
	 * server request is made.
	 */
	protected boolean IsOnline(BaseResult result)
	{
		if (NetworkUtils.IsOnlineForShortOperations(mContext))
			return true;
		result.IsOk = false;
		result.ErrorString = mContext.getString(R.string.ErrorMessageNotOnlineForShortO);
		return false;
	}

	@Override
	protected void onPostExecute(Result result)
	{
		mListener.onTaskFinished(getTaskCode(), result);
	}
}
