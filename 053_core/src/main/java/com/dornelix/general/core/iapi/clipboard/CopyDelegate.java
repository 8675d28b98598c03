package com.dornelix.general.core.iapi.clipboard;

/**
 * Does the copying for a view or a selection that hands it on.
 */
public interface CopyDelegate
{
	/**
	 * Copies the selection.
	 */
	void delegateCopy();

	/**
	 * Copies the whole view.
	 */
	void delegateCopyView();
}
