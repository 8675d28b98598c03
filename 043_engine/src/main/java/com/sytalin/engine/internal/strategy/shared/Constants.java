package com.sytalin.engine.internal.strategy.shared;

import com.dornelix.general.core.iapi.logging.Logger;
import com.dornelix.general.core.iapi.privilege.Priv;

import java.security.AccessController;

/**
 * Shared debugging constants of the calculator code.
 */
public class Constants
{
	public static final Logger sLogger = Logger.getLogger("com.sytalin.engine.Calculator");

	//
	// Flags that selectively control debugging calls in the code.
	//

	public static final boolean cDebug = false;
	/**
	 * cDebug and cSimpleDebug are compile-time false, so code guarded by them never runs unless
	 * they are changed here.
	 */
	public static final boolean cSimpleDebug = false;

	/**
	 * Read once under a privileged action when the class loads, so later changes to the property
	 * have no effect.
	 */
	public static final boolean cTiming = AccessController.doPrivileged(Priv
			.getBooleanSystemProperty("com.sytalin.engine.Calculator.Timing"));
}
