/*
 * Wraps a Java locale so it can be listed by its display name; equality and hashing follow the
 * wrapped locale.
 */
package com.dornelix.general.core.api.numberformat;

import java.util.Locale;

/**
 * A locale, shown by its name.
 */
public class SubxLocale
{
	private final Locale locale;

	public SubxLocale( final Locale inLocale )
	{
		locale = inLocale;
	}

	/**
	 * @return The user's locale for formatting
	 */
	public static SubxLocale getDefault()
	{
		// Uses the FORMAT category default, which can differ from the plain default locale.
		return new SubxLocale( Locale.getDefault( Locale.Category.FORMAT ) );
	}

	public Locale getJavaLocale()
	{
		return locale;
	}

	@Override
	public boolean equals( final Object inOther )
	{
		return inOther instanceof SubxLocale && ( (SubxLocale) inOther ).locale.equals( locale );
	}

	@Override
	public int hashCode()
	{
		return locale.hashCode();
	}

	@Override
	public String toString()
	{
		// The name is written in the default display locale, so the same locale can show
		// differently for different users.
		return locale.getDisplayName();
	}
}
