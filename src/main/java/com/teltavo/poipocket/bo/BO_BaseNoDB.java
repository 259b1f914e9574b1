package com.teltavo.poipocket.bo;

/**
 * Base of input objects that are only validated, never stored.
 */
public abstract class BO_BaseNoDB
{
	private int mLastErrorMessageId = 0;

	protected boolean SetError(int msgId)
	{
		mLastErrorMessageId = msgId;
		return false;
	}

	public boolean IsValid()
	{
		return true;
	}

	public int getLastErrorMessageId()
	{
		return mLastErrorMessageId;
	}
}
