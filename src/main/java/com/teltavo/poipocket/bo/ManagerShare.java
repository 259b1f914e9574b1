package com.teltavo.poipocket.bo;

import android.content.Intent;

public class ManagerShare
{
	/**
	 * Intent to share plain text with any app that takes it.
	 */
	public static Intent GetShareTextIntent(String text)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}
}
