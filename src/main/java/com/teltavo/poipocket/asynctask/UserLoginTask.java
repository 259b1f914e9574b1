/*
 * Checks credentials against the server in the background and saves them only when accepted.
 */
package com.teltavo.poipocket.asynctask;

import android.content.Context;

import com.teltavo.poipocket.R;
import com.teltavo.poipocket.bo.AppEnvironment;
import com.teltavo.poipocket.serverapi.AuthenticationData;
import com.teltavo.poipocket.serverapi.BaseResult;
import com.teltavo.poipocket.serverapi.ServerAPImanager;

/**
 * Tests the login on the server and stores it when the server accepts it.
 */
public class UserLoginTask extends BaseAsyncTask<AuthenticationData, BaseResult>
{
	public UserLoginTask(AsyncTaskListener listener, Context context)
	{
		super(listener, context);
	}

	@Override
	protected BaseResult doInBackground(AuthenticationData... params)
	{
		BaseResult r = new BaseResult();
		// When offline, IsOnline has filled r with the not-online error, so the server is not
		// asked.
		if (!IsOnline(r))
			return r;
		AuthenticationData auth = params[0];
		r = ServerAPImanager.getServerAPI().TestAuthentication(auth);
		// Rejected credentials are never written, so a failed attempt leaves the previous login in
		// place.
		if (r.IsOk)
			AppEnvironment.getInstance().SaveLogin(auth.Login, auth.Password);
		return r;
	}

	@Override
	protected int getTaskCode()
	{
		// The listener matches this task by code 1.
		return 1;
	}

	@Override
	protected int getTitleId()
	{
		return R.string.asynctask_login;
	}
}
