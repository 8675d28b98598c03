package com.dornelix.general.core.api.actionable;

/**
 * A selection that the edit actions copy, cut, paste and delete.
 */
public interface ICanCopyPaste
{
	boolean canCopy();

	void copy();

	boolean canCut();

	void cut();

	boolean canPaste();

	void paste();

	boolean canDelete();

	void delete();
}
