// Stand-in for the Locus API (not available from a package registry here).
package locus.api.android;

/**
 * What Locus does with displayed data.
 */
public class ActionDisplay
{
	public enum ExtraAction
	{
		IMPORT
	}
}
