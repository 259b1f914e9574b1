// Stand-in for the Locus API (not available from a package registry here).
package locus.api.android.utils.exceptions;

/**
 * No installed Locus app can take the request.
 */
public class RequiredVersionMissingException extends Exception
{
	public RequiredVersionMissingException(String message)
	{
		super(message);
	}
}
