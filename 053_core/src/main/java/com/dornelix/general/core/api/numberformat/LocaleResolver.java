package com.dornelix.general.core.api.numberformat;

import java.util.Locale;

/**
 * Says which locale to use where. The names tell how settled the choice is: "unassessed" where
 * nobody has decided which locale the place should use, "intentional" where the system's is
 * meant.
 */
public class LocaleResolver
{
	/**
	 * @return The locale the user reads and enters values in
	 */
	public static Locale forUser()
	{
		return Locale.getDefault( Locale.Category.FORMAT );
	}

	public static SubxLocale forUserSubxLocale()
	{
		return new SubxLocale( forUser() );
	}

	/**
	 * @return The locale of the data of a document; documents hold no locale of their own yet, so
	 *         this is the user's
	 */
	public static Locale forDataTransitional( final Object inDocument )
	{
		return forUser();
	}

	/**
	 * @return The system's locale, where it is meant
	 */
	public static Locale intentionalSystemDefault()
	{
		return Locale.getDefault();
	}

	/**
	 * @return The system's locale for formatting, where no choice has been made
	 */
	public static Locale unassessedFormatDefault()
	{
		return Locale.getDefault( Locale.Category.FORMAT );
	}

	/**
	 * @return The system's locale, where no choice has been made
	 */
	public static Locale unassessedSystemDefault()
	{
		return Locale.getDefault();
	}
}
