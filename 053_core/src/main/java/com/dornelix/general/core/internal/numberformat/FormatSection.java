package com.dornelix.general.core.internal.numberformat;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One section of a format code (the codes between semicolons), read into tokens.
 */
final class FormatSection
{
	/** Kinds of token */
	enum Kind
	{
		LITERAL, SPACER, FILL, DIGIT, POINT, EXPONENT, SLASH, PERCENT, GENERAL, TEXT, DATE
	}

	/** Which part of the number a digit placeholder shows */
	enum Part
	{
		INTEGER, DECIMAL, EXPONENT, NUMERATOR, DENOMINATOR
	}

	/**
	 * One token: its kind, its text in the code, and what it shows.
	 */
	static final class Token
	{
		final Kind kind;

		/** the code the token was read from, so that the code can be rebuilt */
		final String code;

		/** a literal's text, a spacer's or fill's character, a date code in lower case */
		final String text;

		Part part;

		/** a grouping or scaling comma: it shows nothing itself */
		boolean silent;

		Token( final Kind inKind, final String inCode, final String inText )
		{
			kind = inKind;
			code = inCode;
			text = inText;
		}
	}

	final List<Token> tokens = new ArrayList<>();

	/** the condition operator (<, <=, >, >=, =, <>), or null */
	String conditionOperator;

	double conditionValue;

	Color color;

	boolean date, elapsed, ampm, text, general, grouping, layout, exponentPlus, fraction;

	int percents, scale, integerDigits, decimalDigits, exponentDigits, denominator;

	/** the source code of the section */
	final String code;

	FormatSection( final String inCode )
	{
		code = inCode;
	}

	boolean accepts( final double inValue )
	{
		if( conditionOperator == null ) return true;
		switch( conditionOperator )
		{
			case "<":
				return inValue < conditionValue;
			case "<=":
				return inValue <= conditionValue;
			case ">":
				return inValue > conditionValue;
			case ">=":
				return inValue >= conditionValue;
			case "=":
				return inValue == conditionValue;
			default:
				return inValue != conditionValue;
		}
	}

	/**
	 * @return Whether the section shows numbers: it has digit placeholders, General or dates
	 */
	boolean isNumeric()
	{
		return general || date || integerDigits + decimalDigits > 0 || fraction;
	}

	private static final String[] cColors = { "black", "blue", "cyan", "green", "magenta", "red", "white", "yellow" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$

	private static final Color[] cColorValues = { Color.BLACK, Color.BLUE, Color.CYAN, Color.GREEN, Color.MAGENTA, Color.RED, Color.WHITE, Color.YELLOW };

	/** The first 8 colours of the palette, in its own order */
	private static final Color[] cPaletteColors = { Color.BLACK, Color.WHITE, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.MAGENTA, Color.CYAN };

	/**
	 * Reads a section.
	 * 
	 * @throws IllegalArgumentException with the reason, when the code is not valid
	 */
	static FormatSection read( final String inCode )
	{
		FormatSection s = new FormatSection( inCode );
		String c = inCode;
		int i = 0, n = c.length();
		while( i < n )
		{
			char ch = c.charAt( i );
			if( ch == '"' )
			{
				int end = c.indexOf( '"', i + 1 );
				if( end < 0 ) throw new IllegalArgumentException( "a quoted text has no closing quote" ); //$NON-NLS-1$
				s.add( Kind.LITERAL, c.substring( i, end + 1 ), c.substring( i + 1, end ) );
				i = end + 1;
			}
			else if( ch == '\\' || ch == '_' || ch == '*' )
			{
				if( i + 1 >= n ) throw new IllegalArgumentException( "'" + ch + "' must be followed by a character" ); //$NON-NLS-1$ //$NON-NLS-2$
				String op = String.valueOf( c.charAt( i + 1 ) );
				s.add( ch == '\\' ? Kind.LITERAL : ch == '_' ? Kind.SPACER : Kind.FILL, c.substring( i, i + 2 ), op );
				if( ch != '\\' ) s.layout = true;
				i += 2;
			}
			else if( ch == '[' )
			{
				int end = c.indexOf( ']', i );
				if( end < 0 ) throw new IllegalArgumentException( "a '[' has no closing ']'" ); //$NON-NLS-1$
				s.readBracket( c.substring( i, end + 1 ) );
				i = end + 1;
			}
			else if( c.regionMatches( true, i, "general", 0, 7 ) ) //$NON-NLS-1$
			{
				s.general = true;
				s.add( Kind.GENERAL, c.substring( i, i + 7 ), null );
				i += 7;
			}
			else if( c.regionMatches( true, i, "am/pm", 0, 5 ) ) //$NON-NLS-1$
			{
				s.ampm = s.date = true;
				s.add( Kind.DATE, c.substring( i, i + 5 ), c.substring( i, i + 5 ) );
				i += 5;
			}
			else if( c.regionMatches( true, i, "a/p", 0, 3 ) ) //$NON-NLS-1$
			{
				s.ampm = s.date = true;
				s.add( Kind.DATE, c.substring( i, i + 3 ), c.substring( i, i + 3 ) );
				i += 3;
			}
			else if( "yYmMdDhHsS".indexOf( ch ) >= 0 )
			{
				int end = i;
				while( end < n && Character.toLowerCase( c.charAt( end ) ) == Character.toLowerCase( ch ) )
					end++;
				s.date = true;
				s.add( Kind.DATE, c.substring( i, end ), c.substring( i, end ).toLowerCase( Locale.ROOT ) );
				i = end;
			}
			else if( ch == '0' || ch == '#' || ch == '?' )
			{
				s.add( Kind.DIGIT, String.valueOf( ch ), String.valueOf( ch ) );
				i++;
			}
			else if( ch == '.' )
			{
				s.add( Kind.POINT, ".", "." ); //$NON-NLS-1$ //$NON-NLS-2$
				i++;
			}
			else if( ( ch == 'E' || ch == 'e' ) && i + 1 < n && ( c.charAt( i + 1 ) == '+' || c.charAt( i + 1 ) == '-' ) )
			{
				s.add( Kind.EXPONENT, c.substring( i, i + 2 ), c.substring( i, i + 2 ) );
				i += 2;
			}
			else if( ch == '%' )
			{
				s.percents++;
				s.add( Kind.PERCENT, "%", "%" ); //$NON-NLS-1$ //$NON-NLS-2$
				i++;
			}
			else if( ch == '@' )
			{
				s.text = true;
				s.add( Kind.TEXT, "@", null ); //$NON-NLS-1$
				i++;
			}
			else if( ch == '/' )
			{
				s.add( Kind.SLASH, "/", "/" ); //$NON-NLS-1$ //$NON-NLS-2$
				i++;
			}
			else
			{
				s.add( Kind.LITERAL, String.valueOf( ch ), String.valueOf( ch ) );
				i++;
			}
		}
		s.assignParts();
		return s;
	}

	private void add( final Kind inKind, final String inCode, final String inText )
	{
		tokens.add( new Token( inKind, inCode, inText ) );
	}

	private void readBracket( final String inBracket )
	{
		String b = inBracket.substring( 1, inBracket.length() - 1 );
		String lower = b.toLowerCase( Locale.ROOT );
		for( int k = 0; k < cColors.length; k++ )
			if( lower.equals( cColors[k] ) )
			{
				color = cColorValues[k];
				tokens.add( new Token( Kind.LITERAL, inBracket, "" ) ); //$NON-NLS-1$
				return;
			}
		if( lower.startsWith( "color" ) ) //$NON-NLS-1$
		{
			color = paletteColor( Integer.parseInt( b.substring( 5 ).trim() ) );
			tokens.add( new Token( Kind.LITERAL, inBracket, "" ) ); //$NON-NLS-1$
			return;
		}
		if( lower.matches( "h+|m+|s+" ) ) //$NON-NLS-1$
		{
			date = elapsed = true;
			tokens.add( new Token( Kind.DATE, inBracket, "[" + lower + "]" ) ); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		if( b.startsWith( "$" ) ) //$NON-NLS-1$
		{
			// [$symbol-locale]: the symbol shows, the locale id does not
			int dash = b.indexOf( '-' );
			tokens.add( new Token( Kind.LITERAL, inBracket, dash < 0 ? b.substring( 1 ) : b.substring( 1, dash ) ) );
			return;
		}
		java.util.regex.Matcher m = java.util.regex.Pattern.compile( "(<>|<=|>=|<|>|=)\\s*(-?[0-9.]+(?:[eE][-+]?[0-9]+)?)" ).matcher( b ); //$NON-NLS-1$
		if( m.matches() )
		{
			conditionOperator = m.group( 1 );
			conditionValue = Double.parseDouble( m.group( 2 ) );
			tokens.add( new Token( Kind.LITERAL, inBracket, "" ) ); //$NON-NLS-1$
			return;
		}
		throw new IllegalArgumentException( "unknown code " + inBracket ); //$NON-NLS-1$
	}

	/**
	 * @return Colour n of the 56 of the spreadsheet palette (the first 8 are the named ones)
	 */
	private static Color paletteColor( final int inIndex )
	{
		if( inIndex < 1 || inIndex > 56 ) throw new IllegalArgumentException( "no colour " + inIndex ); //$NON-NLS-1$
		if( inIndex <= 8 ) return cPaletteColors[inIndex - 1];
		// the rest of the palette: a spread of hues and shades
		float hue = ( inIndex - 9 ) * 0.618034f % 1f;
		float brightness = 0.45f + ( inIndex % 3 ) * 0.25f;
		return Color.getHSBColor( hue, 0.7f, brightness );
	}

	/**
	 * Works out what each digit placeholder shows, whether minutes or months are meant by m, and
	 * the counts of the number layout.
	 */
	private void assignParts()
	{
		// fractions: digits, a slash, then digits or a fixed denominator
		int slash = -1;
		for( int k = 0; k < tokens.size(); k++ )
			if( tokens.get( k ).kind == Kind.SLASH && !date && k > 0 && tokens.get( k - 1 ).kind == Kind.DIGIT )
			{
				slash = k;
				break;
			}
		if( slash >= 0 )
		{
			fraction = true;
			int k = slash - 1;
			while( k >= 0 && tokens.get( k ).kind == Kind.DIGIT )
				tokens.get( k-- ).part = Part.NUMERATOR;
			for( int j = 0; j <= k; j++ )
				if( tokens.get( j ).kind == Kind.DIGIT ) tokens.get( j ).part = Part.INTEGER;
			StringBuilder fixed = new StringBuilder();
			for( k = slash + 1; k < tokens.size(); k++ )
			{
				Token t = tokens.get( k );
				if( t.kind == Kind.DIGIT && fixed.length() == 0 ) t.part = Part.DENOMINATOR;
				else if( t.kind == Kind.LITERAL && t.text.length() == 1 && Character.isDigit( t.text.charAt( 0 ) ) && noDenominatorDigits( slash ) ) fixed.append( t.text );
				else if( t.kind == Kind.DIGIT && "0".equals( t.text ) && noDenominatorDigits( slash ) ) //$NON-NLS-1$
				{
					tokens.set( k, new Token( Kind.LITERAL, t.code, t.text ) );
					fixed.append( t.text );
				}
				else break;
			}
			if( fixed.length() > 0 ) denominator = Integer.parseInt( fixed.toString() );
			for( Token t : tokens )
				if( t.part == Part.INTEGER ) integerDigits++;
			return;
		}
		if( date )
		{
			// digits after a point are the fraction of the seconds
			for( Token t : tokens )
				if( t.kind == Kind.DIGIT )
				{
					t.part = Part.DECIMAL;
					decimalDigits++;
				}
			return;
		}
		Part part = Part.INTEGER;
		boolean seenPoint = false;
		for( int k = 0; k < tokens.size(); k++ )
		{
			Token t = tokens.get( k );
			switch( t.kind )
			{
				case DIGIT:
					t.part = part;
					if( part == Part.INTEGER ) integerDigits++;
					else if( part == Part.DECIMAL ) decimalDigits++;
					else exponentDigits++;
					break;
				case POINT:
					if( !seenPoint && part == Part.INTEGER )
					{
						seenPoint = true;
						part = Part.DECIMAL;
						t.part = Part.DECIMAL;
					}
					break;
				case EXPONENT:
					part = Part.EXPONENT;
					exponentPlus = t.text.charAt( 1 ) == '+';
					break;
				case LITERAL:
					if( ",".equals( t.code ) && part != Part.EXPONENT ) //$NON-NLS-1$
					{
						boolean digitBefore = k > 0 && tokens.get( k - 1 ).kind == Kind.DIGIT;
						boolean digitAfter = k + 1 < tokens.size() && tokens.get( k + 1 ).kind == Kind.DIGIT;
						if( digitBefore && digitAfter && part == Part.INTEGER )
						{
							grouping = true;
							t.silent = true;
						}
						else if( isScalingComma( k ) )
						{
							scale++;
							t.silent = true;
						}
					}
					break;
				default:
			}
		}
	}

	private boolean noDenominatorDigits( final int inSlash )
	{
		return inSlash + 1 < tokens.size() && tokens.get( inSlash + 1 ).kind != Kind.DIGIT;
	}

	/**
	 * @return Whether the comma at k follows the last integer placeholder (or other scaling
	 *         commas) with no more digit placeholders before the decimal point
	 */
	private boolean isScalingComma( final int inIndex )
	{
		int k = inIndex - 1;
		while( k >= 0 && ",".equals( tokens.get( k ).code ) ) //$NON-NLS-1$
			k--;
		if( k < 0 || tokens.get( k ).kind != Kind.DIGIT ) return false;
		for( int j = inIndex + 1; j < tokens.size(); j++ )
		{
			Kind kind = tokens.get( j ).kind;
			if( kind == Kind.POINT || kind == Kind.EXPONENT || kind == Kind.PERCENT ) return true;
			if( kind == Kind.DIGIT ) return false;
		}
		return true;
	}

	/**
	 * @return Whether the token at k, an m, means minutes: it follows hours or comes before
	 *         seconds
	 */
	boolean isMinute( final int inIndex )
	{
		for( int k = inIndex - 1; k >= 0; k-- )
		{
			Token t = tokens.get( k );
			if( t.kind != Kind.DATE ) continue;
			if( t.text.startsWith( "h" ) || t.text.startsWith( "[h" ) ) return true; //$NON-NLS-1$ //$NON-NLS-2$
			break;
		}
		for( int k = inIndex + 1; k < tokens.size(); k++ )
		{
			Token t = tokens.get( k );
			if( t.kind != Kind.DATE ) continue;
			return t.text.startsWith( "s" ) || t.text.startsWith( "[s" ); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return false;
	}
}
