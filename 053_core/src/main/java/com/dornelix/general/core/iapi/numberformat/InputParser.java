package com.dornelix.general.core.iapi.numberformat;

import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.numberformat.LocaleResolver;
import com.dornelix.general.core.api.numberformat.NumberFormatTypes;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.core.iapi.value.TypedValue;
import com.dornelix.general.core.internal.numberformat.StandardNumberFormat;

import java.text.DecimalFormatSymbols;
import java.util.Currency;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads what a user types into a cell: numbers with the locale's separators, a sign or
 * parentheses for negatives, a currency symbol, a percent sign, an exponent, a fraction
 * ("1 3/4"), a date or time; and text in the shape a cell's format shows, which reads back as
 * the value it shows.
 */
public class InputParser
{
	private static final Map<Locale, InputParser> sInstances = new ConcurrentHashMap<>();

	private final Locale locale;

	private final DecimalFormatSymbols symbols;

	private final Pattern number;

	private static final Pattern cFraction = Pattern.compile( "(-)?(?:(\\d+) )?(\\d+)/(\\d+)" ); //$NON-NLS-1$

	/**
	 * A number read, with the format code its text implies (null for a plain number).
	 */
	public static class NumberFormatPair
	{
		public double number;

		public String format;

		private TypedValue value;

		public double getNumber()
		{
			return number;
		}

		/**
		 * @return The value read: a date for dates and times, else the number
		 */
		public TypedValue getValue()
		{
			return value != null ? value : new TypedValue.NumberValue( number );
		}

		public void setValue( final TypedValue inValue )
		{
			value = inValue;
		}

		/**
		 * Takes the other's number, format and value.
		 */
		public void fillFrom( final NumberFormatPair inOther )
		{
			number = inOther.number;
			format = inOther.format;
			value = inOther.value;
		}
	}

	protected InputParser( final Locale inLocale )
	{
		locale = inLocale;
		symbols = DecimalFormatSymbols.getInstance( inLocale );
		String group = Pattern.quote( String.valueOf( symbols.getGroupingSeparator() ) );
		String point = Pattern.quote( String.valueOf( symbols.getDecimalSeparator() ) );
		// digits with groups of three, or without; decimals; exponent
		number = Pattern.compile( "(\\d{1,3}(?:" + group + "\\d{3})+|\\d*)(?:" + point + "(\\d*))?(?:[eE]([-+]?\\d+))?" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * @return The parser of the user's locale
	 */
	public static InputParser instance()
	{
		return instance( LocaleResolver.forUser() );
	}

	public static InputParser instance( final Locale inLocale )
	{
		return sInstances.computeIfAbsent( inLocale == null ? LocaleResolver.forUser() : inLocale, InputParser::new );
	}

	/**
	 * @return The plain decimal number of the text (sign, separators and exponent allowed), or
	 *         null
	 */
	public NumberFormatPair parseDecimal( final String inText )
	{
		if( inText == null ) return null;
		String t = inText.trim();
		boolean negative = t.startsWith( "-" ) || t.startsWith( "+" ) ? t.charAt( 0 ) == '-' : false; //$NON-NLS-1$ //$NON-NLS-2$
		if( t.startsWith( "-" ) || t.startsWith( "+" ) ) t = t.substring( 1 ); //$NON-NLS-1$ //$NON-NLS-2$
		NumberFormatPair ret = number( t );
		if( ret == null ) return null;
		ret.format = null;
		if( negative ) ret.number = -ret.number;
		return ret;
	}

	/**
	 * @param inFormat the format of the cell the text is typed into, or null
	 * @return The value of the text, or null when it is not a number, date or time
	 */
	public NumberFormatPair parse( final String inText, final INumberFormat.Single inFormat )
	{
		if( inText == null || inText.trim().isEmpty() ) return null;
		String text = inText.trim();
		XStandardNumberFormat standard = inFormat instanceof XStandardNumberFormat ? (XStandardNumberFormat) inFormat : null;
		if( standard != null && standard.getType() == NumberFormatTypes.TEXT ) return null;
		boolean fractionFormat = standard != null && standard.getType() == NumberFormatTypes.FRACTION;
		NumberFormatPair ret = decorated( text );
		if( ret == null ) ret = fraction( text, fractionFormat );
		if( ret == null ) ret = new DateFormatParser( locale ).parseDateTime( text );
		if( ret == null && standard instanceof StandardNumberFormat ) ret = inShapeOf( text, (StandardNumberFormat) standard );
		if( ret != null && standard != null && standard.getType() == NumberFormatTypes.PERCENT && text.indexOf( '%' ) < 0 && ( ret.format == null || parseDecimal( text ) != null ) )
		{
			ret.format = null;
			ret.number /= 100;
		}
		return ret;
	}

	/**
	 * @return The number of digits, separators and exponent, with the format code it implies
	 *         ("#,##0" for grouped digits, "0.00E+00" for an exponent), or null
	 */
	private NumberFormatPair number( final String inText )
	{
		Matcher m = number.matcher( inText );
		if( inText.isEmpty() || !m.matches() || m.group( 1 ).isEmpty() && ( m.group( 2 ) == null || m.group( 2 ).isEmpty() ) ) return null;
		String integer = m.group( 1 ).replace( String.valueOf( symbols.getGroupingSeparator() ), "" ); //$NON-NLS-1$
		String decimals = m.group( 2 ) == null ? "" : m.group( 2 ); //$NON-NLS-1$
		String plain = ( integer.isEmpty() ? "0" : integer ) + ( decimals.isEmpty() ? "" : "." + decimals ) + ( m.group( 3 ) == null ? "" : "E" + m.group( 3 ) ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		NumberFormatPair ret = new NumberFormatPair();
		ret.number = Double.parseDouble( plain );
		String places = decimals.isEmpty() ? "" : "." + "0".repeat( decimals.length() ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if( m.group( 3 ) != null ) ret.format = "0.00E+00"; //$NON-NLS-1$
		else if( !integer.equals( m.group( 1 ) ) ) ret.format = "#,##0" + places; //$NON-NLS-1$
		return ret;
	}

	/**
	 * @return The number with its sign or parentheses, currency symbol and percent sign, or null
	 */
	private NumberFormatPair decorated( final String inText )
	{
		String t = inText;
		boolean negative = false, percent = false;
		String currency = null;
		if( t.startsWith( "(" ) && t.endsWith( ")" ) ) //$NON-NLS-1$ //$NON-NLS-2$
		{
			negative = true;
			t = t.substring( 1, t.length() - 1 ).trim();
		}
		if( t.startsWith( "-" ) || t.startsWith( "+" ) || t.startsWith( String.valueOf( symbols.getMinusSign() ) ) ) //$NON-NLS-1$ //$NON-NLS-2$
		{
			if( negative ) return null;
			negative = t.charAt( 0 ) != '+';
			t = t.substring( 1 ).trim();
		}
		if( t.endsWith( "%" ) ) //$NON-NLS-1$
		{
			percent = true;
			t = t.substring( 0, t.length() - 1 ).trim();
		}
		String symbol = currencySymbolAt( t );
		if( symbol != null )
		{
			currency = symbol;
			t = t.startsWith( symbol ) ? t.substring( symbol.length() ).trim() : t.substring( 0, t.length() - symbol.length() ).trim();
			if( t.startsWith( "-" ) && !negative ) //$NON-NLS-1$
			{
				negative = true;
				t = t.substring( 1 ).trim();
			}
		}
		NumberFormatPair ret = number( t );
		if( ret == null || percent && currency != null ) return null;
		if( percent )
		{
			ret.number /= 100;
			int point = t.indexOf( symbols.getDecimalSeparator() );
			ret.format = point < 0 ? "0%" : "0." + "0".repeat( t.length() - point - 1 ) + "%"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		else if( currency != null ) ret.format = NumberFormatManager.getInstance().getCurrencyStyle( locale ).getFormatString();
		if( negative ) ret.number = -ret.number;
		return ret;
	}

	/**
	 * @return The currency symbol the text starts or ends with: the locale's, a dollar, or that
	 *         of a common currency; null for none
	 */
	private String currencySymbolAt( final String inText )
	{
		String[] candidates = { symbols.getCurrencySymbol(), "$", "\u20ac", "\u00a3", "\u00a5" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		for( String c : candidates )
			if( !c.isEmpty() && ( inText.startsWith( c ) || inText.endsWith( c ) ) ) return c;
		for( Currency c : Currency.getAvailableCurrencies() )
		{
			String s = c.getSymbol( locale );
			if( s.length() > 1 && !Character.isLetterOrDigit( s.charAt( 0 ) ) && ( inText.startsWith( s ) || inText.endsWith( s ) ) ) return s;
		}
		return null;
	}

	/**
	 * @param inBare whether a fraction without a whole number ("3/4", otherwise a date) is read
	 * @return The number of a fraction, "1 3/4", or null
	 */
	private static NumberFormatPair fraction( final String inText, final boolean inBare )
	{
		Matcher m = cFraction.matcher( inText );
		if( !m.matches() || m.group( 2 ) == null && !inBare ) return null;
		double den = Double.parseDouble( m.group( 4 ) );
		if( den == 0 ) return null;
		NumberFormatPair ret = new NumberFormatPair();
		ret.number = ( m.group( 2 ) == null ? 0 : Double.parseDouble( m.group( 2 ) ) ) + Double.parseDouble( m.group( 3 ) ) / den;
		if( m.group( 1 ) != null ) ret.number = -ret.number;
		ret.format = m.group( 4 ).length() > 1 ? "# ??/??" : "# ?/?"; //$NON-NLS-1$ //$NON-NLS-2$
		return ret;
	}

	/**
	 * @return The value of text in the shape the format shows, or null
	 */
	private NumberFormatPair inShapeOf( final String inText, final StandardNumberFormat inFormat )
	{
		Double value = inFormat.readShown( inText, t -> {
			NumberFormatPair p = decorated( t );
			if( p == null ) p = fraction( t, true );
			return p == null ? null : p.number;
		} );
		if( value == null ) return null;
		NumberFormatPair ret = new NumberFormatPair();
		ret.number = value;
		return ret;
	}
}
