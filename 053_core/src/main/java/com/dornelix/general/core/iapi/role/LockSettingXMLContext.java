package com.dornelix.general.core.iapi.role;

import java.util.ArrayList;
import java.util.List;

import com.dornelix.general.core.api.role.IParentGrantFactory;
import com.dornelix.general.core.api.role.XGrant;
import com.dornelix.general.core.api.role.XRole;
import com.dornelix.general.core.api.xml.XMLContext;

/**
 * Collects, while an old document is read, the grants that its lock settings stand for, so that
 * they can then be given to a role. They are kept in the current XML context.
 */
public final class LockSettingXMLContext
{
	private static final String cKey = LockSettingXMLContext.class.getName();

	private LockSettingXMLContext()
	{
	}

	@SuppressWarnings( "unchecked" )
	private static List<XGrant<?,?>> grants()
	{
		final XMLContext context = XMLContext.getCurrentContext();
		List<XGrant<?,?>> grants = (List<XGrant<?,?>>) context.peek( cKey );
		if (grants == null)
		{
			grants = new ArrayList<XGrant<?,?>>();
			context.push( cKey, grants );
		}
		return grants;
	}

	public static <C> void addGrant( final C context, final IParentGrantFactory<C> factory )
	{
		add( factory.create( context ) );
	}

	public static <C> void addGrant( final C context, final IParentGrantFactory<C> factory, final Object target )
	{
		add( create( context, factory, target ) );
	}

	private static <C> XGrant<?,?> create( final C context, final IParentGrantFactory<C> factory, final Object target )
	{
		return factory.create( context ).deriveGrant( target );
	}

	private static void add( final XGrant<?,?> grant )
	{
		final List<XGrant<?,?>> grants = grants();
		if (!grants.contains( grant ))
			grants.add( grant );
	}

	public static <C> void revokeGrant( final C context, final IParentGrantFactory<C> factory )
	{
		grants().remove( factory.create( context ) );
	}

	public static <C> void revokeGrant( final C context, final IParentGrantFactory<C> factory, final Object target )
	{
		grants().remove( create( context, factory, target ) );
	}

	public static <C> boolean hasGrant( final C context, final IParentGrantFactory<C> factory, final Object target )
	{
		return grants().contains( create( context, factory, target ) );
	}

	public static boolean hasGrants()
	{
		return !grants().isEmpty();
	}

	/**
	 * Gives the role every grant collected, and forgets them.
	 */
	public static void applyGrants( final XRole role )
	{
		final List<XGrant<?,?>> grants = grants();
		for (XGrant<?,?> grant : grants)
			role.grant( grant );
		grants.clear();
	}

	/**
	 * Repoints the collected grants on oldTarget to newTarget, an object read in its place.
	 */
	public static void swapGlobalReferences( final Object oldTarget, final Object newTarget )
	{
		final List<XGrant<?,?>> grants = grants();
		for (int i = 0; i < grants.size(); i++)
			if (grants.get( i ).getTarget() == oldTarget)
				grants.set( i, grants.get( i ).deriveGrant( newTarget ) );
	}
}
