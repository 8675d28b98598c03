package com.sytalin.scripting.buttons.core.internal;

import com.sytalin.scripting.buttons.core.api.ICanvasButtonConfiguration;
import com.sytalin.scripting.core.api.QScriptedAction;
import com.sytalin.scripting.core.internal.ScriptedAction;
import com.dornelix.general.core.api.change.NotifyChange;

/**
 * Parent class for button configurations that generate their actions from scripts. Contains logic for caching the generated action.
 */

public abstract class GeneratedScriptButtonConfiguration extends ButtonConfiguration {
	/**
	 * A lazily built cache that stays until clearCachedAction. Any setting that changes the script
	 * must clear it.
	 */
	protected QScriptedAction action;

	/**
	 * Gets the action for the button, generating and caching it if necessary.
	 */
	@Override
	public QScriptedAction getAction() {
		// The first call generates the action and later calls reuse it.
		if (action == null) {
			action = generateAction();
		}

		return action;
	}

	/**
	 * Clears the action object that caches the results of {@link #generateAction()}.
	 */
	public void clearCachedAction() {
		// Cleared through NotifyChange rather than by a plain assignment.
		NotifyChange.post(() -> action = null);
	}

	@Override
	public GeneratedScriptButtonConfiguration clone() {
		GeneratedScriptButtonConfiguration clone = (GeneratedScriptButtonConfiguration) super.clone();
		// The clone regenerates its own action instead of sharing the original's.
		clone.action = null;
		return clone;
	}

	/**
	 * Generates an action (either for display or for setting the button's action)
	 * @return the generated action; an action that is never enabled if this configuration is invalid
	 */
	protected QScriptedAction generateAction() {
		// This configuration's factory must be registered in REGISTRY, or this dereferences null.
		// The factory's type label becomes the action's name.
		String factoryLabel = ICanvasButtonConfiguration.REGISTRY.getConfigurationFactory(this).getTypeLabel();
		if (!isValid()) {
			// When invalid, the perform body is empty and the enable clause is "false", so the
			// action can never run. getDocument gives null while inactive.
			return QScriptedAction.cFactory.create(factoryLabel, "", "false"); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			return QScriptedAction.cFactory.create(factoryLabel, generatePerformBody(), generateEnableBody());
		}
	}

	/**
	 * Generates the body of the perform clause. This is the main script generation method in this base class - subclasses need not override the overall method generateAction() but in most cases need only override part of that method.
	 *
	 * NB:  code making an overriding implementation of this function does not need to worry about the case in which this configuration is invalid.  The body returned by this function will never be generated in the invalid case.
	 *
	 * @return the perform clause body
	 */
	abstract protected String generatePerformBody();

	/**
	 * Generates the body of the enable clause.  In most cases, this may be left to default.
	 *
	 * @return the enable clause body
	 */
	protected String generateEnableBody() {
		return "true";
	}

	/**
	 * Generates an individual block for use in script generation (whether it encloses a whole function, a loop, a conditional clause, or some other construct).  In most cases, it is safe to use this method, which uses the default script line indentation, regardless of the type of bracket structure being used.
	 * @param header
	 * @param body
	 * @return the header followed by the indented body in braces
	 */
	protected String block(String header, String body) {
		// For example, block("if (x)", "y()") gives "if (x)\n{\n", the indented "y()", then
		// "\n}\n".
		return header + '\n' +
				"{\n" + ScriptedAction.indent(body) //$NON-NLS-1$
				+ "\n}\n"; //$NON-NLS-1$
	}
}
