/*
 * Contract for a coloring rule; true means it handled the current position.
 */
package com.dornelix.general.ui.iapi.syntax.rules;

public interface Rule 
{
	boolean match(RuleContext scanner);
}
