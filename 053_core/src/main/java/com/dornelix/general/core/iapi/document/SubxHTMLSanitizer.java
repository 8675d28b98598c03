/*
 * Reduces HTML to the tags in WHITE_LIST_TAGS. Script and style elements are removed first, with
 * their content. Other tags not on the list are removed but their text stays. Kept tags lose every
 * on... attribute, and lose any URL attribute whose decoded value starts with javascript: or
 * vbscript:.
 */
package com.dornelix.general.core.iapi.document;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps of HTML only the tags allowed in text objects; the others are dropped, along with the
 * content of script and style elements.
 */
public final class SubxHTMLSanitizer
{
	/** The tags allowed. */
	public static final List<String> WHITE_LIST_TAGS = List.of( "html", "head", "body", "p", "br", "div", "span", "b", "strong", "i", "em", "u", "s", "strike", "sub", "sup", "font",
			"a", "img", "ul", "ol", "li", "h1", "h2", "h3", "h4", "h5", "h6", "table", "tr", "td", "th", "tbody", "thead", "center", "pre", "blockquote", "hr" );

	/**
	 * The back-reference \1 ends the match at the closing tag of the same name, matching without
	 * regard to case and across lines.
	 */
	private static final Pattern cDropped = Pattern.compile( "(?is)<(script|style)\\b.*?</\\1\\s*>" );
	private static final Pattern cTag = Pattern.compile( "(?s)</?([a-zA-Z][a-zA-Z0-9]*)[^>]*>" );
	/**
	 * Group 1 matches quoted text first, so "onx=" inside a value is kept. The lookbehind also
	 * catches attributes written straight after a quote or slash.
	 */
	private static final Pattern cEvent = Pattern.compile( "(?i)(\"[^\"]*\"|'[^']*')|(?:\\s+|(?<=[/\"']))on\\w+\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]+)" );
	private static final Pattern cUrl = Pattern.compile( "(?i)(\"[^\"]*\"|'[^']*')|(?:\\s+|(?<=[/\"']))(?:href|src|action|formaction|background|lowsrc|dynsrc)\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]+)" );
	/**
	 * Numeric references, with up to 6 hex or 7 decimal digits, leading zeros allowed, and an
	 * optional ';'.
	 */
	private static final Pattern cEntity = Pattern.compile( "(?i)&#(x0*[0-9a-f]{1,6}|0*[0-9]{1,7});?" );

	private SubxHTMLSanitizer()
	{
	}

	public static String sanitize( final String html )
	{
		if (html == null)
			return null;
		final Matcher m = cTag.matcher( cDropped.matcher( html ).replaceAll( "" ) );
		final StringBuilder result = new StringBuilder();
		// "<p onclick='x()'>hi<blink>!</blink></p>" becomes "<p>hi!</p>".
		while (m.find())
			m.appendReplacement( result, WHITE_LIST_TAGS.contains( m.group( 1 ).toLowerCase( Locale.ROOT ) ) ? Matcher.quoteReplacement( dropScriptUrls( cEvent.matcher( m.group() ).replaceAll( e -> e.group( 1 ) == null ? "" : "$1" ) ) ) : "" );
		m.appendTail( result );
		return result.toString();
	}

	private static String dropScriptUrls( final String tag )
	{
		final Matcher m = cUrl.matcher( tag );
		final StringBuilder result = new StringBuilder();
		while (m.find())
			m.appendReplacement( result, m.group( 1 ) == null && isScriptUrl( m.group( 2 ) ) ? "" : Matcher.quoteReplacement( m.group() ) );
		m.appendTail( result );
		return result.toString();
	}

	private static boolean isScriptUrl( final String value )
	{
		final Matcher e = cEntity.matcher( value );
		final StringBuilder decoded = new StringBuilder();
		while (e.find())
		{
			final String n = e.group( 1 );
			final int cp = (n.charAt( 0 ) == 'x' || n.charAt( 0 ) == 'X') ? Integer.parseInt( n.substring( 1 ), 16 ) : Integer.parseInt( n );
			// Invalid code points are removed rather than decoded.
			e.appendReplacement( decoded, Character.isValidCodePoint( cp ) ? Matcher.quoteReplacement( new String( Character.toChars( cp ) ) ) : "" );
		}
		e.appendTail( decoded );
		// "jav&#x09;ascript&colon;x" decodes to a tab and ':'. Stripping the tab, spaces, controls
		// and quotes leaves "javascript:x".
		final String url = decoded.toString().replaceAll( "(?i)&colon;", ":" ).replaceAll( "[\\x00-\\x20\"']", "" ).toLowerCase( Locale.ROOT );
		return url.startsWith( "javascript:" ) || url.startsWith( "vbscript:" );
	}
}
