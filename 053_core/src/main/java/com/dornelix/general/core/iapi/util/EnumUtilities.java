package com.dornelix.general.core.iapi.util;

public final class EnumUtilities
{
	private EnumUtilities()
	{
	}

	/**
	 * The constant whose name or text equals the text when case, spaces, '-' and '_' are ignored
	 * ("top", "Top", "TOP" all find Top); null when none does.
	 */
	public static <E extends Enum<E>> E fuzzyFind( final Class<E> type, final String text )
	{
		if( text == null )
			return null;
		final String wanted = simplify( text );
		for( final E constant : type.getEnumConstants() )
			if( simplify( constant.name() ).equals( wanted ) || simplify( constant.toString() ).equals( wanted ) )
				return constant;
		return null;
	}

	private static String simplify( final String text )
	{
		return text.replaceAll( "[\\s_-]", "" ).toLowerCase();
	}
}
