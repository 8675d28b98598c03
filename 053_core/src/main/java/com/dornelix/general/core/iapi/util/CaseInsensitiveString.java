/*
 * Wraps a string so it compares, hashes and sorts by its lower-case form, while toString still
 * gives the original text.
 */
package com.dornelix.general.core.iapi.util;

import java.util.Locale;

/**
 * A string key that equals other keys regardless of case.
 */
public final class CaseInsensitiveString implements Comparable<CaseInsensitiveString>
{
	private final String string;
	private final String key;

	public CaseInsensitiveString( final String string )
	{
		this.string = string;
		// Locale.ROOT keeps the key the same under any default locale; a null string fails here.
		this.key = string.toLowerCase( Locale.ROOT );
	}

	@Override
	public boolean equals( final Object other )
	{
		return other instanceof CaseInsensitiveString && ( (CaseInsensitiveString) other ).key.equals( key );
	}

	@Override
	public int hashCode()
	{
		return key.hashCode();
	}

	public int compareTo( final CaseInsensitiveString other )
	{
		return key.compareTo( other.key );
	}

	@Override
	public String toString()
	{
		return string;
	}
}
