package com.dornelix.general.core.iapi.find;

/**
 * Finds the matches in the objects of type T of one find context.
 */
public abstract class FindVisitor<T> implements IFinder
{
	private final IFindContext context;

	protected FindVisitor( final IFindContext context )
	{
		this.context = context;
	}

	public IFindContext getContext()
	{
		return context;
	}
}
