package com.dornelix.framework.internal;

import com.dornelix.framework.scope.IScope;

import java.net.URL;

/**
 * A resource found in a scope, ordered by the priority of its bundle, lower first.
 */
public class Resource implements Comparable<Resource>
{
	private final URL url;
	private final IScope scope;
	private final int priority;

	public Resource( final URL url, final IScope scope, final int priority )
	{
		this.url = url;
		this.scope = scope;
		this.priority = priority;
	}

	public URL getUrl()
	{
		return url;
	}

	public IScope getScope()
	{
		return scope;
	}

	public int getPriority()
	{
		return priority;
	}

	public int compareTo( final Resource other )
	{
		return Integer.compare( priority, other.priority );
	}

	@Override
	public String toString()
	{
		return url + " @ " + priority;
	}
}
