/*
 * Holds the data a user enters to register, checks that no field is empty and packs it, with the
 * device language, into a RegistrationData for the server API. It is not stored in the database.
 */
package com.teltavo.poipocket.bo;

import com.teltavo.poipocket.R;
import com.teltavo.poipocket.serverapi.RegistrationData;

import java.util.Locale;

public class BO_Registration  extends BO_BaseNoDB
{
	private String mUserLogin = "";
	private String mUserPassword = "";
	private String mFirstName = "";
	private String mSurname = "";	
	
	public BO_Registration(String mUserLogin, String mUserPassword, String mFirstName, String mSurname) {
		this.mUserLogin = mUserLogin;
		this.mUserPassword = mUserPassword;
		this.mFirstName = mFirstName;
		this.mSurname = mSurname;	
	}
	
	public String getUserLogin() 
	{
		return mUserLogin;
	}	
	
	/**
	 * The first empty field, checked in order login, password, first name, surname, returns
	 * SetError's result. Only when all four are filled does the base check decide.
	 */
	public boolean IsValid()
	{
		if (mUserLogin.equals(""))
			return SetError(R.string.REG_userloginempty);
		if (mUserPassword.equals(""))
			return SetError(R.string.REG_userpasswordempty);
		if (mFirstName.equals(""))
			return SetError(R.string.REG_firstname);
		if (mSurname.equals(""))
			return SetError(R.string.REG_surname);
		return super.IsValid();
	}		
	
	public RegistrationData getRegistrationData() 
	{
		// Adds the default locale's language code, for example "en", alongside the four entered
		// values.
		return new RegistrationData(mUserLogin, mUserPassword, mFirstName,mSurname,Locale.getDefault().getLanguage());
	}
}
