package com.dornelix.general.core.iapi;

import com.dornelix.general.core.api.property.IHasName;

import java.util.Comparator;

/**
 * Orders named objects by name, null names first; a null object (e.g. the target of a lock entry
 * that stands for a grant of its own, not an object) counts as a null name.
 */
public class NameComparator<T extends IHasName.Single> implements Comparator<T>
{
	private final boolean ignoreCase;

	public NameComparator()
	{
		this( false );
	}

	public NameComparator( final boolean ignoreCase )
	{
		this.ignoreCase = ignoreCase;
	}

	public int compare( final T a, final T b )
	{
		final String nameA = a == null ? null : a.getName();
		final String nameB = b == null ? null : b.getName();
		if( nameA == null || nameB == null )
			return nameA == nameB ? 0 : nameA == null ? -1 : 1;
		return ignoreCase ? nameA.compareToIgnoreCase( nameB ) : nameA.compareTo( nameB );
	}
}
