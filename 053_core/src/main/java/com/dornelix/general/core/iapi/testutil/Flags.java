package com.dornelix.general.core.iapi.testutil;

import com.dornelix.general.core.iapi.privilege.Priv;

import java.security.AccessController;

/**
 * Switches for automated test runs.
 */
public final class Flags
{
	/**
	 * True when the system property test.automated is "true": the program then asks the user
	 * nothing and shows no modal dialogs.
	 */
	public static final boolean cRunAutomatedTests = AccessController.doPrivileged( Priv.getBooleanSystemProperty( "test.automated" ) );

	private Flags()
	{
	}
}
