package com.dornelix.general.core.iapi;

/**
 * A selection of text that the edit actions (cut, copy, paste, delete, replace) work on.
 */
public interface TextEditActionable
{
	public boolean canCopy();

	public void copy();

	public boolean canCut();

	public void cut();

	public boolean canPaste();

	public void paste();

	public boolean canDelete();

	public void delete();

	public boolean canReplace();

	public void replace( String text );
}
