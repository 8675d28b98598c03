package com.dornelix.general.core.iapi.testutil;

/**
 * Switches for automated test runs.
 */
public final class Flags
{
	/**
	 * True when the system property test.automated is "true": the program then asks the user
	 * nothing and shows no modal dialogs.
	 */
	public static final boolean cRunAutomatedTests = Boolean.getBoolean( "test.automated" );

	private Flags()
	{
	}
}
