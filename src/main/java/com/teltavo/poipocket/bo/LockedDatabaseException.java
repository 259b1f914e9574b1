/*
 * Checked exception with only a no-argument constructor, carrying no message.
 */
package com.teltavo.poipocket.bo;

public class LockedDatabaseException extends Exception
{
	public LockedDatabaseException()
	{}		
}
