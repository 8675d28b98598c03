package com.dornelix.general.core.api.role;

/**
 * A grant factory with children: its grants imply every grant of the factories below it.
 */
public class ParentGrantFactory<C> extends GrantFactory<C,XGrant.NullTarget>
{
	public ParentGrantFactory( final IParentGrantFactory<C> parent, final String name, final String label )
	{
		super( parent, name, label );
	}
}
