package com.dornelix.general.core.api.find;

/**
 * A findable that visits a set of objects; it searches the "other" type of text unless a subclass
 * says otherwise.
 */
public abstract class FindVisitor implements IFindable
{
	private final String contextName;

	protected FindVisitor( final String contextName )
	{
		this.contextName = contextName;
	}

	public String getContextName()
	{
		return contextName;
	}

	public String[] getFindableTypes()
	{
		return new String[] { cOtherType };
	}
}
