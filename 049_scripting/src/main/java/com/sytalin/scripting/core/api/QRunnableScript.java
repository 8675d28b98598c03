package com.sytalin.scripting.core.api;

import com.dornelix.general.core.api.adaptable.IAdaptable;

/**
 * A scripted action is any object (like a menu item or tool button) which may be used to trigger
 * the running of a script
 *
 */
public interface QRunnableScript {

	/**
	 * Is the action currently enabled
	 */
	boolean isEnabled(IAdaptable adaptable);

	/**
	 * Run the associated script, let any exceptions be handled
	 */
	void perform(IAdaptable adaptable);

	/**
	 * Runs the script, but throw any exceptions up to the caller
	 */
	default void performAndThrow(IAdaptable adaptable) throws Exception{
		// Delegates with no-op start and end hooks, so callers that need no context setup still
		// get exceptions thrown to them.
		performAndThrow(adaptable, () -> {}, () -> {});
	};

	/**
	 * Runs the script and throws any exceptions that occur, with the given context being present
	 * during the runtime of the script
	 *
	 * @param adaptable The context object
	 * @param onStart A runnable to run before the script
	 * @param onEnd A runnable to run following execution of the script
	 */
	void performAndThrow(IAdaptable adaptable, Runnable onStart, Runnable onEnd) throws Exception;

}
