package com.dornelix.general.core.api.property;

/**
 * An object whose font size can be stepped up and down.
 */
public interface IHasFontActions
{
	boolean canIncreaseFontSize();

	boolean canDecreaseFontSize();

	void doIncreaseFontSize();

	void doDecreaseFontSize();
}
