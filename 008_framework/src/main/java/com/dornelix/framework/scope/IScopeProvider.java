package com.dornelix.framework.scope;

import com.dornelix.framework.internal.DefaultScopeProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Hands the framework the scopes it searches for plugin.xml files, classes and resources.
 */
public interface IScopeProvider
{
	public static class Registry
	{
		private static final List<IScopeProvider> providers = Collections.<IScopeProvider>singletonList( new DefaultScopeProvider() );

		public static List<IScopeProvider> getScopeProviders()
		{
			return providers;
		}
	}

	public Collection<IScope> getScopes();
}
