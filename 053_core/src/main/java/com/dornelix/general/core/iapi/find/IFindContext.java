package com.dornelix.general.core.iapi.find;

import java.util.ArrayList;
import java.util.List;

/**
 * A place searched by the find, such as a view; it belongs to a scope.
 */
public interface IFindContext
{
	String getName();

	/**
	 * A kind of place that a find may be limited to. Each scope made is listed in {@link #SCOPES}.
	 */
	public static class Scope
	{
		private final String userLabel;
		private final boolean activeByDefault;

		public Scope( final String userLabel, final boolean activeByDefault )
		{
			this.userLabel = userLabel;
			this.activeByDefault = activeByDefault;
			SCOPES.register( this );
		}

		public String getUserLabel()
		{
			return userLabel;
		}

		public boolean isActiveByDefault()
		{
			return activeByDefault;
		}

		@Override
		public String toString()
		{
			return userLabel;
		}
	}

	public static final class Scopes
	{
		private final List<Scope> scopes = new ArrayList<Scope>();

		synchronized void register( final Scope scope )
		{
			scopes.add( scope );
		}

		public synchronized List<Scope> getAllFindScopes()
		{
			return new ArrayList<Scope>( scopes );
		}
	}

	Scopes SCOPES = new Scopes();
}
