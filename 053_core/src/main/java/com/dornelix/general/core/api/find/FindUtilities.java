package com.dornelix.general.core.api.find;

/**
 * Matching and replacing text as find options say.
 */
public final class FindUtilities
{
	private FindUtilities()
	{
	}

	/**
	 * @return the offset of the first match of find in text at or after start, or -1
	 */
	public static int match( final String text, final String find, final int start, final XFindOptions options )
	{
		if (text == null || find == null || find.isEmpty())
			return -1;
		final boolean caseSensitive = options != null && options.isCaseSensitive();
		final boolean wholeWord = options != null && options.isWholeWord();
		for (int i = Math.max( 0, start ); i + find.length() <= text.length(); i++)
		{
			if (text.regionMatches( !caseSensitive, i, find, 0, find.length() )
					&& (!wholeWord || isWordBoundary( text, i ) && isWordBoundary( text, i + find.length() )))
				return i;
		}
		return -1;
	}

	private static boolean isWordBoundary( final String text, final int index )
	{
		return index == 0 || index == text.length() || !Character.isLetterOrDigit( text.charAt( index - 1 ) ) || !Character.isLetterOrDigit( text.charAt( index ) );
	}

	/**
	 * @return text with the length characters at offset replaced by replacement
	 */
	public static String replace( final String text, final String replacement, final int offset, final int length )
	{
		return text.substring( 0, offset ) + (replacement == null ? "" : replacement) + text.substring( Math.min( text.length(), offset + length ) );
	}
}
