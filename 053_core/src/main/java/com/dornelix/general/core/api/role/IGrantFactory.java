package com.dornelix.general.core.api.role;

/**
 * A grant factory whose grants may be given on targets of type T.
 */
public interface IGrantFactory<C, T> extends IParentGrantFactory<C>
{
	<C2 extends C, T2 extends T> XGrant<C2,T2> create( C2 context, T2 target );
}
