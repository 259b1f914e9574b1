/*
 * Sends a registration to the server in the background. On success it stores the new credentials
 * as the current login.
 */
package com.teltavo.poipocket.asynctask;

import android.content.Context;

import com.teltavo.poipocket.R;
import com.teltavo.poipocket.bo.AppEnvironment;
import com.teltavo.poipocket.serverapi.BaseResult;
import com.teltavo.poipocket.serverapi.RegistrationData;
import com.teltavo.poipocket.serverapi.ServerAPImanager;

/**
 * Registers a new account on the server and stores its login when the registration succeeds.
 */
public class RegisterTask extends BaseAsyncTask<RegistrationData, BaseResult>
{
	public RegisterTask(AsyncTaskListener listener, Context context)
	{
		super(listener, context);
	}

	@Override
	protected BaseResult doInBackground(RegistrationData... params)
	{
		BaseResult r = new BaseResult();
		// When offline, r is already marked failed by IsOnline and returned without contacting the
		// server.
		if (!IsOnline(r))
			return r;
		RegistrationData reg = params[0];
		r = ServerAPImanager.getServerAPI().Registration(reg);
		// The login is saved only after the server accepts the registration. If it differs from
		// the stored login, SaveLogin also resets the old account's sync data.
		if (r.IsOk)
			AppEnvironment.getInstance().SaveLogin(reg.Login, reg.Password);
		return r;
	}

	@Override
	protected int getTaskCode()
	{
		// The listener matches this task by code 4.
		return 4;
	}

	@Override
	protected int getTitleId()
	{
		return R.string.asynctask_register;
	}
}
