package com.teltavo.poipocket;

import android.app.Application;

/**
 * Keeps the running application so code without a context can reach one.
 */
public class PoiPocketApplication extends Application
{
	private static PoiPocketApplication mInstance;

	@Override
	public void onCreate()
	{
		super.onCreate();
		mInstance = this;
	}

	public static PoiPocketApplication getInstance()
	{
		return mInstance;
	}
}
