/*
 * Fetches the logged-in user's invitation URL from the server in the background. The request uses
 * the stored login from AppEnvironment.
 */
package com.teltavo.poipocket.asynctask;

import android.content.Context;

import com.teltavo.poipocket.R;
import com.teltavo.poipocket.bo.AppEnvironment;
import com.teltavo.poipocket.serverapi.InvitationUrlResult;
import com.teltavo.poipocket.serverapi.ServerAPImanager;

/**
 * Asks the server for the invitation URL of the logged-in user.
 */
public class GetInvitationUrlTask extends BaseAsyncTask<String, InvitationUrlResult>
{
	public GetInvitationUrlTask(AsyncTaskListener listener, Context context)
	{
		super(listener, context);
	}

	@Override
	protected InvitationUrlResult doInBackground(String... params)
	{
		InvitationUrlResult r = new InvitationUrlResult();
		// When offline, IsOnline has already marked r failed with the not-online message, so no
		// request is sent.
		if (!IsOnline(r))
			return r;
		// r is replaced by the server's reply. The task parameters play no part in the request.
		r = ServerAPImanager.getServerAPI().InvitationUrl(AppEnvironment.getInstance().getAuthentication());
		// a reply without a URL is no invitation
		if (r.InvitationUrl == null || r.InvitationUrl.length() == 0)
			r.IsOk = false;
		return r;
	}

	@Override
	protected int getTaskCode()
	{
		// The listener matches this task by code 5.
		return 5;
	}

	@Override
	protected int getTitleId()
	{
		return R.string.asynctask_invitationurl;
	}
}
