package com.dornelix.general.core.iapi.change;

/**
 * An {@link AfterChange} that leaves no step to undo.
 */
public abstract class InsignificantAfterChange extends AfterChange
{
	public InsignificantAfterChange()
	{
		super( false );
	}
}
