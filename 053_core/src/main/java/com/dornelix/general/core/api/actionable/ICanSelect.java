package com.dornelix.general.core.api.actionable;

/**
 * A selection that can select everything or nothing.
 */
public interface ICanSelect
{
	boolean canSelectAll();

	void selectAll();

	boolean canSelectNone();

	void selectNone();
}
