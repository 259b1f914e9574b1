/*
 * Holds the login and password typed by the user, checks that both are filled, and packs them for
 * the server.
 */
package com.teltavo.poipocket.bo;

import com.teltavo.poipocket.R;
import com.teltavo.poipocket.serverapi.AuthenticationData;

/**
 * Login form input. The arguments must be non-null.
 */
public class BO_Authentication extends BO_BaseNoDB
{
	private String mUserLogin = "";
	private String mUserPassword = "";

	public BO_Authentication(String userLogin, String userPassword)
	{
		mUserLogin = userLogin;
		mUserPassword = userPassword;
	}

	public String getUserLogin()
	{
		return mUserLogin;
	}

	public boolean IsValid()
	{
		// Fields are checked in order, login first. The first empty one records its message and
		// returns false, so only one error is reported.
		if (mUserLogin.equals(""))
			return SetError(R.string.REG_userloginempty);
		if (mUserPassword.equals(""))
			return SetError(R.string.REG_userpasswordempty);
		// Once both fields are filled, the base class validation decides.
		return super.IsValid();
	}

	public AuthenticationData getAuthenticationData()
	{
		return new AuthenticationData(mUserLogin, mUserPassword);
	}
}
